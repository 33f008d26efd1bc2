// Stand-in for the forge configuration property: one typed key and its text value.
package net.minecraftforge.common;

public class Property
{
    final char type;
    String value;
    String comment;

    Property(char type, String value, String comment)
    {
        this.type = type;
        this.value = value;
        this.comment = comment;
    }

    public String getString()
    {
        return value;
    }

    public int getInt(int defaultValue)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public boolean getBoolean(boolean defaultValue)
    {
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
            return Boolean.parseBoolean(value);
        return defaultValue;
    }

    public void set(String value)
    {
        this.value = value;
    }

    public void set(boolean value)
    {
        this.value = Boolean.toString(value);
    }
}
