// Stand-in for the mod loader's game registry: player trackers and shaped recipes.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.IPlayerTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.yc;
import unnamed.ye;

public class GameRegistry
{
    private static final List<IPlayerTracker> playerTrackers = new ArrayList<IPlayerTracker>();
    private static final List<Object[]> recipes = new ArrayList<Object[]>();

    public static void registerPlayerTracker(IPlayerTracker tracker)
    {
        playerTrackers.add(tracker);
    }

    public static List<IPlayerTracker> playerTrackers()
    {
        return playerTrackers;
    }

    /** A shaped recipe: rows of pattern characters, then each character followed by its stack. */
    public static void addRecipe(ye output, Object... params)
    {
        List<String> rows = new ArrayList<String>();
        Map<Character, yc> keys = new HashMap<Character, yc>();
        for (int i = 0; i < params.length; i++)
        {
            // Only single String rows and (Character, stack) pairs are read; the game's recipe
            // manager also takes a String[] of rows and an Item or Block as a key's value, which
            // here would fail the cast to a stack.
            if (params[i] instanceof String)
                rows.add((String) params[i]);
            else
                keys.put((Character) params[i], ((ye) params[++i]).item);
        }
        yc[][] pattern = new yc[rows.size()][];
        for (int row = 0; row < pattern.length; row++)
        {
            pattern[row] = new yc[rows.get(row).length()];
            for (int column = 0; column < pattern[row].length; column++)
                pattern[row][column] = keys.get(rows.get(row).charAt(column));
        }
        recipes.add(new Object[] { trim(pattern), output });
    }

    /** The output of the recipe whose pattern the grid holds, at any place and mirrored too. */
    public static ye findRecipe(yc[][] grid)
    {
        yc[][] trimmed = trim(grid);
        for (Object[] recipe : recipes)
            if (matches((yc[][]) recipe[0], trimmed, false) || matches((yc[][]) recipe[0], trimmed, true))
                return (ye) recipe[1];
        return null;
    }

    private static boolean matches(yc[][] pattern, yc[][] grid, boolean mirror)
    {
        if (pattern.length != grid.length)
            return false;
        // Cells compare items by identity alone, so a stack's damage value never separates two
        // recipes as it does in the game's shaped recipes.
        for (int row = 0; row < grid.length; row++)
            for (int column = 0; column < grid[row].length; column++)
                if (pattern[row][mirror ? grid[row].length - 1 - column : column] != grid[row][column])
                    return false;
        return true;
    }

    /** The smallest rectangle holding every item of the grid, rows padded to one width. */
    private static yc[][] trim(yc[][] grid)
    {
        int top = Integer.MAX_VALUE, bottom = -1, left = Integer.MAX_VALUE, right = -1;
        for (int row = 0; row < grid.length; row++)
            for (int column = 0; column < grid[row].length; column++)
                if (grid[row][column] != null)
                {
                    top = Math.min(top, row);
                    bottom = row;
                    left = Math.min(left, column);
                    right = Math.max(right, column);
                }
        yc[][] trimmed = new yc[Math.max(0, bottom - top + 1)][Math.max(0, right - left + 1)];
        for (int row = 0; row < trimmed.length; row++)
            for (int column = 0; column < trimmed[row].length; column++)
                trimmed[row][column] = left + column < grid[top + row].length ? grid[top + row][left + column] : null;
        return trimmed;
    }
}
