/*
 * Keeps each player's total playtime and the world time and day length at logout, in
 * players/advancetime.players under the world directory. loadPlayerMap must run first: it creates
 * both maps and sets the file that the other methods use. mapActivePlayer holds the same record
 * objects as mapPlayer, but only for logged-in players. Ticks that tickPlaytime adds through it
 * therefore reach the saved file. Login and logout each rewrite the whole file.
 */
package nvg.advancetime.server;

import cpw.mods.fml.common.FMLLog;
import cpw.mods.fml.common.IPlayerTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nvg.advancetime.common.AdvanceTimeProxy;

import unnamed.cv;
import unnamed.uf;

public class AdvanceTimePlayers implements IPlayerTracker
{
	
	private AdvanceTimeProxy proxy;
	
	private Map<String, AdvanceTimePlayer> mapPlayer;
	
	private Map<String, AdvanceTimePlayer> mapActivePlayer;
	
	private File fileSave;
	
	public AdvanceTimePlayers(AdvanceTimeProxy proxy)
	{
		this.proxy = proxy;
		mapPlayer = null;
		mapActivePlayer = null;
		fileSave = null;
	}
	
	public void tickPlaytime(long tick)
	{
		for (Map.Entry<String, AdvanceTimePlayer> entry : mapActivePlayer.entrySet())
		{
			entry.getValue().tickPlayed += tick;
		}
	}
	
	public void loadPlayerMap(File dirWorld) throws IOException
	{
		mapPlayer = new HashMap<String, AdvanceTimePlayer>();
		mapActivePlayer = new HashMap<String, AdvanceTimePlayer>();
		
		File dirPlayers = new File(dirWorld, "players");
		fileSave = new File(dirPlayers, "advancetime.players");
		
		BufferedReader reader = null;
		
		try
		{
			// The file is created so the reader can open it. If creation fails, the open throws
			// and the outer catch logs it, leaving both maps empty but usable.
			if (fileSave.exists() == false)
			{
				// Create a new player file
				if (fileSave.createNewFile() == false)
					FMLLog.warning("[AdvanceTime] Unable to create player file '%s'", new Object[] { fileSave.toString() });
			}
			
			reader = new BufferedReader(new FileReader(fileSave));
			String sCurrentLine = null;
			while ((sCurrentLine = reader.readLine()) != null)
			{
				String[] astrLine = sCurrentLine.split(" ");
				
				// A line with fewer than four fields or a non-numeric field is logged and skipped,
				// and the other lines still load. Extra fields are ignored, and a repeated
				// username keeps the later line.
				try {
					long playtime, worldtime, worldlen;
					if (astrLine.length == 4)
					{
						
					}
					
					String user = astrLine[0];
					playtime = Long.parseLong(astrLine[1]);
					worldtime = Long.parseLong(astrLine[2]);
					worldlen = Long.parseLong(astrLine[3]);
					mapPlayer.put(user, new AdvanceTimePlayer(user, playtime, worldtime, worldlen));
				} catch (Exception e) {
					FMLLog.warning("[AdvanceTime] Unable to read player entry '%s' in '%s'", new Object[] { astrLine[0], fileSave.toString() });
				}
			}
		} catch (Exception e) {
			FMLLog.warning("[AdvanceTime] Unable to load player file '%s'", new Object[] { fileSave.toString() });
		} finally {
			// Only close can let an IOException out of this method; everything inside the try is
			// caught.
			if (reader != null)
			{
				reader.close();
				reader = null;
			}
		}
	}
	
	public void savePlayerMap() throws IOException
	{
		BufferedWriter writer = null;
		
		try
		{
			// The file is recreated and every record in mapPlayer, active or not, is written in
			// map order.
			if (fileSave.exists() == true)
				fileSave.delete();
			
			if (fileSave.createNewFile() == false)
				FMLLog.warning("[AdvanceTime] Unable to create player file '%s'", new Object[] { fileSave.toString() });
			
			writer = new BufferedWriter(new FileWriter(fileSave));
			
			for (Map.Entry<String, AdvanceTimePlayer> entry : mapPlayer.entrySet())
			{
				entry.getValue().writeStream(writer);
			}
		} catch (Exception e) {
			FMLLog.warning("[AdvanceTime] Unable to save player file '%s'", new Object[] { fileSave.toString() });
		} finally {
			if (writer != null)
			{
				writer.close();
				writer = null;
			}
		}
	}
	
