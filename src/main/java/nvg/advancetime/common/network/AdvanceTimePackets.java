/*
 * Moves time and calendar state from the server to each client over custom payload packets,
 * routing each incoming packet by its channel name to one handler per eChannels value. The
 * server-side senders read the player's dimension and the proxy's tick rate, day length, world
 * time and server time, pack them into a fixed binary layout and send it to that one player. The
 * client handlers decode the same layout and apply it through the proxy only when the client's
 * current dimension matches. Calendar sync follows the same path, with a dimension prefix followed
 * by the calendar's own bytes.
 */
package nvg.advancetime.common.network;

import cpw.mods.fml.common.network.IPacketHandler;
import cpw.mods.fml.common.network.PacketDispatcher;
import cpw.mods.fml.common.network.Player;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.INetworkManager;
import net.minecraft.network.packet.Packet250CustomPayload;

import nvg.advancetime.common.AdvanceTimeMod;
import nvg.advancetime.common.time.AdvanceTimeCalendar;

public class AdvanceTimePackets implements IPacketHandler
{
	/**
	 * Set by the constructor, so it refers to the most recently created handler and stays null
	 * until one is built.
	 */
	public static AdvanceTimePackets instance; 
	
	public AdvanceTimePackets(){
		instance = this;		
	}
		
	/**
	 * Constant names double as the packet channel strings: senders write toString() and
	 * onPacketData maps back with valueOf, so renaming a constant changes the wire name on both
	 * ends.
	 */
	enum eChannels
	{
		CLIENT_INITSYNC,	// request init
		CLIENT_TIMESYNC,	// request sync
		SERVER_INITSYNC,	// reply with sysinit and sync
		SERVER_TIMESYNC,	// reply with sync
		
		// calendar messages
		CLIENT_CALENDAR,    // request date request packet
		SERVER_CALENDAR	    // reply with date for this world
	}
		
	@Override
	public void onPacketData(INetworkManager manager, Packet250CustomPayload packet, Player player) 
	{
		// valueOf needs an exact constant name; any other channel string throws
		// IllegalArgumentException before the switch runs.
		eChannels channel = eChannels.valueOf(packet.field_73630_a);
		switch(channel)		
		{
			case CLIENT_INITSYNC:
				this.recieveClientInitSync(packet, player);
				break;
			case CLIENT_TIMESYNC:
				this.recieveClientTimeSync(packet, player);
				break;
			case SERVER_INITSYNC:
				this.recieveServerInitSync(packet, player);
				break;
			case SERVER_TIMESYNC: 
				this.recieveServerTimeSync(packet, player);
				break;
			case CLIENT_CALENDAR:
			    this.recieveClientCalendarSync(packet,player); 
				break;
			case SERVER_CALENDAR:
				this.recieveServerCalendarSync(packet, player);
				break;
		}
		
		
		
	}

	
	@SideOnly(Side.SERVER)
	private void recieveClientInitSync(Packet250CustomPayload packet, Player player)
	{
		// nothing to do
	}
	
	@SideOnly(Side.SERVER)	
	private void recieveClientTimeSync(Packet250CustomPayload packet, Player player)
	{
	}

	
	@SideOnly(Side.CLIENT)
	private void recieveServerInitSync(Packet250CustomPayload packet, Player player)
	{
		// Marks the mod active before parsing, so this happens even if decoding fails below.
		AdvanceTimeMod.instance.setActive(true);
		EntityClientPlayerMP clientPlayer = (EntityClientPlayerMP)player;
		
		// Fields must be read in the order sendClientInitTimeSync writes them: int dimension, int
		// tick rate, then three longs for day length, world time and server time, 32 bytes in all.
		DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(packet.field_73629_c));		
		int DimensionID	   = 0;
		int TicksPerSecond = 0;
		long DayTicks      = 0;
		long WorldTicks    = 0;
		long ServerTicks   = 0;
		try 
		{
			DimensionID	   = inputStream.readInt();
			TicksPerSecond = inputStream.readInt();
			DayTicks       = inputStream.readLong();
			WorldTicks     = inputStream.readLong();
			ServerTicks    = inputStream.readLong();
		} catch (IOException ioException) 
		{
			ioException.printStackTrace();
			// A short payload would leave some locals at zero, so return rather than apply partial
			// values.
			return;
		}
		
