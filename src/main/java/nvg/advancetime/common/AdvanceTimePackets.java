/*
 * Encodes and decodes the mod's time and calendar sync packets. onPacketData maps each packet's
 * channel name onto eChannels and routes it to a receive method; only the three server-to-client
 * kinds do work, and they read fields in the same order the matching send methods write them.
 * Server sends pack a dimension ID with tick rate, day length, world time and server time, or with
 * the calendar's byte data. The client applies them to the proxy only if the dimension matches
 * clientPlayer.q.t.i. The constructor stores the handler as a static instance.
 */
package nvg.advancetime.common;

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

import unnamed.bdi;
import unnamed.cm;
import unnamed.ea;
import unnamed.jv;
import unnamed.uf;

public class AdvanceTimePackets implements IPacketHandler 
{
    public static AdvanceTimePackets instance;
    
    public AdvanceTimePackets()
    {
        instance = this;
    }
    
	/**
	 * Constant names must match the channel strings exactly, because onPacketData resolves them
	 * with valueOf.
	 */
	enum eChannels		//Channels here should be listed the same as in the @NetworkMod annotation of AdvanceTimeMod
	{
		CLIENT_INITSYNC,
		CLIENT_TIMESYNC,
		SERVER_INITSYNC,
		SERVER_TIMESYNC,
		CLIENT_CALENDAR,
		SERVER_CALENDAR
	}
	
	@Override
	public void onPacketData(cm manager, ea packet, Player player) 
	{
	    // A channel string with no matching constant makes valueOf throw IllegalArgumentException,
	    // so such a packet is never dispatched.
	    eChannels channel = eChannels.valueOf(packet.a);
	    switch(channel) 
	    {
			case CLIENT_INITSYNC:
				recieveClientInitSync(packet, player); break;
			case CLIENT_TIMESYNC:
				recieveClientTimeSync(packet, player); break;
			case SERVER_INITSYNC:
				recieveServerInitSync(packet, player); break;
			case SERVER_TIMESYNC:
				recieveServerTimeSync(packet, player); break;
			case CLIENT_CALENDAR:
			    recieveClientCalendarSync(packet, player); break;
			case SERVER_CALENDAR:
			    recieveServerCalendarSync(packet, player); break;
	    }
	}
	
	@SideOnly(Side.SERVER)
	private void recieveClientInitSync(ea packet, Player player)
	{
	}
	
	@SideOnly(Side.SERVER)
	private void recieveClientTimeSync(ea packet, Player player)
	{
	}
	
	@SideOnly(Side.CLIENT)
	private void recieveServerInitSync(ea packet, Player player)
	{
	    // Marks the proxy active before parsing, so it stays active even when reading fails or the
	    // dimension differs.
	    AdvanceTimeMod.instance.setActive(true);
		bdi clientPlayer = (bdi)player;

        DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(packet.c));
		int DimensionID = 0;
		int TicksPerSecond = 0;
		long DayTicks = 0;
		long WorldTicks = 0;
		long ServerTicks = 0;
	
		try
		{
			// Reads 4+4+8+8+8 = 32 bytes in the order sendClientInitTimeSync writes them; a
			// shorter payload throws EOFException, an IOException, and nothing is applied.
			DimensionID = inputStream.readInt();
			TicksPerSecond = inputStream.readInt();
			DayTicks = inputStream.readLong();
			WorldTicks = inputStream.readLong();
			ServerTicks = inputStream.readLong();
		} catch (IOException ex)
		{
			ex.printStackTrace();
			return;
		}
		