	public void onPlayerLogin(uf player)
	{
		// Called when our server based player enters our world
		
		proxy.syncPlayerLogin(player);
		
		// Synchronize the date with the player
		proxy.syncPlayerCalendar(player);
		
		AdvanceTimePlayer atPlayer = null;
		
		// player.bu keys both maps. A first login creates a record with 0 playtime and a logout
		// time of -1, and that record is saved before any message.
		if (mapPlayer.containsKey(player.bu) == true)
		{
			atPlayer = mapPlayer.get(player.bu);
		} else {
			atPlayer = new AdvanceTimePlayer(player.bu);
			mapPlayer.put(player.bu, atPlayer);
		}
		
		mapActivePlayer.put(player.bu, atPlayer);
		
		try
		{
			savePlayerMap();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (atPlayer.tickLogoutTime != -1)
		{
			// Send gameplay message
			cv message = null;
			
			if (proxy.bLoginGamplayMessage)
			{
				message = new cv();
				message.a(String.format("\u00A77%s: \u00A7fTotal gameplay is %s", atPlayer.username, getStringGamplay(atPlayer.tickPlayed)), new Object[0]);
				player.a(message);
			}
			
			// Send days passed since last login
			if (proxy.bLoginPassageMessage)
			{
				long prevDays, currentWorldTick, currentWorldLen, currentDays, diffDays;
				prevDays = proxy.getDays(atPlayer.tickLogoutTime, atPlayer.tickLogoutDayLength);
				currentWorldTick = proxy.getWorldTime(player.q);
				currentWorldLen = proxy.getDayLength(player.q);
				currentDays = proxy.getDays(currentWorldTick, currentWorldLen);
				// Example: 3 days at logout and 5 now gives 2 and the plural message; 1 gives the
				// singular message, and 0 or less sends nothing.
				diffDays = currentDays - prevDays;
				
				if (diffDays == 1)
				{
					message = new cv();
					message.a(String.format("\u00A77%s: \u00A7f1 day has passed since last login", atPlayer.username));
					player.a(message);
				} else if (diffDays > 0) {
					message = new cv();
					message.a(String.format("\u00A77%s: \u00A7f%s days have passed since last login", atPlayer.username, diffDays));
					player.a(message);
				}
			}
			
			// Send current date
			if (proxy.bLoginDateMessage)
				proxy.sendCurrentDateMessage(player);
			
			
		}
	}
	
	/**
	 * Counts 20 ticks per second and 365 days per year. For example, 72000 ticks give 01:00:00,
	 * and 1728000 ticks give 1 day 00:00:00.
	 */
	private String getStringGamplay(long ticks)
	{
		long seconds, minutes, hours, days, years;
		seconds = ticks/20;
		minutes = seconds/60;
		hours = minutes/60;
		days = hours/24;
		years = days/365;
		
		if (years > 0)
		{
			if (years == 1)
				return String.format("%d year %d days %02d:%02d:%02d", years, days % 365, hours % 24, minutes % 60, seconds % 60);
			return String.format("%d years %d days %02d:%02d:%02d", years, days % 365, hours % 24, minutes % 60, seconds % 60);
		} else if (days > 0) {
			if (days == 1)
				return String.format("%d day %02d:%02d:%02d", days % 365, hours % 24, minutes % 60, seconds % 60);
			return String.format("%d days %02d:%02d:%02d", days % 365, hours % 24, minutes % 60, seconds % 60);
		}
		
		return String.format("%02d:%02d:%02d", hours % 24, minutes % 60, seconds % 60);
	}
	
	public void onPlayerLogout(uf player)
	{
		// A player missing from the active map changes no record but still triggers a save.
		// Otherwise the logout time and day length stored here feed the next login's days-passed
		// message.
		AdvanceTimePlayer atPlayer = mapActivePlayer.remove(player.bu);
		if (atPlayer != null)
		{
			atPlayer.tickLogoutTime = proxy.getWorldTime(player.q);
			atPlayer.tickLogoutDayLength = proxy.getDayLength(player.q);
		}
		
		try
		{
			savePlayerMap();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void onPlayerChangedDimension(uf player)
	{
		proxy.syncPlayer(player);
		proxy.syncPlayerCalendar(player);
	}
	
	public void onPlayerRespawn(uf player)
	{
		proxy.syncPlayer(player);
		proxy.syncPlayerCalendar(player);
	}
	
}
