// Stand-in for the mod loader's side marker. The stand-in strips nothing: each side simply never
// calls the other side's members.
package cpw.mods.fml.relauncher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SideOnly
{
    Side value();
}
