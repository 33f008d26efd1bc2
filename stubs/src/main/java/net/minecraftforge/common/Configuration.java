// Stand-in for the forge configuration file: categories of typed keys, read from and written to
// a text file in the forge layout ("name {", "    T:key=value", "}").
package net.minecraftforge.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration
{
    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<String, Map<String, Property>>();

    /**
     * This stub's constructor reads nothing, so load() must be called before any get() to see
     * stored values. Forge's Configuration loads the file in its constructor.
     */
    public Configuration(File file)
    {
        this.file = file;
    }

    public void load()
    {
        if (!file.exists())
            return;
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            Map<String, Property> category = null;
            for (String line; (line = reader.readLine()) != null; )
            {
                line = line.trim();
                // A key line is taken as written between the type and '=', with no unquoting of
                // names and no list values as in Forge's own reader. Any other line, including a
                // '#' comment, is dropped.
                if (line.endsWith("{"))
                    category = category(line.substring(0, line.length() - 1).trim());
                else if (line.equals("}"))
                    category = null;
                else if (category != null && line.length() > 2 && line.charAt(1) == ':' && line.indexOf('=') > 2)
                    category.put(line.substring(2, line.indexOf('=')), new Property(line.charAt(0), line.substring(line.indexOf('=') + 1), null));
            }
            reader.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    public void save()
    {
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try
        {
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            writer.println("# Configuration file");
            for (Map.Entry<String, Map<String, Property>> category : categories.entrySet())
            {
                writer.println();
                writer.println(category.getKey() + " {");
                for (Map.Entry<String, Property> entry : category.getValue().entrySet())
                {
                    Property property = entry.getValue();
                    if (property.comment != null && property.comment.length() > 0)
                        writer.println("    # " + property.comment);
                    writer.println("    " + property.type + ":" + entry.getKey() + "=" + property.value);
                }
                writer.println("}");
            }
            writer.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot write " + file, e);
        }
    }

    private Map<String, Property> category(String name)
    {
        if (!categories.containsKey(name))
            categories.put(name, new LinkedHashMap<String, Property>());
        return categories.get(name);
    }

    /** The key's property, created with the default value when the key is absent. */
    private Property get(String category, String key, String defaultValue, String comment, char type)
    {
        Property property = category(category).get(key);
        if (property == null)
        {
            property = new Property(type, defaultValue, comment);
            category(category).put(key, property);
        }
        else if (comment != null)
            property.comment = comment;
        return property;
    }

    public Property get(String category, String key, boolean defaultValue)
    {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, boolean defaultValue, String comment)
    {
        return get(category, key, Boolean.toString(defaultValue), comment, 'B');
    }

    public Property get(String category, String key, int defaultValue)
    {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, int defaultValue, String comment)
    {
        return get(category, key, Integer.toString(defaultValue), comment, 'I');
    }

    public Property get(String category, String key, double defaultValue)
    {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, double defaultValue, String comment)
    {
        return get(category, key, Double.toString(defaultValue), comment, 'D');
    }

    public Property get(String category, String key, String defaultValue)
    {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, String defaultValue, String comment)
    {
        return get(category, key, defaultValue, comment, 'S');
    }
}
