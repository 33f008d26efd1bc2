// Stand-in for the mod loader's network annotation: the loader creates the packet and connection
// handlers and binds the packet handler to the channels.
package cpw.mods.fml.common.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NetworkMod
{
    boolean clientSideRequired() default false;

    boolean serverSideRequired() default false;

    String versionBounds() default "";

    String[] channels() default {};

    Class<? extends IPacketHandler> packetHandler();

    Class<? extends IConnectionHandler> connectionHandler();
}
