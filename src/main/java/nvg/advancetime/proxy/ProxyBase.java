/*
 * Keeps this mod's time per dimension and turns raw ticks into days, hours, minutes and date
 * strings. The constructor writes defaults into the static flags. initConfig then overwrites them
 * from advancetime.cfg, which needs setConfigDirectory to have run first, and initItems reads them
 * afterwards. serverStart builds one AdvanceTimeDimension per dimension and loads the tick rate
 * and the server counter from dimension 0's save folder; serverStop writes them back and
 * serverCleanup empties the map. Every time query goes through getProxyDimension and falls back to
 * fixed values when no record exists. updateSleep handles everyone sleeping, either by rounding to
 * the next day or by shortening the day until morning.
 */
package nvg.advancetime.proxy;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.common.registry.LanguageRegistry;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandHandler;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatMessageComponent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.Configuration;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.Property;

import nvg.advancetime.IAdvanceTime;
import nvg.advancetime.common.time.AdvanceTimeCalendar;
import nvg.advancetime.common.time.AdvanceTimeDimension;
import nvg.advancetime.item.ItemCalendar;
import nvg.advancetime.item.ItemClock;
import nvg.advancetime.server.command.CommandSenderAT;
import nvg.advancetime.server.player.AdvanceTimePlayerTracker;