		// only sync if in same world as server sync pulse
		if(clientPlayer.field_70170_p.field_73011_w.field_76574_g == DimensionID)
		{
			// The tick rate and server time are set on the proxy alone, while day length and world
			// time are applied to the client player's current world.
			AdvanceTimeMod.proxy.setTicksPerSecond(TicksPerSecond);
			AdvanceTimeMod.proxy.setDayLength(clientPlayer.field_70170_p, DayTicks);
			AdvanceTimeMod.proxy.setWorldTime(clientPlayer.field_70170_p, WorldTicks);
			AdvanceTimeMod.proxy.setServerTime(ServerTicks);
		}	
	}
	
	@SideOnly(Side.CLIENT)
	private void recieveServerTimeSync(Packet250CustomPayload packet, Player player)
	{
		AdvanceTimeMod.instance.setActive(true);
		EntityClientPlayerMP clientPlayer = (EntityClientPlayerMP)player;
		
		// Same 32-byte layout and read order as the init handler.
		DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(packet.field_73629_c));		
		int DimensionID	   = 0;
		int TicksPerSecond = 0;
		long DayTicks      = 0;
		long WorldTicks    = 0;
		long ServerTicks   = 0;
		try 
		{
			DimensionID	   = inputStream.readInt();
			TicksPerSecond = inputStream.readInt();
			DayTicks       = inputStream.readLong();
			WorldTicks     = inputStream.readLong();
			ServerTicks    = inputStream.readLong();
		} catch (IOException ioException) 
		{
			ioException.printStackTrace();
			return;
		}
		
		// only sync if in same world as server sync pulse
		if(clientPlayer.field_70170_p.func_72912_H().getAdditionalProperty("AdvanceTime_Active") != null && 
				clientPlayer.field_70170_p.field_73011_w.field_76574_g == DimensionID)
		{
			// Unlike the init handler, this also requires the world info to carry the
			// AdvanceTime_Active property; a world without it ignores these pulses.
			AdvanceTimeMod.proxy.setTicksPerSecond(TicksPerSecond);
			AdvanceTimeMod.proxy.setDayLength(clientPlayer.field_70170_p, DayTicks);
			AdvanceTimeMod.proxy.setWorldTime(clientPlayer.field_70170_p, WorldTicks);
			AdvanceTimeMod.proxy.setServerTime(ServerTicks);
		}
	}

	/**
	 * Server side: builds the 32-byte snapshot for the player's own dimension and world and sends
	 * it to that player alone; the cast requires a server-side player.
	 */
	public void sendClientInitTimeSync(EntityPlayer player)
	{
		EntityPlayerMP serverPlayer = (EntityPlayerMP)player;
		
		int dimensionID = serverPlayer.field_71093_bK;
		int TicksPerSecond = AdvanceTimeMod.proxy.getTicksPerSecond();
		long DayTicks = AdvanceTimeMod.proxy.getDayLength(serverPlayer.field_70170_p);
		long TimeTicks = AdvanceTimeMod.proxy.getWorldTime(serverPlayer.field_70170_p);
		long ServerTicks = AdvanceTimeMod.proxy.getServerTime(serverPlayer.field_70170_p);
		
		// Capacity 32 matches the payload exactly: two ints (4+4) plus three longs (8+8+8).
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(32);
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try
		{
			dataStream.writeInt(dimensionID);
			dataStream.writeInt(TicksPerSecond);
			dataStream.writeLong(DayTicks);		
			dataStream.writeLong(TimeTicks);		
			dataStream.writeLong(ServerTicks);		
		}
		catch (Exception ex)
		{
			// The packet is still built and sent afterwards, carrying whatever bytes were written
			// before the exception.
			ex.printStackTrace();
		}
		
		Packet250CustomPayload packet = new Packet250CustomPayload();
		packet.field_73630_a = eChannels.SERVER_INITSYNC.toString();
		packet.field_73629_c = byteStream.toByteArray();
		// The length mirrors the payload size, 32 bytes here.
		packet.field_73628_b = byteStream.size();
		
		PacketDispatcher.sendPacketToPlayer(packet, (Player)player);		
	}
	
	/**
	 * Builds and sends the same snapshot as sendClientInitTimeSync, reading the values afresh from
	 * the proxy for the player's current dimension.
	 */
	public void sendClientTimeSync(EntityPlayer player)
	{
		EntityPlayerMP serverPlayer = (EntityPlayerMP)player;
		
		int dimensionID = serverPlayer.field_71093_bK;
		int TicksPerSecond = AdvanceTimeMod.proxy.getTicksPerSecond();
		long DayTicks = AdvanceTimeMod.proxy.getDayLength(serverPlayer.field_70170_p);
		long TimeTicks = AdvanceTimeMod.proxy.getWorldTime(serverPlayer.field_70170_p);
		long ServerTicks = AdvanceTimeMod.proxy.getServerTime(serverPlayer.field_70170_p);

		
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(32);
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try
		{
			dataStream.writeInt(dimensionID);
			dataStream.writeInt(TicksPerSecond);
			dataStream.writeLong(DayTicks);		
			dataStream.writeLong(TimeTicks);
			dataStream.writeLong(ServerTicks);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		Packet250CustomPayload packet = new Packet250CustomPayload();
		packet.field_73630_a = eChannels.SERVER_INITSYNC.toString();
		packet.field_73629_c = byteStream.toByteArray();
		packet.field_73628_b = byteStream.size();
		
		PacketDispatcher.sendPacketToPlayer(packet, (Player)player);		
	}
	
	@SideOnly(Side.CLIENT)
	public void sendServerInitTimeSync(EntityPlayer player, int DimensionID)
	{
	}
	
	@SideOnly(Side.CLIENT)
	public static void sendServerTimeSync(EntityPlayer player, int DimensionID)
	{
	}
	
	/*
	 * 
	 * Server side only recieves client sync packets and responds
	 * 
	 * client only recieves server sync packets and responds 
	 */
	
	@SideOnly(Side.CLIENT)
	private void recieveServerCalendarSync(Packet250CustomPayload packet, Player player)
	{
		AdvanceTimeMod.instance.setActive(true);
		EntityClientPlayerMP clientPlayer = (EntityClientPlayerMP)player;
		
		// The payload is a 4-byte dimension int followed by the calendar's serialized bytes, as
		// written by sendClientCalendarSync.
		DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(packet.field_73629_c));		
		int idDimension	   = 0;
		byte[] data; 
	    // Everything after the dimension prefix is calendar data; for example, a 24-byte payload
	    // yields a 20-byte array.
	    data = new byte[packet.field_73629_c.length-4];
		
		try 
		{
			idDimension	   = inputStream.readInt();
			// Copies from offset 4, skipping the same four bytes readInt consumed, so the stream
			// itself is not read further.
			System.arraycopy(packet.field_73629_c,4, data, 0,data.length);
		} catch (IOException ioException) 
		{
			ioException.printStackTrace();
			return;
		}
		// only sync if in same world as server sync pulse
		
		if(clientPlayer.field_70170_p.field_73011_w.field_76574_g == idDimension)
		{
			// Overwrites the calendar of the client's own dimension with the server's bytes.
			AdvanceTimeCalendar calendar = AdvanceTimeMod.proxy.getProxyDimension(idDimension).getCalendar();
			calendar.loadByteData(data);
		}
	}

	@SideOnly(Side.SERVER)
	private void recieveClientCalendarSync(Packet250CustomPayload packet, Player player)
	{
	}

	/**
	 * Server side: serializes the calendar of the player's current dimension, prefixes the
	 * dimension id and sends the result to that player.
	 */
	public void sendClientCalendarSync(EntityPlayer player)
	{
		EntityPlayerMP serverPlayer = (EntityPlayerMP)player;
		
		int dimensionID = serverPlayer.field_71093_bK;
		AdvanceTimeCalendar calendar = AdvanceTimeMod.proxy.getProxyDimension(dimensionID).getCalendar();
		
		byte[] byteData = calendar.getByteData();
		
		// Sized for the 4-byte dimension prefix plus the calendar bytes, so the buffer never has
		// to grow.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(byteData.length+4);
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try
		{
			dataStream.writeInt(dimensionID);
			dataStream.write(byteData);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		Packet250CustomPayload packet = new Packet250CustomPayload();
		packet.field_73630_a = eChannels.SERVER_CALENDAR.toString();
		packet.field_73629_c = byteStream.toByteArray();
		packet.field_73628_b = byteStream.size();
		
		PacketDispatcher.sendPacketToPlayer(packet, (Player)player);		
	}
}
