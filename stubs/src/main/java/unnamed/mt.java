// Stand-in for the game's icon register: "domain:name" resolves to
// assets/<domain>/textures/items/<name>.png on the class path; a missing texture is reported.
package unnamed;

public class mt
{
    public Icon a(String name)
    {
        String domain = name.contains(":") ? name.substring(0, name.indexOf(':')) : "minecraft";
        String path = "assets/" + domain + "/textures/items/" + name.substring(name.indexOf(':') + 1) + ".png";
        if (mt.class.getClassLoader().getResource(path) == null)
            System.out.println("[WARNING] Missing texture " + path);
        else
            System.out.println("[INFO] Icon " + name + " from " + path);
        return new Icon(name);
    }
}