public class ProxyBase implements IAdvanceTime {

/**
 * Set only by initItems when items are enabled; they stay null otherwise.
 */
private static ItemClock itemClock;
private static ItemCalendar itemCalendar;

/**
 * Static, so every proxy instance shares them; the constructor writes their defaults and
 * initConfig replaces them with values from the config file.
 */
public static int idClock;
public static int idCalendar;
public static boolean bEnableItems;
public static boolean bOneDimension;
public static boolean bLongSleepEnabled;
public static long tickLongSleep;
public static boolean bLoginGamplayMessage;
public static boolean bLoginPassageMessage;
public static boolean bLoginDateMessage;
public static boolean bMidnightDateMessage;

protected File dirConfig = null;
/**
 * Loaded from and saved to dimension 0's advancetime.server; setTicksPerSecond keeps it at least
 * 1.
 */
protected int tickSecond = 20;
/**
 * A single counter for all dimensions, advanced by incrementServerTime and persisted next to
 * tickSecond.
 */
protected long tickServer;

/**
 * One record per dimension id for each side; getProxyDimension picks the map by effective side, so
 * client and server lookups never read each other's entries.
 */
protected Map<Integer, AdvanceTimeDimension> clientDimensionTime = new HashMap<Integer, AdvanceTimeDimension>();
protected Map<Integer, AdvanceTimeDimension> serverDimensionTime = new HashMap<Integer, AdvanceTimeDimension>();
public AdvanceTimePlayerTracker PlayerManager = new AdvanceTimePlayerTracker(this);

/**
 * Resets the static defaults whenever a proxy is built, so it must run before initConfig or the
 * loaded values would be overwritten.
 */
public ProxyBase()
{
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

/**
 * The base proxy always reports inactive and ignores setActive, which sends updateSleep down its
 * plain path.
 */
public boolean isActive()
{
return false;
}

public boolean setActive(boolean bSet)
{
return false;
}

public void setConfigDirectory(File directory)
{
// initConfig reads dirConfig, so this must be called before it.
dirConfig = new File(directory, "AdvanceTime");
}

public void initConfig()
{
File fileCore = new File(dirConfig, "advancetime.cfg");
Configuration config = new Configuration(fileCore);
// Each get adds the current default to the file when the key is missing, and getBoolean/getInt
// fall back to that default; the final save writes any added keys back.
config.load();
Property propEntry;

propEntry = config.get("Feature", "Enable_Items", bEnableItems);
bEnableItems = propEntry.getBoolean(bEnableItems);

propEntry = config.get("Feature", "Use_Only_Overworld_Time", bOneDimension, "Not Implemented");
bOneDimension = propEntry.getBoolean(bOneDimension);

propEntry = config.get("Feature", "Long_Sleep_Enabled", bLongSleepEnabled);
bLongSleepEnabled = propEntry.getBoolean(bLongSleepEnabled);

// Stored as an int, so the sleep length is cast down when it is written and widened when it is
// read.
propEntry = config.get("Feature", "Long_Sleep_Tick", (int)tickLongSleep);
tickLongSleep = propEntry.getInt((int)tickLongSleep);

propEntry = config.get("Feature", "Message_Login_Gamplay", bLoginGamplayMessage);
bLoginGamplayMessage = propEntry.getBoolean(bLoginGamplayMessage);

propEntry = config.get("Feature", "Message_Login_Passage", bLoginPassageMessage);
bLoginPassageMessage = propEntry.getBoolean(bLoginPassageMessage);

propEntry = config.get("Feature", "Message_Login_Date", bLoginDateMessage);
bLoginDateMessage = propEntry.getBoolean(bLoginDateMessage);

propEntry = config.get("Feature", "Message_Midnight_Date", bMidnightDateMessage);
bMidnightDateMessage = propEntry.getBoolean(bMidnightDateMessage);

propEntry = config.get("Items", "idDigitalClock", idClock);
idClock = propEntry.getInt(idClock);

propEntry = config.get("Items", "idCalendar", idCalendar);
idCalendar = propEntry.getInt(idCalendar);

config.save();
}

public void initItems()
{
if(bEnableItems == true)
{
itemClock = new ItemClock(idClock);
LanguageRegistry.addName(itemClock, "Digital Clock");

itemCalendar = new ItemCalendar(idCalendar);
LanguageRegistry.addName(itemCalendar, "Calendar");

ItemStack stackIron = new ItemStack(Item.field_77703_o);
ItemStack stackRed = new ItemStack(Item.field_77767_aC);
ItemStack stackGlow = new ItemStack(Item.field_77751_aT);
ItemStack stackBook = new ItemStack(Item.field_77760_aL);
ItemStack stackCalendar = new ItemStack(itemCalendar);
ItemStack stackDigital = new ItemStack(itemClock);

// The calendar recipe is stackIron above stackBook in one column; the clock recipe has stackIron
// rows around stackGlow, stackRed, stackGlow.
GameRegistry.addRecipe(stackCalendar, new Object[]{"x ", "y ", 'x', stackIron, 'y', stackBook});
GameRegistry.addRecipe(stackDigital, new Object[]{"xxx", "yzy", "xxx", 'x', stackIron, 'y', stackGlow, 'z', stackRed});
}
}

public void serverStart()
{
MinecraftServer server = MinecraftServer.func_71276_C();
Integer[] dimensionIds = DimensionManager.getIDs();

// Every dimension gets a fresh record before its settings load, replacing any earlier record for
// that id.
for(int idDimension : dimensionIds)
{
WorldServer wsWorld = server.func_71218_a(idDimension);
serverDimensionTime.put(idDimension, new AdvanceTimeDimension(idDimension));
File dirWorld = wsWorld.getChunkSaveLocation();

// Values shared by all dimensions live only in dimension 0's save folder: the player map and the
// advancetime.server file.
if(idDimension == 0)
{
try {
PlayerManager.loadPlayerMap(dirWorld);
} catch (IOException e) {
e.printStackTrace();
}

File fileCore = new File(dirWorld, "advancetime.server");
Configuration configCore = new Configuration(fileCore);
configCore.load();
Property property = null;

property = configCore.get("AdvanceTime", "TicksPerSecond", "20");
// A stored value that does not parse, such as "abc", falls back to 20.
try {
tickSecond = Integer.parseInt(property.getString());
}catch(Exception e) {
tickSecond = 20;
}

property = configCore.get("AdvanceTime", "TickServer", "0");
try {
tickServer = Long.parseLong(property.getString());
}catch(Exception e) {
tickServer = 0;
}
// Writes back the defaults that were created for missing keys.
configCore.save();
}

serverDimensionTime.get(idDimension).loadSettings(dirWorld);
}
}

/**
 * Mirrors serverStart, and depends on it having created a record for every id, because each get is
 * dereferenced directly.
 */
public void serverStop()
{
MinecraftServer server = MinecraftServer.func_71276_C();
Integer[] dimensionIds = DimensionManager.getIDs();

for(int idDimension : dimensionIds)
{
WorldServer wsWorld = server.func_71218_a(idDimension);
File dirWorld = wsWorld.getChunkSaveLocation();

if(idDimension == 0)
{
File fileCore = new File(dirWorld, "advancetime.server");
Configuration configCore = new Configuration(fileCore);
Property propData = configCore.get("AdvanceTime", "TicksPerSecond", tickSecond, "");
propData.set(Long.toString(tickSecond));
propData = configCore.get("AdvanceTime", "TickServer", tickServer, "");
propData.set(Long.toString(tickServer));
configCore.save();
}

serverDimensionTime.get(idDimension).saveSettings(dirWorld);
}
}

/**
 * Afterwards server lookups return null, so time queries fall back to their defaults.
 */
public void serverCleanup()
{
serverDimensionTime.clear();
}

public void eventWorldLoad(World world)
{
}

public void eventWorldUnload(World world)
{
}

public void eventWorldSave(World world)
{
}

public long AdvanceNextDay(World world)
{
// Adds the ticks left in the current day; for example, a length of 24000 at day tick 18000 adds
// 6000. It returns addWorldTick's result, which is -1 for an unknown dimension.
long dayDiff = getDayLength(world) - getDayTime(world);
return addWorldTick(world, dayDiff);
}

public int setTicksPerSecond(int ticks)
{
// Non-positive rates clamp to 1, so both 0 and -5 give 1.
if(ticks <= 0)
{
tickSecond = 1;
}else{
tickSecond = ticks;
}
return tickSecond;
}

public int getTicksPerSecond()
{
return tickSecond;
}

public long getDayLength(World world)
{
AdvanceTimeDimension dimension = getProxyDimension(world.field_73011_w.field_76574_g);

if(dimension != null)
{
return dimension.getDayLenght();
}
// An unknown dimension reports a 24000-tick day.
return 24000L;
}

public long setDayLength(World world, long ticks)
{
// Rebuilds the world tick so that day, hour and minute survive the change. Example: length 24000
// at tick 30000 gives offset 6000, day 1, 12:00. Switching to 12000 gives 12000*1 + 500*12 + 8*0 -
// 3000 = 15000, which reads back as day 1, 12:00. Minutes can drift because getTickMinute
// truncates.
AdvanceTimeDimension dimension = getProxyDimension(world.field_73011_w.field_76574_g);

if(dimension != null)
{
long oldDayLength = dimension.getDayLenght();
long oldWorldTick = dimension.getWorldTick();
long days = getDays(oldWorldTick, oldDayLength);
byte hour = getHour(oldWorldTick, oldDayLength);
byte minute = getMinute(oldWorldTick, oldDayLength);

// Keep the same day, hour and minute under the new day length
long newDaylength = dimension.setDayLength(ticks);
long newWorldTick = newDaylength * days + getTickHour(newDaylength) * (hour) + getTickMinute(newDaylength) * (minute) - getTickOffset(newDaylength);
world.func_72877_b(dimension.setWorldTick(newWorldTick));
return newDaylength;
}
// For an unknown dimension nothing changes and 24000 is returned.
return 24000L;
}

public long addWorldTick(World world, long ticks)
{
// -1 marks an unknown dimension; in that case nothing is handed to the world.
long tickReturn = -1L;
AdvanceTimeDimension dimension = getProxyDimension(world.field_73011_w.field_76574_g);

if(dimension != null)
{
// Comparing day numbers before and after the change detects a midnight crossing. At length 24000,
// tick 17000 plus 2000 moves (tick+6000)/24000 from 0 to 1, so each player gets the date message.
long oldDay = getDays(dimension.getWorldTick(), dimension.getDayLenght());
tickReturn = dimension.setWorldTick(dimension.getWorldTick() + ticks);
long newDay = getDays(dimension.getWorldTick(), dimension.getDayLenght());

if(bMidnightDateMessage == true)
{
if(newDay != oldDay)
{
// Messages go out only when the world's field_72995_K flag is clear.
if(!world.field_72995_K)
{
Iterator iter = world.field_73010_i.iterator();

while(iter.hasNext())
{
EntityPlayer player = (EntityPlayer)iter.next();
sendCurrentDateMessage(player);
}
}
}
}
}

if(tickReturn != -1)
{
// Hands the dimension's day tick to the world and the shared server counter to the world's info
// object, so both follow the tracked time.
world.func_72877_b(getDayTime(world));
world.func_72912_H().func_82572_b(getServerTime(world));
}
return tickReturn;
}

public long getDayTime(World world)
{
AdvanceTimeDimension dimension = getProxyDimension(world.field_73011_w.field_76574_g);
if(dimension != null)
{
return dimension.getDayTick();
}
// -1 signals that no record exists for the dimension.
return -1;
}

public long setWorldTime(World world, long tick)
{
AdvanceTimeDimension dimension = getProxyDimension(world.field_73011_w.field_76574_g);
if(dimension != null)
{
long result = dimension.setWorldTick(tick);
world.func_72877_b(dimension.getDayTick());
return result;
}else{
// Without a record, the tick goes straight to the world and the world's own reading is returned.
world.func_72877_b(tick);
return world.func_72820_D();
}
}

public long getWorldTime(World world)
{
AdvanceTimeDimension dimension = getProxyDimension(world.field_73011_w.field_76574_g);
if(dimension != null)
{
return dimension.getWorldTick();
}
return -1;
}

public AdvanceTimeDimension getProxyDimension(int idDimension)
{
// Because the effective side picks the map, a single proxy on an integrated server answers client
// and server calls from separate records.
Side side = FMLCommonHandler.instance().getEffectiveSide();
AdvanceTimeDimension dimension = null;

if(side.equals(Side.CLIENT))
{
dimension = clientDimensionTime.get(idDimension);
}else{
dimension = serverDimensionTime.get(idDimension);
}
return dimension;
}

public long getServerTime(World world)
{
// The world argument is ignored; all dimensions share one counter.
return tickServer;
}

public long setServerTime(long ticks)
{
tickServer = ticks;
return ticks;
}

public long incrementServerTime(long ticks)
{
tickServer += ticks;
PlayerManager.tickPlaytime(ticks);
return tickServer;
}

public void syncPlayerLogin(EntityPlayer player)
{

}

public void syncAllPlayers(WorldServer wsWorld)
{

}

public void syncPlayer(EntityPlayer player)
{

}

public void syncPlayerCalendar(EntityPlayer player)
{
}

public void sendCurrentDateMessage(EntityPlayer player)
{
// An unknown dimension gives an empty date after the prefix.
String strMessage = String.format("§7Current date: §f%s", this.strWorldDate(player.field_70170_p));

ChatMessageComponent message = new ChatMessageComponent();
message.func_111080_a(strMessage, new Object[0]);
player.func_70006_a(message);
}

public String strWorldDate(World world)
{
AdvanceTimeDimension dimension = getProxyDimension(world.field_73011_w.field_76574_g);
if(dimension != null)
{
AdvanceTimeCalendar calendar = dimension.getCalendar();
long tickWorld = dimension.getWorldTick();
long tickLength = dimension.getDayLenght();
// Days are counted with the six-hour offset. With a 365-day year and a 7-day week, day 400 gives
// yearStart+1, day 35 of that year, and weekday index 400%7 = 1. The weekday index runs on across
// year boundaries.
int days = (int)getDays(tickWorld, tickLength);

int year = calendar.getYearStart() + (days / calendar.getDaysInYear());
int daywithinyear = (days % calendar.getDaysInYear());
int idMonth = calendar.getMonthFromDayInYear(daywithinyear);
int idDay = days % calendar.getDaysInWeek();
int day = calendar.getMonthDayFromDayInYear(days % calendar.getDaysInYear());

return String.format("%s, %s %d, %d", calendar.getDay(idDay), calendar.getMonth(idMonth), day, year);
}
return "";
}

public String strWorldTime(World world)
{
long tickDay = getDayTime(world);
long tickLength = getDayLength(world);

byte hour = getHour(tickDay, tickLength);
byte minute = getMinute(tickDay, tickLength);

// The hour is unpadded and the minute is padded to two digits, so 6 and 5 give "6:05".
return String.format("%s:%s", Byte.toString(hour), String.format("%02d", minute));
}

public long getTickYear(long tickDaylength)
{
// Always 365 days, whatever the calendar's days-in-year.
return tickDaylength * 365;
}

public long getTickDay(long tickDaylength)
{
return tickDaylength;
}

public long getTickHour(long tickDaylength)
{
return tickDaylength / 24;
}

public long getTickMinute(long tickDaylength)
{
// Integer division truncates. A 24000-tick day gives 1000-tick hours and 16-tick minutes, so 60*16
// = 960 and the last 40 ticks of each hour read as minutes 60 to 62; getHour and getMinute handle
// this. Day lengths under 1440 give 0 here.
return (tickDaylength / 24) / 60;
}

// Tick zero is six hours after midnight
public long getTickOffset(long tickDaylength)
{
return (tickDaylength / 24) * 6;
}

public long getDays(long tick, long tickDaylength)
{
try{
// A zero day length throws ArithmeticException, which is caught to return 0. At length 24000, tick
// 18000 gives (18000+6000)/24000 = 1, so day 1 starts at tick 18000.
return (tick + getTickOffset(tickDaylength)) / tickDaylength;
}catch(Exception e){
return 0;
}
}

public long getDayInYear(long tick, long tickDaylength)
{
try{
// Position within the fixed 365-day year from getTickYear, using the same offset.
return ((tick + getTickOffset(tickDaylength)) % getTickYear(tickDaylength)) / tickDaylength;
}catch(Exception e){
return 0;
}
}

public byte getHour(long tick, long tickDaylength)
{
long tickHour = getTickHour(tickDaylength);
long tickMinute = getTickMinute(tickDaylength);
long tickDayOffset = getTickOffset(tickDaylength);
byte hour = 0;

// A day length under 24 makes tickHour zero; the division then throws and the catch reports hour
// 0.
try{
hour = (byte)(((tick + tickDayOffset) % tickDaylength) / tickHour);
}catch(Exception e){
hour = 0;
}

byte minute = 0;
try{
minute = (byte)(((tick + tickDayOffset) % tickHour) / tickMinute);
}catch(Exception e){
minute = 0;
}

// Truncated minute ticks can yield minute 60 or more, which rolls into the next hour. At length
// 24000, an in-hour remainder of 970 gives 970/16 = 60, so the hour goes up by one while getMinute
// returns 0 for the same tick.
if(minute >= 60)
{
hour += 1;
}

// Hour 23 rolled over this way wraps to 0.
if(hour >= 24)
{
hour = 0;
}
return hour;
}

public byte getMinute(long tick, long tickDaylength)
{
byte minute = 0;

try{
minute = (byte)(((tick + getTickOffset(tickDaylength)) % getTickHour(tickDaylength)) / getTickMinute(tickDaylength));
}catch(Exception e){
minute = 0;
}

// Matches getHour, so an over-range minute reads as minute 0 of the following hour.
if(minute >= 60)
{
minute = 0;
}
return minute;
}

private void wakeAllPlayers(WorldServer world)
{
world.field_73068_P = false;
Iterator iterator = world.field_73010_i.iterator();
EntityPlayer entityplayer;

while (iterator.hasNext())
{
entityplayer = (EntityPlayer)iterator.next();

if (entityplayer.func_70608_bn())
{
entityplayer.func_70999_a(false, false, true);
}
}
}

public void updateSleep(WorldServer world)
{
// Inactive path: when func_73056_e() holds and doDaylightCycle is on, the info time is rounded up
// to the next multiple of 24000. For example, 30500 + 24000 = 54500, minus 54500 % 24000 = 6500,
// gives 48000.
if(this.isActive() == false)
{
if(world.func_73056_e())
{
if(world.func_82736_K().func_82766_b("doDaylightCycle"))
{
long timeWorld = world.func_72912_H().func_76073_f() + 24000L;
world.func_72912_H().func_76068_b(timeWorld - timeWorld % 24000L);
}
wakeAllPlayers(world);
world.field_73011_w.resetRainAndThunder();
}

}else{

int idDimension = world.field_73011_w.field_76574_g;
AdvanceTimeDimension dimension = getProxyDimension(idDimension);
if(dimension != null)
{
if(world.func_73056_e())
{
if(bLongSleepEnabled == true)
{

// On the first tick of the condition, the current length is saved before shortening, so the later
// restore gets the original; lengths already below tickLongSleep are left unchanged.
if(dimension.bSleepActivated == false)
{
// Shorten the day while everyone sleeps, remembering the old length
dimension.bSleepActivated = true;
dimension.tickSleepDaylength = dimension.getDayLenght();

if(dimension.tickSleepDaylength >= tickLongSleep)
{
setDayLength(world, tickLongSleep);
}
syncAllPlayers(world);
}else{

// On later ticks, once isDayTime reports daytime, the saved length is restored and sleepers are
// woken.
if(isDayTime(world) == true)
{
dimension.bSleepActivated = false;
setDayLength(world, dimension.tickSleepDaylength);

wakeAllPlayers(world);
world.field_73011_w.resetRainAndThunder();
syncAllPlayers(world);
}
}

}else{
// With long sleep disabled, time jumps straight to the next day boundary.
AdvanceNextDay(world);
wakeAllPlayers(world);
world.field_73011_w.resetRainAndThunder();
syncAllPlayers(world);
}

}else{

// When the condition ends while the shortened day is active, the length is restored; players are
// woken only if func_72935_r() is true.
if(dimension.bSleepActivated == true)
{
dimension.bSleepActivated = false;
setDayLength(world, dimension.tickSleepDaylength);

if(world.func_72935_r() == true)
{
wakeAllPlayers(world);
world.field_73011_w.resetRainAndThunder();
}
syncAllPlayers(world);
}
}
}
}
}

public boolean isDayTime(World world)
{
// Returns true from 5:30 through 18:29, so 5:29 and 18:30 both give false. It reads the world's
// own tick via func_72820_D together with this dimension's day length.
byte hour = getHour(world.func_72820_D(), getDayLength(world));
byte min = getMinute(world.func_72820_D(), getDayLength(world));

boolean gtMorning = false;
boolean ltNight = false;

if(hour >= 5)
{
if(hour == 5)
{
if(min >= 30)
{
gtMorning = true;
}
}else{
gtMorning = true;
}
}

if(hour <= 18)
{
if(hour == 18)
{
if(min < 30)
{
ltNight = true;
}
}else{
ltNight = true;
}
}

if(gtMorning == true && ltNight == true) return true;
return false;
}

public boolean isSleepActivated(int idDimension)
{
AdvanceTimeDimension dimension = getProxyDimension(idDimension);
return dimension.bSleepActivated;
}

public boolean isSleepAddTicksEnabled()
{
// The base proxy always returns false.
return false;
}

public void generateTimeCommand(String strParams)
{
Side side = FMLCommonHandler.instance().getEffectiveSide();
if(side.equals(Side.CLIENT))
{
// On the client, the text goes to the client-side player via func_71165_d; on the server, the
// server's command handler runs it with the server as sender.
Minecraft.func_71410_x().field_71439_g.func_71165_d("/time " + strParams);
}else{
CommandHandler cmdHandler = (CommandHandler)MinecraftServer.func_71276_C().func_71187_D();
cmdHandler.func_71556_a(MinecraftServer.func_71276_C(), "/time " + strParams);
}

}

public void generateCalendarCommand(String strParams)
{
Side side = FMLCommonHandler.instance().getEffectiveSide();
if(side.equals(Side.CLIENT))
{
Minecraft.func_71410_x().field_71439_g.func_71165_d("/calendar " + strParams);
}

if(side.equals(Side.SERVER))
{
CommandHandler cmdHandler = (CommandHandler)MinecraftServer.func_71276_C().func_71187_D();
// Unlike generateTimeCommand, the server side runs this with a new CommandSenderAT as sender.
cmdHandler.func_71556_a(new CommandSenderAT(), "/calendar " + strParams);
}
}

}
