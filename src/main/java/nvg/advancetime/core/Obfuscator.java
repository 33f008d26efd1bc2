package nvg.advancetime.core;

import java.util.Map;
import java.util.TreeMap;

public class Obfuscator {
	/**
	 * One row of the table; the two-argument constructor is used by entries with no descriptor and
	 * leaves both descriptor fields null.
	 */
	private static class CNames {
		public CNames(String name, String nameObfuscated) {
			this.name = name; 
			this.nameObfuscated = nameObfuscated;
			desc = null;
			descObfuscated = null;
		}
		
		public CNames(String name, String nameObfuscated, String desc, String descObfuscated) {
			this.name = name; 
			this.nameObfuscated = nameObfuscated;
			this.desc = desc;
			this.descObfuscated = descObfuscated;
		}
	
		public String name;
		public String nameObfuscated;
		public String desc;
		public String descObfuscated;
		
	}
	
	public enum EName {
		/*net.minecraft.client*/
		Minecraft,					//net.minecraft.client.Minecraft
		Minecraft_getMinecraft,
		Minecraft_theWorld,
		Minecraft_thePlayer,
		/*net.minecraft.server*/
		MinecraftServer, 
		MinecraftServer_run,
		MinecraftServer_updateTimeLightAndEntities,
		/*net.minecraft.world.demo*/
		DemoWorldServer,
		/*net.minecraft.world*/
		World,
		WorldServer,
		WorldServer_tick,
		WorldServerMulti,
		/*net.minecraft.client.multiplayer*/
		WorldClient,
		WorldClient_tick,
		/*net.minecraft.world*/
		WorldProvider,
		WorldProvider_calculateCelestialAngle,
		WorldProvider_getMoonPhase,
		/*net.minecraft.entity*/
		Entity,
		/*net.minecraft.client.entity*/
		EntityClientPlayerMP,
		EntityClientPlayerMP_sendChatMessage
	}
	
	/**
	 * Only MC162 and MC164 fill the table; MC170 leaves it empty, so every lookup then fails.
	 */
	public enum MCVersion {
		MC162, //1.6.2
		MC164, //1.6.4
		MC170, //1.7.0
	}
	
	private static Map<EName, CNames> mapName;
	
	private static boolean bObfuscated = false;
	
	/**
	 * Create a newObfuscator and fill map with a corresponding Minecraft version
	 * @param version newVersion
	 */
	public static void newObfuscator(MCVersion version) {
		
		if(mapName == null) {
			mapName = new TreeMap<EName, CNames>();
			
			switch(version) {
			case MC162:
				mapName.put(EName.Minecraft, 					new CNames("net.minecraft.client.Minecraft", "ats"));
				mapName.put(EName.Minecraft_getMinecraft, 		new CNames("getMinecraft", "w","()Lnet/minecraft/client/Minecraft;","()Lats;"));
				mapName.put(EName.Minecraft_theWorld, 			new CNames("theWorld", "f"));
				mapName.put(EName.Minecraft_thePlayer, 			new CNames("thePlayer", "h"));
				mapName.put(EName.MinecraftServer, 				new CNames("net.minecraft.server.MinecraftServer","net.minecraft.server.MinecraftServer"));
				mapName.put(EName.MinecraftServer_run, 				new CNames("run","run", "()V", "()V"));
				mapName.put(EName.MinecraftServer_updateTimeLightAndEntities, 				new CNames("updateTimeLightAndEntities","t", "()V", "()V"));
				mapName.put(EName.DemoWorldServer, 				new CNames("net.minecraft.world.demo.DemoWorldServer","ji"));
				mapName.put(EName.World, 						new CNames("net.minecraft.world.World", "abv"));
				mapName.put(EName.WorldServer, 					new CNames("net.minecraft.world.WorldServer", "jr"));
				mapName.put(EName.WorldServer_tick, 					new CNames("tick", "b","()V", "()V"));
				mapName.put(EName.WorldServerMulti, 			new CNames("net.minecraft.world.WorldServerMulti", "jk"));
				mapName.put(EName.WorldClient, 					new CNames("net.minecraft.client.multiplayer.WorldClient", "bda"));
				mapName.put(EName.WorldClient_tick, 					new CNames("tick", "b","()V", "()V"));
				mapName.put(EName.WorldProvider, 				new CNames("net.minecraft.world.WorldProvider", "aeh"));
				mapName.put(EName.WorldProvider_calculateCelestialAngle, 				new CNames("calculateCelestialAngle", "a", "(JF)F", "(JF)F"));
				mapName.put(EName.WorldProvider_getMoonPhase, 				new CNames("getMoonPhase", "a", "(J)I", "(J)I"));
				mapName.put(EName.Entity, 						new CNames("net.minecraft.entity.Entity", "nm"));
				mapName.put(EName.EntityClientPlayerMP, 					new CNames("net.minecraft.client.entity.EntityClientPlayerMP", "bdf"));
				mapName.put(EName.EntityClientPlayerMP_sendChatMessage, 					new CNames("sendChatMessage", "b","(Ljava/lang/String;)V", "(Ljava/lang/String;)V"));
				break;
			case MC164:
				mapName.put(EName.Minecraft, 					new CNames("net.minecraft.client.Minecraft", "unnamed.atv"));
				mapName.put(EName.Minecraft_getMinecraft, 		new CNames("getMinecraft", "w","()Lnet/minecraft/client/Minecraft;","()Lunnamed/atv;"));
				mapName.put(EName.Minecraft_theWorld, 			new CNames("theWorld", "f"));
				mapName.put(EName.Minecraft_thePlayer, 			new CNames("thePlayer", "h"));
				mapName.put(EName.MinecraftServer, 				new CNames("net.minecraft.server.MinecraftServer","net.minecraft.server.MinecraftServer"));
				mapName.put(EName.MinecraftServer_run, 				new CNames("run","run", "()V", "()V"));
				mapName.put(EName.MinecraftServer_updateTimeLightAndEntities, 				new CNames("updateTimeLightAndEntities","t", "()V", "()V"));
				mapName.put(EName.DemoWorldServer, 				new CNames("net.minecraft.world.demo.DemoWorldServer","unnamed.jj"));
				mapName.put(EName.World, 						new CNames("net.minecraft.world.World", "unnamed.abw"));
				mapName.put(EName.WorldServer, 					new CNames("net.minecraft.world.WorldServer", "unnamed.js"));
				mapName.put(EName.WorldServer_tick, 					new CNames("tick", "b","()V", "()V"));
				mapName.put(EName.WorldServerMulti, 			new CNames("net.minecraft.world.WorldServerMulti", "unnamed.jl"));
				mapName.put(EName.WorldClient, 					new CNames("net.minecraft.client.multiplayer.WorldClient", "unnamed.bdd"));
				mapName.put(EName.WorldClient_tick, 				new CNames("tick", "b","()V", "()V"));
				mapName.put(EName.WorldProvider, 				new CNames("net.minecraft.world.WorldProvider", "unnamed.aei"));
				mapName.put(EName.WorldProvider_calculateCelestialAngle, 				new CNames("calculateCelestialAngle","a", "(JF)F", "(JF)F"));
				mapName.put(EName.WorldProvider_getMoonPhase, 				new CNames("getMoonPhase","a", "(J)I", "(J)I"));
				mapName.put(EName.Entity, 						new CNames("net.minecraft.entity.Entity", "unnamed.nn"));
				mapName.put(EName.EntityClientPlayerMP, 					new CNames("net.minecraft.client.entity.EntityClientPlayerMP", "unnamed.bdi"));
				mapName.put(EName.EntityClientPlayerMP_sendChatMessage, 				new CNames("sendChatMessage", "b","(Ljava/lang/String;)V", "(Ljava/lang/String;)V"));
				break;
			case MC170:
				 
				break;
			}
			
		}
	}
	
