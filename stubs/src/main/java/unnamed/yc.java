// Stand-in for the game's item, with the four vanilla items the mod's recipes use.
package unnamed;

import cpw.mods.fml.common.registry.LanguageRegistry;

import java.util.ArrayList;
import java.util.List;

public class yc
{
    private static final List<yc> items = new ArrayList<yc>();

    public static final yc q = new yc(9).b("ingotIron");
    public static final yc aE = new yc(75).b("redstone");
    public static final yc aV = new yc(92).b("yellowDust");
    public static final yc aN = new yc(84).b("book");

    protected Icon cz;
    private String unlocalizedName = "";
    private String textureName;
    private int maxStackSize = 64;
    private ww creativeTab;

    /**
     * The id is ignored, unlike the game, which files the item under 256 plus it.
     */
    public yc(int id)
    {
        items.add(this);
    }

    public static List<yc> items()
    {
        return items;
    }

    /** The item whose name or display name this is. */
    public static yc byName(String name)
    {
        for (yc item : items)
            if (item.unlocalizedName.equalsIgnoreCase(name) || name.equalsIgnoreCase(LanguageRegistry.getName(item)))
                return item;
        return null;
    }

    public String getDisplayName()
    {
        return LanguageRegistry.getName(this) != null ? LanguageRegistry.getName(this) : unlocalizedName;
    }

    public yc d(int size)
    {
        maxStackSize = size;
        return this;
    }

    public yc a(ww tab)
    {
        creativeTab = tab;
        return this;
    }

    public yc b(String name)
    {
        unlocalizedName = name;
        return this;
    }

    public yc d(String name)
    {
        textureName = name;
        return this;
    }

    /**
     * No texture name leaves the icon unset, unlike the game, which registers a missing-icon name.
     */
    public void a(mt iconRegister)
    {
        if (textureName != null)
            cz = iconRegister.a(textureName);
    }

    /** Right click: the stack held afterwards. */
    public ye a(ye stack, abw world, uf player)
    {
        return stack;
    }

    public void onUsingItemTick(ye stack, uf player, int count)
    {
    }
}
