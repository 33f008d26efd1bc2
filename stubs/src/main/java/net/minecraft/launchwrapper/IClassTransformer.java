// Stand-in for the launcher's class transformer interface (the game's launcher is served by no
// registry here).
package net.minecraft.launchwrapper;

public interface IClassTransformer
{
    byte[] transform(String name, String transformedName, byte[] bytes);
}