	/**
	 * True when name equals either spelling of the row; false when the table is unset or lacks the
	 * key. name must not be null, since equals is called on it.
	 */
	public static boolean isNameEqual(EName ename, String name) {
		if(mapName != null) {
			CNames cNames = mapName.get(ename);
			if(cNames != null) {
				if(name.equals(cNames.name))
					return true;
				if(name.equals(cNames.nameObfuscated))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Rows built with the two-argument constructor have null descriptors and equals against null
	 * is false, so this returns false for them; desc must not be null.
	 */
	public static boolean isDescEqual(EName ename, String desc) {
		if(mapName != null) {
			CNames cNames = mapName.get(ename);
			if(cNames != null) {
				if(desc.equals(cNames.desc))
					return true;
				if(desc.equals(cNames.descObfuscated))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Return bool on whether is obfuscated or not
	 * @param name Name
	 * @return True if obfuscated name
	 */
	public static boolean isObfuscated(String name) {
		if(mapName != null) {
			for (Map.Entry<EName, CNames> entry : mapName.entrySet()) {
				if(name.equals(entry.getValue().nameObfuscated)) {
					// The flag is never cleared here, so it stays true after the first match.
					bObfuscated = true;
					return true;
				} else if(name.equals(entry.getValue().name)) {
					return false;
				}
			}
		}
		return false;
	}

	
	public static boolean isObfuscated() {
		return bObfuscated;
	}
	
	/**
	 * Return the corresponding name (if found)
	 * @param ename enum name to retrieve
	 * @return Obfuscated/clean name
	 */
	public static String getName(EName ename, boolean bObfuscated) {
		if(mapName != null) {
			CNames cNames = mapName.get(ename);
			if(cNames != null) {
				if(bObfuscated) {
					return cNames.nameObfuscated;
				} else {
					return cNames.name;
				}
				
			}
		}
		return null;
	}
	
	/**
	 * Same selection as getName; also null for rows with no descriptor, whichever flag is passed.
	 */
	public static String getDesc(EName ename, boolean bObfuscated) {
		if(mapName != null) {
			CNames cNames = mapName.get(ename);
			if(cNames != null) {
				if(bObfuscated) {
					return cNames.descObfuscated;
				} else {
					return cNames.desc;
				}
				
			}
		}	
		return null;
	}
}
