/*
 * Tracks each player's accumulated play ticks and last-logout world time, and persists them to
 * players/advancetime.players under the world directory. loadPlayerMap must run first: it creates
 * both maps and sets the save file, and every other method dereferences them. Login registers the
 * player as active and saves the file. tickPlaytime then adds elapsed ticks to active players.
 * Logout stamps the world time and day length, removes the player from the active set and saves
 * again. On later logins the stored values drive the optional playtime, days-passed and date chat
 * messages.
 */
package nvg.advancetime.server.player;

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

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatMessageComponent;

import nvg.advancetime.proxy.ProxyBase;

public class AdvanceTimePlayerTracker implements IPlayerTracker
{
    // Internals
    private ProxyBase proxy;
    
    /**
     * Every known player keyed by username; savePlayerMap writes exactly this map.
     */
    private Map<String,AdvanceTimePlayer> mapPlayer;
    /**
     * Online players only, sharing the same objects as mapPlayer, so ticks added through this map
     * also appear in the saved data.
     */
    private Map<String,AdvanceTimePlayer> mapActivePlayer;
    private File fileSave;

    public AdvanceTimePlayerTracker(ProxyBase base)
    {
        proxy = base;
        mapPlayer = null;
        mapActivePlayer = null;
        fileSave = null;
    }
    
    /**
     * The tick argument is elapsed ticks and is added to every online player; it throws
     * NullPointerException if loadPlayerMap has not run.
     */
    public void tickPlaytime(long tick)
    {
        // Increment all our player gameplay times. 
        for (Map.Entry<String,AdvanceTimePlayer> entry : mapActivePlayer.entrySet())
        {
            entry.getValue().tickPlayed += tick;
        }
    }
    
    public void loadPlayerMap(File dirWorld) throws IOException
    {
        // Both maps are replaced, so players online during a reload stop accumulating ticks until
        // they log in again.
        mapPlayer = new HashMap<String,AdvanceTimePlayer>();
        mapActivePlayer = new HashMap<String,AdvanceTimePlayer>();
        
        File dirPlayers = new File(dirWorld, "players");
        fileSave = new File(dirPlayers, "advancetime.players");
        
        BufferedReader reader = null;
        try 
        {
            // An absent file is created empty, so the read loop simply finds no lines.
            if (fileSave.exists() == false)
            {
                if (fileSave.createNewFile() == false)
                {
                    FMLLog.warning("[AdvanceTime] Unable to create player file '%s'", new Object[] { fileSave.toString() });
                }
            }

            String sCurrentLine = null;
            reader = new BufferedReader(new FileReader(fileSave));
            while ((sCurrentLine = reader.readLine()) != null) 
            {
                String[] astrLine = sCurrentLine.split(" ");
                try
                {
                    if (astrLine.length == 4)
                    {
                        
                    }
                    
                    // A line with fewer than four fields or a non-numeric value throws here; the
                    // per-line catch skips that entry and keeps reading. A repeated username keeps
                    // the later line's values.
                    String user = astrLine[0];
                    long    playtime = Long.parseLong(astrLine[1]);
                    long    worldtime = Long.parseLong(astrLine[2]);
                    long    worldlen = Long.parseLong(astrLine[3]);
                    mapPlayer.put(user, new AdvanceTimePlayer(user, playtime, worldtime, worldlen));
                }
                catch (Exception e)
                {
                    // astrLine[0] always exists, because split returns at least one element even
                    // for an empty line.
                    FMLLog.warning("[AdvanceTime] Unable to read player entry '%s' in '%s'",
                            new Object[] { astrLine[0], fileSave.toString() });
                }
            }
        } 
        catch (Exception e) 
        {
            // This covers failures such as opening the reader; entries read before the failure
            // stay in the map.
            FMLLog.warning("[AdvanceTime] Unable to load player file '%s'", new Object[] { fileSave.toString() });
        }
        finally
        {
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
            // The whole map is rewritten on each save, so the file is replaced rather than
            // appended to.
            if (fileSave.exists())
            {
                fileSave.delete();
            }
            
            if (fileSave.createNewFile() == false)
            {
                FMLLog.warning("[AdvanceTime] Unable to create player file '%s'", new Object[] { fileSave.toString() });
            }

            writer = new BufferedWriter(new FileWriter(fileSave));
            
            // HashMap iteration order is unspecified, so line order in the file may change between
            // saves.
            for (Map.Entry<String,AdvanceTimePlayer> entry : mapPlayer.entrySet())
            {
                entry.getValue().writeStream(writer);
            }
        } 
        catch (Exception e) 
        {
            FMLLog.warning("[AdvanceTime] Unable to save player file '%s'", new Object[] { fileSave.toString() });
        }
        finally
        {
            if (writer != null)
            {
                writer.close();
                writer = null;
            }
        }        
    }
    
