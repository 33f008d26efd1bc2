/*
 * Keeps the mod's own clock and calendar for each dimension on top of the game's world time. The
 * per-dimension data lives in AdvanceTimeDimension objects, keyed by dimension id, with separate
 * maps for client and server. Settings start at the constructor defaults, initConfig overwrites
 * them from advancetime.cfg, and initItems then uses the loaded ids to create the clock and
 * calendar items and their recipes. serverStart builds the server map and reads the server-wide
 * ticks from dimension 0's advancetime.server; serverStop writes them back and serverCleanup
 * empties the map. The time methods turn a tick into days, hours and minutes for any day length,
 * with tick 0 falling at 06:00.
 */
package nvg.advancetime.common;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.common.registry.LanguageRegistry;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.Configuration;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.Property;

import nvg.advancetime.IAdvanceTime;
import nvg.advancetime.item.ItemCalendar;
import nvg.advancetime.item.ItemClock;
import nvg.advancetime.server.AdvanceTimePlayers;

import unnamed.aa;
import unnamed.abw;
import unnamed.atv;
import unnamed.cv;
import unnamed.js;
import unnamed.uf;
import unnamed.yc;
import unnamed.ye;

/**
 * Every time query finds its dimension through getProxyDimension. When no entry exists, the
 * methods fall back to 24000 for day length, -1 for tick values and an empty date string.
 */
public class AdvanceTimeProxy implements IAdvanceTime {
	// declare static item variables
	private static ItemClock itemClock;
	private static ItemCalendar itemCalendar;

	// default item settings
	public static int idClock;
	public static int idCalendar;

	// feature activation
	public static boolean bEnableItems;

	// custom set up
	public static boolean bOneDimension;
	public static boolean bLongSleepEnabled;
	/**
	 * Day length in ticks used while all players sleep with long sleep enabled. It is read from
	 * the config through an int property and widened back to long.
	 */
	public static long tickLongSleep;
	public static boolean bLoginGamplayMessage;
	public static boolean bLoginPassageMessage;
	public static boolean bLoginDateMessage;
	public static boolean bMidnightDateMessage;

	// other global variables
	protected File dirConfig = null;
	/**
	 * Defaults to 20. setTicksPerSecond keeps it at 1 or more, while serverStart resets it to 20
	 * only when the saved text fails to parse.
	 */
	protected int tickSecond = 20;
	/**
	 * Single server-wide counter, loaded and saved with dimension 0 and advanced by
	 * incrementServerTime.
	 */
	protected long tickServer;

	// per-dimension time data
	protected Map<Integer, AdvanceTimeDimension> clientDimensionTime = new HashMap();
	/**
	 * getProxyDimension picks between these two maps by effective side. serverStart fills the
	 * server map and serverCleanup empties it.
	 */
	protected Map<Integer, AdvanceTimeDimension> serverDimensionTime = new HashMap();

	// player tracking
	protected AdvanceTimePlayers PlayerManager = new AdvanceTimePlayers(this);