		// Values apply only when clientPlayer.q.t.i equals the dimension ID in the payload;
		// otherwise the packet is ignored.
		if (clientPlayer.q.t.i == DimensionID)
		{
	        AdvanceTimeMod.proxy.setTicksPerSecond(TicksPerSecond);
		    AdvanceTimeMod.proxy.setDayLength(clientPlayer.q, DayTicks);
		    AdvanceTimeMod.proxy.setWorldTime(clientPlayer.q, WorldTicks);
		    AdvanceTimeMod.proxy.setServerTime(ServerTicks);
		}
	}
	
	@SideOnly(Side.CLIENT)
	private void recieveServerTimeSync(ea packet, Player player)
	{
	    AdvanceTimeMod.instance.setActive(true);
		bdi clientPlayer = (bdi)player;
        
        DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(packet.c));
        int DimensionID = 0;
        int TicksPerSecond = 0;
        long DayTicks = 0;
        long WorldTicks = 0;
        long ServerTicks = 0;
    
        try
        {
            DimensionID = inputStream.readInt();
            TicksPerSecond = inputStream.readInt();
            DayTicks = inputStream.readLong();
            WorldTicks = inputStream.readLong();
            ServerTicks = inputStream.readLong();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return;
        }
        
		// Unlike the init sync, this also requires the AdvanceTime_Active property from
		// clientPlayer.q.N() to be non-null before applying anything.
		if ((clientPlayer.q.N().getAdditionalProperty("AdvanceTime_Active") != null) && (clientPlayer.q.t.i == DimensionID))
		{
			AdvanceTimeMod.proxy.setTicksPerSecond(TicksPerSecond);
			AdvanceTimeMod.proxy.setDayLength(clientPlayer.q, DayTicks);
			AdvanceTimeMod.proxy.setWorldTime(clientPlayer.q, WorldTicks);
			AdvanceTimeMod.proxy.setServerTime(ServerTicks);
		}
	}
	
	public void sendClientInitTimeSync(uf player)
	{
	    jv serverPlayer = (jv)player;
	    
		int dimensionID = serverPlayer.ar;
		int TicksPerSecond = AdvanceTimeMod.proxy.getTicksPerSecond();
		long DayTicks = AdvanceTimeMod.proxy.getDayLength(serverPlayer.q);
		long TimeTicks = AdvanceTimeMod.proxy.getWorldTime(serverPlayer.q);
		long ServerTicks = AdvanceTimeMod.proxy.getServerTime(serverPlayer.q);
		
		// Initial capacity of 32 matches the payload: two ints and three longs, 4+4+8+8+8 bytes.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(32);
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		
		try
		{
			dataStream.writeInt(dimensionID);
			dataStream.writeInt(TicksPerSecond);
			dataStream.writeLong(DayTicks);
			dataStream.writeLong(TimeTicks);
			dataStream.writeLong(ServerTicks);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		ea packet = new ea();
		packet.a = eChannels.SERVER_INITSYNC.toString();
		packet.c = byteStream.toByteArray();
		// packet.b is given the same count as the length of packet.c.
		packet.b = byteStream.size();
		
		PacketDispatcher.sendPacketToPlayer(packet, (Player)player);
	}
	
	public void sendClientTimeSync(uf player)
	{
	    jv serverPlayer = (jv)player;
        
        // Gathers the same five values as the init sync, from serverPlayer.ar and serverPlayer.q,
        // and writes them in the same order.
        int dimensionID = serverPlayer.ar;
        int TicksPerSecond = AdvanceTimeMod.proxy.getTicksPerSecond();
        long DayTicks = AdvanceTimeMod.proxy.getDayLength(serverPlayer.q);
        long TimeTicks = AdvanceTimeMod.proxy.getWorldTime(serverPlayer.q);
        long ServerTicks = AdvanceTimeMod.proxy.getServerTime(serverPlayer.q);
        
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(32);
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        
        try
        {
            dataStream.writeInt(dimensionID);
            dataStream.writeInt(TicksPerSecond);
            dataStream.writeLong(DayTicks);
            dataStream.writeLong(TimeTicks);
            dataStream.writeLong(ServerTicks);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        ea packet = new ea();
        packet.a = eChannels.SERVER_INITSYNC.toString();
        packet.c = byteStream.toByteArray();
        packet.b = byteStream.size();
        
        PacketDispatcher.sendPacketToPlayer(packet, (Player)player);
	}
	
	@SideOnly(Side.CLIENT)
	public void sendServerInitTimeSync(uf player, int DimensionID)
	{
	}
	
	@SideOnly(Side.CLIENT)
	public static void sendServerTimeSync(uf player, int DimensionID)
	{
	}
	
	@SideOnly(Side.CLIENT)
	private void recieveServerCalendarSync(ea packet, Player player)
	{
        AdvanceTimeMod.instance.setActive(true);
	    bdi clientPlayer = (bdi)player;
	    
	    DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(packet.c));
	    int idDimension = 0;
	    // Everything after the first 4 bytes is calendar data; a payload under 4 bytes gives a
	    // negative array size and throws NegativeArraySizeException here, outside the try.
	    byte data[] = new byte[packet.c.length-4];
	    
	    try
	    {
	        idDimension = inputStream.readInt();	        
	        // The dimension int occupies bytes 0 to 3, so copying starts at offset 4; for example
	        // a 20-byte payload yields 16 calendar bytes.
	        System.arraycopy(packet.c, 4, data, 0, data.length);
	    } catch (IOException ex)
	    {
	        ex.printStackTrace();
	        return;
	    }
	    
        if (clientPlayer.q.t.i == idDimension)
        {
            // The received bytes go to the calendar of the proxy dimension with that ID through
            // loadByteData.
            AdvanceTimeCalendar calendar = AdvanceTimeMod.proxy.getProxyDimension(idDimension).getCalendar();
            calendar.loadByteData(data);
        }
	}
	
	@SideOnly(Side.SERVER)
	private void recieveClientCalendarSync(ea packet, Player player)
	{
	}
	
	public void sendClientCalendarSync(uf player)
	{
	    jv serverPlayer = (jv)player;
        
        int dimensionID = serverPlayer.ar;
        // Looks up the calendar by serverPlayer.ar, and the same value is written first as the
        // dimension ID the client checks.
        AdvanceTimeCalendar calendar = AdvanceTimeMod.proxy.getProxyDimension(dimensionID).getCalendar();
        byte[] byteData = calendar.getByteData();
        
        // Capacity is the calendar bytes plus 4 for the leading dimension int.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(byteData.length+4);
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        
        try
        {
            dataStream.writeInt(dimensionID);
            dataStream.write(byteData);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        ea packet = new ea();
        packet.a = eChannels.SERVER_CALENDAR.toString();
        packet.c = byteStream.toByteArray();
        packet.b = byteStream.size();
        
        PacketDispatcher.sendPacketToPlayer(packet, (Player)player);
	}
}