    @Override
    public void onPlayerLogin(EntityPlayer player)
    {
        // Sync over the Client and calendar
        proxy.syncPlayerLogin(player);
        proxy.syncPlayerCalendar(player);
        
        AdvanceTimePlayer atPlayer = null;
        // A known player keeps their stored totals; an unknown one starts at zero playtime with
        // logout time -1.
        if (mapPlayer.containsKey(player.field_71092_bJ) == true)
        {
            atPlayer = mapPlayer.get(player.field_71092_bJ);
        }
        else
        {
            atPlayer = new AdvanceTimePlayer(player.field_71092_bJ);
            mapPlayer.put(player.field_71092_bJ, atPlayer);
        }
        
        // Mark the player as logged in
        mapActivePlayer.put(player.field_71092_bJ, atPlayer);
        
        try 
        {
            // Saving immediately puts a first-time player on disk even before they log out.
            this.savePlayerMap();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        
        // First-time players (logout time still -1) receive none of the messages below.
        if (atPlayer.tickLogoutTime != -1)
        {
            ChatMessageComponent message = null;
            
            if (ProxyBase.bLoginGamplayMessage)
            {
                message = new ChatMessageComponent();
                message.func_111080_a(String.format("§7%s: §fTotal gameplay is %s", 
                        atPlayer.username, 
                        getStringGamplay(atPlayer.tickPlayed)));
                player.func_70006_a(message);
            }

            if (ProxyBase.bLoginPassageMessage)
            {
                // Each timestamp is converted to days using the day length in force at that time,
                // so a day-length change between sessions is accounted for. Example: 5 days at
                // logout and 7 now gives diffDays 2, "2 days have passed"; 1 uses the singular
                // text; 0 or negative sends nothing.
                long prevDays = proxy.getDays(atPlayer.tickLogoutTime, atPlayer.tickLogoutDayLength);
                long currentWorldTick = proxy.getWorldTime(player.field_70170_p);
                long currentWorldLen = proxy.getDayLength(player.field_70170_p);
                long currentDays = proxy.getDays(currentWorldTick, currentWorldLen);
                
                long diffDays = currentDays - prevDays;
                if (diffDays == 1)
                {
                    message = new ChatMessageComponent();
                    message.func_111080_a(String.format("§7%s: §f1 day has passed since last login", atPlayer.username));
                    player.func_70006_a(message);
                }
                else if (diffDays > 0)
                {
                    message = new ChatMessageComponent();
                    message.func_111080_a(String.format("§7%s: §f%s days have passed since last login", atPlayer.username, diffDays));
                    player.func_70006_a(message);
                }
            }

            if (ProxyBase.bLoginDateMessage)
            {
                proxy.sendCurrentDateMessage(player);
            }
        }
    }
    
    private String getStringGamplay(long ticks)
    {
        // Twenty ticks per second. Example: 1,728,000 ticks gives 86,400 s, 1,440 min, 24 h and 1
        // day, so the output is "1 day 00:00:00".
        long seconds = ticks / 20;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        // A year is counted as 365 days, and the remaining days are shown with days % 365.
        long years = days / 365; 
        
        if (years > 0)
        {
            if (years == 1)
            {
                return String.format("%d year %d days %02d:%02d:%02d", 
                        years,
                        days % 365,
                        hours % 24,
                        minutes % 60,
                        seconds % 60);
            }
            else
            {
                return String.format("%d years %d days %02d:%02d:%02d", 
                    years,
                    days % 365,
                    hours % 24,
                    minutes % 60,
                    seconds % 60);
            }
        }
        else if (days > 0)
        {
            if (days == 1)
            {
                return String.format("%d day %02d:%02d:%02d", 
                        days % 365,
                        hours % 24,
                        minutes % 60,
                        seconds % 60);           
            }
            else
            {
                return String.format("%d days %02d:%02d:%02d", 
                    days % 365,
                    hours % 24,
                    minutes % 60,
                    seconds % 60);
            }
        }
                
        // Under a day only the clock part is shown; 72,000 ticks gives 3,600 s, "01:00:00".
        return String.format("%02d:%02d:%02d", 
                hours % 24,
                minutes % 60,
                seconds % 60);        
    }

    @Override
    public void onPlayerLogout(EntityPlayer player)
    {
        // remove returns null for a player not in the active set; then nothing is stamped, but the
        // file is still saved.
        AdvanceTimePlayer atPlayer = mapActivePlayer.remove(player.field_71092_bJ);
        if (atPlayer != null)
        {
            // These two values let the next login compute how many in-game days passed.
            atPlayer.tickLogoutTime = proxy.getWorldTime(player.field_70170_p);
            atPlayer.tickLogoutDayLength = proxy.getDayLength(player.field_70170_p);
        }
        try 
        {
            this.savePlayerMap();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerChangedDimension(EntityPlayer player)
    {
        // Sync over the Client and calendar
        proxy.syncPlayer(player);
        proxy.syncPlayerCalendar(player);
    }

    @Override
    public void onPlayerRespawn(EntityPlayer player)
    {
        // Sync over the Client and calendar
        proxy.syncPlayer(player);
        // Respawn is handled the same way as a dimension change.
        proxy.syncPlayerCalendar(player);
    }

}