	/**
	 * These defaults are passed to Configuration as fallback values in initConfig, so they must be
	 * set before initConfig runs.
	 */
	public AdvanceTimeProxy() {
		bEnableItems = true;
		idClock = 744;
		idCalendar = 745;
		bOneDimension = false;
		bLongSleepEnabled = true;
		tickLongSleep = 1440;
		bLoginGamplayMessage = true;
		bLoginPassageMessage = true;
		bLoginDateMessage = true;
		bMidnightDateMessage = true;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	public boolean setActive(boolean bSet) {
		return false;
	}

	public void setConfigDirectory(File directory) {
		// initConfig builds its file path from this folder, so this must be called before it.
		dirConfig = new File(directory, "AdvanceTime");
	}

	public void initConfig() {
		File fileCore = new File(this.dirConfig, "advancetime.cfg");
		Configuration config = new Configuration(fileCore);
		// Each get adds the key with the current value when it is absent, so the save at the end
		// writes every setting, defaults included, back to the file.
		config.load();
		// Features
		bEnableItems = config.get("Feature", "Enable_Items", bEnableItems).getBoolean(bEnableItems);
		bOneDimension = config.get("Feature", "Use_Only_Overworld_Time", bOneDimension, "Not Implemented").getBoolean(bOneDimension);
		bLongSleepEnabled = config.get("Feature", "Long_Sleep_Enabled", bLongSleepEnabled).getBoolean(bLongSleepEnabled);
		tickLongSleep = config.get("Feature", "Long_Sleep_Tick", (int) tickLongSleep).getInt((int) tickLongSleep);
		bLoginGamplayMessage = config.get("Feature", "Message_Login_Gamplay", bLoginGamplayMessage).getBoolean(bLoginGamplayMessage);
		bLoginPassageMessage = config.get("Feature", "Message_Login_Passage", bLoginPassageMessage).getBoolean(bLoginPassageMessage);
		bLoginDateMessage = config.get("Feature", "Message_Login_Date", bLoginDateMessage).getBoolean(bLoginDateMessage);
		bMidnightDateMessage = config.get("Feature", "Message_Midnight_Date", bMidnightDateMessage).getBoolean(bMidnightDateMessage);

		// Items
		idClock = config.get("Items", "idDigitalClock", idClock).getInt(idClock);
		idCalendar = config.get("Items", "idCalendar", idCalendar).getInt(idCalendar);
		config.save();
	}

	public void initItems() {
		// Items and recipes are created only when enabled. initConfig must already have loaded the
		// ids.
		if(bEnableItems) {
			// Clock
			itemClock = new ItemClock(idClock);
			LanguageRegistry.addName(itemClock, "Digital Clock");

			// Calendar
			itemCalendar = new ItemCalendar(idCalendar);
			LanguageRegistry.addName(itemCalendar, "Calendar");

			ye stackIron = new ye(yc.q);
			ye stackRed = new ye(yc.aE);
			ye stackGlow = new ye(yc.aV);
			ye stackBook = new ye(yc.aN);

			ye stackCalendar = new ye(itemCalendar);
			ye stackDigital = new ye(itemClock);

			// Recipies
			GameRegistry.addRecipe(stackCalendar, new Object[] { "x ", "y ", 'x', stackIron, 'y', stackBook });
			GameRegistry.addRecipe(stackDigital, new Object[] { "xxx", "yzy", "xxx", 'x', stackIron, 'y', stackGlow, 'z', stackRed });
		}
	}

	public void serverStart() {
		MinecraftServer server = MinecraftServer.F();
		Integer[] dimIds = DimensionManager.getIDs();
		for(int idDimension : dimIds) {
			js wsWorld = server.a(idDimension);
			// The entry is put here, before loadSettings runs at the end of the loop, so lookups
			// by this id work from this point on.
			serverDimensionTime.put(idDimension, new AdvanceTimeDimension(idDimension));
			File dirWorld = wsWorld.getChunkSaveLocation();
			// Load universal game settings
			if(idDimension == 0) {
				try {
					this.PlayerManager.loadPlayerMap(dirWorld);
				} catch(IOException e1) {
					e1.printStackTrace();
				}
				File fileCore = new File(dirWorld, "advancetime.server");
				Configuration configCore = new Configuration(fileCore);
				configCore.load();
				Property property = null;
				property = configCore.get("AdvanceTime", "TicksPerSecond", "20");
				// Text that fails to parse resets to 20. Parsed values are taken without the clamp
				// that setTicksPerSecond applies.
				try {
					this.tickSecond = Integer.parseInt(property.getString());
				} catch(Exception e) {
					this.tickSecond = 20;
				}
				property = configCore.get("AdvanceTime", "TickServer", "0");
				try {
					this.tickServer = Long.parseLong(property.getString());
				} catch(Exception e) {
					this.tickServer = 0L;
				}
				// Saving right after load writes the default strings into a new file.
				configCore.save();
			}
			// Load user settings
			serverDimensionTime.get(idDimension).loadSettings(dirWorld);
		}
	}

	public void serverStop() {
		MinecraftServer server = MinecraftServer.F();
		Integer[] dimIds = DimensionManager.getIDs();
		for(int idDimension : dimIds) {
			js wsWorld = server.a(idDimension);
			File dirWorld = wsWorld.getChunkSaveLocation();
			// Save universal game settings
			if(idDimension == 0) {
				File fileCore = new File(dirWorld, "advancetime.server");
				Configuration configCore = new Configuration(fileCore);
				// Values are written as strings, matching the string properties that serverStart
				// reads back with parseInt and parseLong.
				Property propData = configCore.get("AdvanceTime", "TicksPerSecond", this.tickSecond, "");
				propData.set(Long.toString(this.tickSecond));
				propData = configCore.get("AdvanceTime", "TickServer", this.tickServer, "");
				propData.set(Long.toString(this.tickServer));
				configCore.save();
			}
			// Save user settings
			serverDimensionTime.get(idDimension).saveSettings(dirWorld);
		}

	}

	public void serverCleanup() {
		// After this, server-side lookups return null and the time methods use their fallbacks
		// until serverStart runs again.
		serverDimensionTime.clear();
	}

	public void eventWorldLoad(abw world) {

	}

	public void eventWorldUnload(abw world) {
	}

	public void eventWorldSave(abw world) {

	}


	public long AdvanceNextDay(abw world) {
		// Adds the ticks left until the day length is reached. With a length of 24000 and a day
		// tick of 18000, that is 6000.
		long dayDiff = getDayLength(world) - getDayTime(world);
		return addWorldTick(world, dayDiff);
	}

	public int setTicksPerSecond(int ticks) {
		// Zero or negative input is clamped to 1. The stored value is what gets returned.
		if(ticks <= 0) {
			tickSecond = 1;
		} else {
			tickSecond = ticks;
		}
		return tickSecond;
	}

	@Override
	public int getTicksPerSecond() {
		return tickSecond;
	}


	@Override
	public long getDayLength(abw world) {
		AdvanceTimeDimension dimension = getProxyDimension(world.t.i);
		if(dimension != null) {
			return dimension.getDayLenght();
		}
		return 24000L;
	}

	@Override
	public long setDayLength(abw world, long ticks) {
		AdvanceTimeDimension dimension = getProxyDimension(world.t.i);
		if(dimension != null) {
			long oldDayLength = dimension.getDayLenght();
			long oldWorldTick = dimension.getWorldTick();
			// Save current variables
			long days = getDays(oldWorldTick, oldDayLength);
			byte hour = getHour(oldWorldTick, oldDayLength);
			byte minute = getMinute(oldWorldTick, oldDayLength);
			// Execute changes
			long newDaylength = dimension.setDayLength(ticks);
			// The offset is subtracted because getDays and getHour add it back. Example: old
			// length 24000 and tick 6000 read as day 0, 12:00. A new length of 48000 gives 2000*12
			// - 12000 = 12000, and (12000+12000)%48000/2000 is again 12.
			long newWorldTick = (newDaylength * days) + (getTickHour(newDaylength) * hour) + (getTickMinute(newDaylength) * minute) - getTickOffset(newDaylength);
			//Convert if necessary
			world.b(dimension.setWorldTick(newWorldTick));
			return newDaylength;
		}
		return 24000L;
	}

	@Override
	public long addWorldTick(abw world, long ticks) {
		// -1 marks the missing-dimension case and also gates the world update below.
		long tickReturn = -1;
		AdvanceTimeDimension dimension = getProxyDimension(world.t.i);
		if(dimension != null) {
			// Comparing day numbers before and after detects a crossed midnight. With a length of
			// 24000, moving from tick 17000 to 19000 takes getDays from 0 to 1.
			long oldDay = getDays(dimension.getWorldTick(), dimension.getDayLenght());
			tickReturn = dimension.setWorldTick(dimension.getWorldTick() + ticks);
			long newDay = getDays(dimension.getWorldTick(), dimension.getDayLenght());
			if(bMidnightDateMessage) {
				// Send daily date message
				if(newDay != oldDay && !world.I) {
					Iterator iter = world.h.iterator();
					while(iter.hasNext()) {
						sendCurrentDateMessage((uf) iter.next());
					}
				}
			}
		}
		if(tickReturn != -1) {
			// The proxy's day tick and server tick are handed to the world only after a successful
			// update.
			world.b(getDayTime(world));
			world.N().b(getServerTime(world));
		}

		return tickReturn;
	}

	@Override
	public long getDayTime(abw world) {
		AdvanceTimeDimension dimension = getProxyDimension(world.t.i);
		if(dimension != null) {
			return dimension.getDayTick();
		}
		return -1L;
	}

	public long setWorldTime(abw world, long tick) {
		long result = -1;
		AdvanceTimeDimension dimension = getProxyDimension(world.t.i);
		if(dimension != null) {
			result = dimension.setWorldTick(tick);
			// Returns what setWorldTick returns, and gives the world the dimension's day tick
			// rather than the raw input.
			world.b(dimension.getDayTick());
		} else {
			world.b(tick);
			result = world.J();
		}
		return result;
	}

	@Override
	public long getWorldTime(abw world) {
		AdvanceTimeDimension dimension = getProxyDimension(world.t.i);
		if(dimension != null) {
			return dimension.getWorldTick();
		}
		return -1L;
	}

	protected AdvanceTimeDimension getProxyDimension(int idDimension) {
		// The same dimension id can resolve to different objects on client and server. A null
		// result is the no-data case that most callers check.
		Side side = FMLCommonHandler.instance().getEffectiveSide();
		AdvanceTimeDimension dimension = null;
		if(side.equals(Side.CLIENT)) {
			dimension = clientDimensionTime.get(idDimension);
		} else {
			dimension = serverDimensionTime.get(idDimension);
		}

		return dimension;
	}

	@Override
	public long getServerTime(abw world) {
		// The world argument is ignored; one counter serves all dimensions.
		return tickServer;
	}


	public long setServerTime(long ticks) {
		tickServer = ticks;
		return ticks;
	}

	public long incrementServerTime(long ticks) {
		tickServer += ticks;
		// Player playtime advances by the same amount as the server counter.
		PlayerManager.tickPlaytime(ticks);
		return tickServer;
	}


	public void syncPlayerLogin(uf player) {

	}

	@Override
	public void syncAllPlayers(js wsWorld) {

	}

	@Override
	public void syncPlayer(uf player) {

	}

	public void syncPlayerCalendar(uf player) {

	}

	public void sendCurrentDateMessage(uf player) {
		// §7 and §f are Minecraft formatting codes, giving a gray label and a white date.
		String strMessage = String.format("§7Current date: §f%s", strWorldDate(player.q));
		cv message = new cv();
		message.a(strMessage);
		player.a(message);
	}

	@Override
	public String strWorldDate(abw world) {
		AdvanceTimeDimension dimension = getProxyDimension(world.t.i);
		if(dimension != null) {
			AdvanceTimeCalendar calendar = dimension.getCalendar();
			long tickWorld = dimension.getWorldTick();
			long tickLength = dimension.getDayLenght();
			// With a 365-day year, day 400 gives yearStart + 1 and day-in-year 35.
			int days = (int) getDays(tickWorld, tickLength);

			int year = calendar.getYearStart() + (days / calendar.getDaysInYear());
			int daywithinyear = days % calendar.getDaysInYear();
			int idMonth = calendar.getMonthFromDayInYear(daywithinyear);
			// The weekday comes from the absolute day number rather than the day in the year, so
			// weeks run on across year ends.
			int idDay = days % calendar.getDaysInWeek();
			int day = calendar.getMonthDayFromDayInYear(days % calendar.getDaysInYear());

			return String.format("%s, %s %d, %d", calendar.getDay(idDay), calendar.getMonth(idMonth), day, year);
		}
		return "";
	}

	@Override
	public String strWorldTime(abw world) {
		long tickDay = getDayTime(world);
		long tickLength = getDayLength(world);
		byte hour = getHour(tickDay, tickLength);
		byte minute = getMinute(tickDay, tickLength);

		// The hour is not padded but the minute is, so 06:05 prints as 6:05.
		return String.format("%s:%s", Byte.toString(hour), String.format("%02d", minute));
	}

	@Override
	public long getTickYear(long tickDaylength) {
		// Fixed at 365 days regardless of the calendar's days in year. getDayInYear divides by
		// this.
		return tickDaylength * 365L;
	}

	@Override
	public long getTickDay(long tickDaylength) {
		return tickDaylength;
	}

	@Override
	public long getTickHour(long tickDaylength) {
		// A day length of 24000 gives 1000 ticks per hour.
		return tickDaylength / 24L;
	}

	@Override
	public long getTickMinute(long tickDaylength) {
		// Integer division means 24000 gives 16 ticks per minute, so an hour can yield up to 62
		// computed minutes. For day lengths below 1440 the result is 0.
		return (tickDaylength / 24L) / 60L;
	}

	@Override
	public long getTickOffset(long tickDaylength) {
		// Six hours, so tick 0 reads as 06:00; for a 24000-tick day this is 6000.
		return (tickDaylength / 24L) * 6L;
	}

	@Override
	public long getDays(long tick, long tickDaylength) {
		try {
			// A zero day length throws ArithmeticException, which returns 0. Tick 18000 with 24000
			// gives (18000+6000)/24000 = 1, the first midnight.
			return (tick + getTickOffset(tickDaylength)) / tickDaylength;
		} catch(Exception e) {
			return 0L;
		}
	}

	@Override
	public long getDayInYear(long tick, long tickDaylength) {
		try {
			return ((tick + getTickOffset(tickDaylength)) % getTickYear(tickDaylength)) / tickDaylength;
		} catch(Exception e) {
			return 0L;
		}
	}

	@Override
	public byte getHour(long tick, long tickDaylength) {
		long tickHour = getTickHour(tickDaylength);
		long tickMinute = getTickMinute(tickDaylength);
		long tickDayOffset = getTickOffset(tickDaylength);
		byte hour = 0;
		// tickHour is 0 for day lengths under 24, so the division throws and the hour stays 0.
		try {
			hour = (byte) (((tick + tickDayOffset) % tickDaylength) / tickHour);
		} catch(Exception e) {
			hour = 0;
		}
		byte minute = 0;
		// tickMinute is 0 for day lengths under 1440, so the division throws and the minute stays
		// 0. For example, a day length of 1000 gives 41 ticks per hour but 0 per minute.
		try {
			minute = (byte) (((tick + tickDayOffset) % tickHour) / tickMinute);
		} catch(Exception e) {
			minute = 0;
		}

		// Computed minutes of 60 or more roll into the next hour. Tick 990 with 24000 gives hour 6
		// and minute 990/16 = 61, so 7 is returned.
		if(minute >= 60) {
			hour += 1;
		}

		if(hour >= 24) {
			hour = 0;
		}
		return hour;
	}

	@Override
	public byte getMinute(long tick, long tickDaylength) {
		byte minute = 0;
		try {
			minute = (byte) (((tick + getTickOffset(tickDaylength)) % getTickHour(tickDaylength)) / getTickMinute(tickDaylength));
		} catch(Exception e) {
			minute = 0;
		}
		// This is the same overflow case as in getHour, reported as minute 0 so the pair reads
		// 7:00 in that example.
		if(minute >= 60) {
			minute = 0;
		}
		return minute;
	}

	/**
	 * Used by both long-sleep paths, the plain next-day path and the fallback branch of
	 * updateSleep.
	 */
	private void wakeAllPlayers(js world) {
		world.N = false;
		Iterator iterator = world.h.iterator();
		while(iterator.hasNext()) {
			uf entityplayer = (uf) iterator.next();
			if(entityplayer.bh()) {
				entityplayer.a(false, false, true);
			}
		}
	}

	public void updateSleep(js world) {
		// isActive returns false in this class, so here the else branch runs.
		if(isActive()) {
			int idDimension = world.t.i;
			AdvanceTimeDimension dimension = getProxyDimension(idDimension);
			if(dimension != null) {
				if(world.e()) { //all players are sleeping
					if(bLongSleepEnabled) {
						// On the first call with everyone asleep, the real day length is saved and
						// the day is shortened to tickLongSleep, but only when that does not
						// lengthen it.
						if(!dimension.bSleepActivated) {
							dimension.bSleepActivated = true;
							dimension.tickSleepDaylength = dimension.getDayLenght();
							// Be careful resetting sleep time
							if(dimension.tickSleepDaylength >= tickLongSleep) {
								setDayLength(world, tickLongSleep);
							}
							syncAllPlayers(world);
						} else if(isDayTime(world)) {
							dimension.bSleepActivated = false;
							setDayLength(world, dimension.tickSleepDaylength);
							wakeAllPlayers(world);
							world.t.resetRainAndThunder();
							syncAllPlayers(world);
						}
					} else {
						// Long sleep disabled
						AdvanceNextDay(world);
						wakeAllPlayers(world);
						world.t.resetRainAndThunder();
						syncAllPlayers(world);
					}
				} else {
					// Not all players are sleeping
					if(dimension.bSleepActivated) {
						dimension.bSleepActivated = false;
						setDayLength(world, dimension.tickSleepDaylength);
						if(world.v()) {
							wakeAllPlayers(world);
							world.t.resetRainAndThunder();
						}
						syncAllPlayers(world);
					}
				}
			}
		} else {
			if(world.e()) { //all players are sleeping
				if(world.O().b("doDaylightCycle")) {
					// Rounds up to the start of the next 24000-tick day. Time 30000 becomes 54000
					// - 6000 = 48000.
					long timeWorld = world.N().g() + 24000L;
					world.N().c(timeWorld - timeWorld % 24000L);
				}
				wakeAllPlayers(world);
				world.t.resetRainAndThunder();
			}
		}
	}

	/**
	 * Daytime runs from 05:30 inclusive up to but not including 18:30, read from world.J() under
	 * the dimension's day length.
	 */
	public boolean isDayTime(abw world) {
		byte hour = getHour(world.J(), getDayLength(world));
		byte min = getMinute(world.J(), getDayLength(world));
		boolean gtMorning = false;
		boolean ltNight = false;
		if(hour >= 5) {
			if(hour == 5) {
				if(min >= 30) {
					gtMorning = true;
				}
			} else {
				gtMorning = true;
			}
		}

		if(hour <= 18) {
			if(hour == 18) {
				if(min < 30) {
					ltNight = true;
				}
			} else {
				ltNight = true;
			}
		}

		if(gtMorning && ltNight) {
			return true;
		}
		return false;
	}

	public boolean isSleepActivated(int idDimension) {
		AdvanceTimeDimension dimension = getProxyDimension(idDimension);
		return dimension.bSleepActivated;
	}

	public boolean isSleepAddTicksEnabled() {
		return false;
	}


	@Override
	public void generateTimeCommand(String strParams) {
		Side side = FMLCommonHandler.instance().getEffectiveSide();
		if(side.equals(Side.CLIENT)) {
			// On the client the command text goes through atv.w().h. On the server it runs through
			// the server's command handler with the server as sender.
			atv.w().h.b("/time " + strParams);
		} else {
			aa cmdHandler = (aa) MinecraftServer.F().G();
			cmdHandler.a(MinecraftServer.F(), "/time " + strParams);
		}
	}

	@Override
	public void generateCalendarCommand(String strParams) {
		Side side = FMLCommonHandler.instance().getEffectiveSide();
		if(side.equals(Side.CLIENT)) {
			// The two sides use separate checks. On the server an AdvanceTimeCommandSender is the
			// sender instead of the server itself.
			atv.w().h.b("/calendar " + strParams);
		}
		if(side.equals(Side.SERVER)) {
			aa cmdHandler = (aa) MinecraftServer.F().G();
			cmdHandler.a(new AdvanceTimeCommandSender(), "/calendar " + strParams);
		}
	}

}
