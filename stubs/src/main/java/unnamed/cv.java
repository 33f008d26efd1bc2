// Stand-in for the game's chat message: the text as added, formatted where arguments are given.
package unnamed;

public class cv
{
    private final StringBuilder text = new StringBuilder();

    public cv a(String text)
    {
        this.text.append(text);
        return this;
    }

    public cv a(String format, Object... args)
    {
        text.append(String.format(format, args));
        return this;
    }

    /** The text without its colour codes. */
    public String plain()
    {
        return text.toString().replaceAll("\u00a7.", "");
    }
}
