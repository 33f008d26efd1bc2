/*
 * Implements the "time" command. It reads keyword arguments into flags and values, resolves the
 * target dimension and world, and then reads or changes time through
 * AdvanceTimeMod.instance.proxy. Keywords may come in any order. set, add, dimension and usually
 * daylength consume the next argument as their value. Each parse or lookup failure throws
 * WrongUsageException, which the outer catch turns into the help text. After a change the command
 * calls syncAllPlayers, tells the other players in that world and sends the sender a detailed
 * reply.
 */
package nvg.advancetime.server.command;

import cpw.mods.fml.common.FMLLog;

import java.util.List;
import java.util.logging.Level;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatMessageComponent;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;

import nvg.advancetime.common.AdvanceTimeMod;

@SuppressWarnings("unchecked")
public class CommandTimeA extends CommandBase
{
	@Override
	public String func_71517_b()
	{
		return "time";
	}

	/**
	 * Permission level reported to the command framework for this command.
	 */
	public int func_82362_a()
	{
		return 2;
	}

	@Override
	public String func_71518_a(ICommandSender iSender)
	{
		return "/time help";
	}

	/**
	 * bConsole picks plain text for the server console and §-colour-coded lines for players. Each
	 * version is one chat message whose lines are separated by newlines.
	 */
	private void sendHelp(ICommandSender iSender, boolean bConsole)
	{
		ChatMessageComponent chat = new ChatMessageComponent();
		if (bConsole)
		{
			chat.func_111080_a("Time Command Usage:\n",new Object[0]);
			chat.func_111080_a("[get, set] [value, morning, day, noon, evening, night, midnight]\n",new Object[0]);
			chat.func_111080_a("  get or set the current time; [value] is in ticks\n",new Object[0]);
			chat.func_111080_a("[get, set] daylength [value]\n",new Object[0]);
			chat.func_111080_a("  get or set the day length; [value] is in ticks; 20 ticks/second\n",new Object[0]);
			chat.func_111080_a("Optional: append 'dimension [world id]' to any time command\n",new Object[0]);
			iSender.func_70006_a(chat);
		}
		else
		{
			chat.func_111080_a("§aTime Command Usage:\n",new Object[0]);
			chat.func_111080_a("§f/time §7|§f /time get §7|§f /time get daylength\n",new Object[0]);
			chat.func_111080_a("  §7get the current time or day length\n",new Object[0]);
			chat.func_111080_a("§f/time set §7[§3value, morning, day, noon, evening, night, midnight§7]\n",new Object[0]);
			chat.func_111080_a("  §7set the current time; [value] is in ticks\n",new Object[0]);
			chat.func_111080_a("§f/time set daylength §7[§3value§7]\n",new Object[0]);
			chat.func_111080_a("  §7set the day length; [value] is in ticks; 20 ticks/second\n",new Object[0]);
			chat.func_111080_a("§eOptional: §7add '§fdimension §7[§3world id§7]' to any time command\n",new Object[0]);
			iSender.func_70006_a(chat);
		}
	}

	@Override
	public List func_71516_a(ICommandSender iSender, String[] strArray)
	{
		// Tab completion offers set or add for the first argument, and day or night for the second
		// only after set. Every other position gets null.
		return strArray.length == 1 ? this.func_71530_a(strArray, new String[] {"set","add"}) : strArray.length == 2 && strArray[0].equals("set") ? this.func_71530_a(strArray, new String[] {"day", "night"}) : null;
	}

	/**
	 * Keywords are matched case-insensitively through toUpperCase and valueOf. HIDE, STOP and
	 * START are recognised but always rejected.
	 */
	enum eParameter {HIDE,HELP,STOP,START,GET,SET,ADD,DAYLENGTH,DIMENSION}

	/**
	 * Named targets for set. Any other set value, numbers included, falls back to VALUE.
	 */
	enum ePeriod {DAY,MORNING,NOON,EVENING,NIGHT,MIDNIGHT,VALUE}

	@Override
	public void func_71515_b(ICommandSender iSender, String[] strParameters)
	{
		MinecraftServer msServer = MinecraftServer.func_71276_C();
		String strPlayer = iSender.func_70005_c_();
		// The console is recognised only by the sender name "Server". It must name a dimension and
		// gets the plain help text.
		boolean bServer = strPlayer.equals("Server");
		WorldServer wsWorld = null;
		int idDimension = 0;
		String strDimensionName = "";

		boolean bHelp = false;
		boolean bGet  = false;
		boolean bSet  = false;
		boolean bAdd  = false;
		boolean bDaylength  = false;
		boolean bDimension  = false;

		String setValue = "";
		String addValue = "";
		String lenValue = "";
		String dimValue = "";

		try
		{
			for (int index=0; index<strParameters.length; ++index)
			{
				eParameter par;
				try
				{
					// Any word that is not a keyword, including a bare number such as "/time 100",
					// is a usage error.
					par = eParameter.valueOf(strParameters[index].toUpperCase());
				}
				catch (IllegalArgumentException exceptionArgument)
				{
					throw new WrongUsageException("advancetime.usage");
				}
				switch (par)
				{
				case HIDE:
					throw new WrongUsageException("advancetime.usage");
				case HELP:
					bHelp = true;
					continue;
				case STOP:
					throw new WrongUsageException("advancetime.usage");
				case START:
					throw new WrongUsageException("advancetime.usage");
				case GET:
					// get and set exclude each other and are rejected after add. add itself only
					// rejects a repeat, so "set noon add 100" is accepted but "add 100 set noon"
					// is not.
					if (!bGet && !bSet && !bAdd)
					{
						bGet = true;
						continue;
					}
					throw new WrongUsageException("advancetime.usage");
				case SET:
					if (bSet || bGet || bAdd)
					{
						throw new WrongUsageException("advancetime.usage");
					}
					else
					{
						try
						{
							// A missing value after set raises ArrayIndexOutOfBoundsException,
							// which becomes a usage error.
							setValue = strParameters[++index];
							// "set daylength" is handled by the DAYLENGTH parameter on the next pass
							if (setValue.equalsIgnoreCase(eParameter.DAYLENGTH.name())) --index;
						}
						catch (ArrayIndexOutOfBoundsException exceptionIndexRange)
						{
							FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid set parameter", new Object[] {strPlayer});
							throw new WrongUsageException("advancetime.usage");
						}
					}
					// Trace of "set daylength 24000": set reads "daylength" and steps the index
					// back. The loop's ++index lands on daylength again, and the DAYLENGTH case
					// then reads "24000" into lenValue.
					bSet = true;
					continue;
				case ADD:
					if (bAdd)
					{
						throw new WrongUsageException("advancetime.usage");
					}
					else
					{
						try
						{
							addValue = strParameters[++index];
						}
						catch (ArrayIndexOutOfBoundsException exceptionIndexRange)
						{
							FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid add parameter", new Object[] {strPlayer});
							throw new WrongUsageException("advancetime.usage");
						}
					}
					bAdd = true;
					continue;
				case DAYLENGTH:
					if (bDaylength || bAdd)
					{
						throw new WrongUsageException("advancetime.usage");
					}
					else
					{
						// After get, daylength takes no value. Otherwise the next argument is kept
						// as the new length and parsed later.
						if (!bGet)
						{
							try
							{
								lenValue = strParameters[++index];
							}
							catch (ArrayIndexOutOfBoundsException exceptionIndexRange)
							{
								FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid daylenght parameter", new Object[] {strPlayer});
								throw new WrongUsageException("advancetime.usage");
							}
						}
					}
					bDaylength = true;
					continue;
				case DIMENSION:
					if (bDimension)
					{
						throw new WrongUsageException("advancetime.usage");
					}
					else
					{
						try
						{
							dimValue = strParameters[++index];
						}
						catch (ArrayIndexOutOfBoundsException exceptionIndexRange)
						{
							FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid dimension parameter", new Object[] {strPlayer});
							throw new WrongUsageException("advancetime.usage");
						}
					}
					bDimension = true;
					continue;
				}
			}

			// help outranks every other keyword and is answered before any dimension lookup.
			if (bHelp)
			{
				sendHelp( iSender, bServer );
				return;
			}

			try
			{
				if (bServer)
				{
					// The console has no player whose dimension could be used. A missing or
					// non-numeric id is caught below and becomes a usage error.
					if (!bDimension) throw new Exception("Dedicated server command must contain dimension id");
					idDimension = Integer.parseInt( dimValue, 10);
				}
				else
				{
					if (bDimension)
					{
						idDimension = Integer.parseInt( dimValue, 10);
					}
					else
					{
						// Looks up the sender by name in the server's player list and uses that
						// player's current dimension. Any exception from the lookup is caught
						// below as an invalid id.
						idDimension = MinecraftServer.func_71276_C().func_71203_ab().func_72361_f(strPlayer).field_71093_bK;
					}
				}
			}
			catch (Exception exception)
			{
				FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid dimension id value", new Object[] {strPlayer});
				throw new WrongUsageException("advancetime.usage");
			}

			try
			{
				// An id with no loaded server world gives null and is treated as an error, so the
				// branches below always have a world.
				wsWorld = msServer.func_71218_a(idDimension);
				if (wsWorld==null) throw new Exception("Invalid dimension id");
				strDimensionName = DimensionManager.getProvider(idDimension).func_80007_l();
			}
			catch (Exception exception)
			{
				FMLLog.log("AdvanceTime Command", Level.WARNING, exception, "<%s> %s", new Object[] {strPlayer,exception.getMessage()} );
				throw new WrongUsageException("advancetime.usage");
			}

			if (bGet && bDaylength)
			{
				long DaylenghtTick = AdvanceTimeMod.instance.proxy.getDayLength(wsWorld);
				// Divides by 1200 ticks per minute (20 ticks per second × 60). For example, 24000
				// ticks is reported as 20.00 minutes.
				String message = String.format("<%s> Day length %.2f minutes ( ID %d '%s' : %d ticks)",strPlayer,(float)DaylenghtTick/(float)1200,idDimension,strDimensionName,DaylenghtTick);
				FMLLog.log("AdvanceTime Command", Level.INFO, message, new Object[] {});

				ChatMessageComponent chat = new ChatMessageComponent();
				message = String.format("§7Day length: §f%.2f minutes  §8( §7ID %d '%s' : %d ticks §8)",(float)DaylenghtTick/(float)1200,idDimension,strDimensionName,DaylenghtTick);
				chat.func_111080_a(message,new Object[0]);
				iSender.func_70006_a(chat);
			}
			else if (bGet || !(bSet || bAdd || bDaylength))
			{
				long tickWorld = AdvanceTimeMod.instance.proxy.getWorldTime(wsWorld);
				String strTime = AdvanceTimeMod.instance.proxy.strWorldTime(wsWorld);
				String message = String.format("<%s> Current time: %s ( ID %d '%s' : tick %d )",strPlayer, strTime, idDimension, strDimensionName, tickWorld);
				FMLLog.log("AdvanceTime Command", Level.INFO, message, new Object[] {});

				ChatMessageComponent chat = new ChatMessageComponent();
				chat.func_111080_a(String.format("§7Current time: §f%s  §8( §7ID %d '%s' : tick %d§8 )", strTime, idDimension, strDimensionName, tickWorld),new Object[0]);
				iSender.func_70006_a(chat);
			}
			// Checked before plain set, so in "set daylength N" the leftover setValue "daylength"
			// is never parsed as a time.
			if (bSet && bDaylength)
			{
				long DaylenghtTick = 0;
				try
				{
					DaylenghtTick = Long.parseLong( lenValue, 10);
				}
				catch (RuntimeException RuntimeException)
				{
					FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid day length value", new Object[] {strPlayer});
					throw new WrongUsageException("advancetime.usage");
				}
				// Zero and negative lengths are rejected before the proxy is called.
				if (DaylenghtTick<=0)
				{
					FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid day length value", new Object[] {strPlayer});
					throw new WrongUsageException("advancetime.usage");
				}

				// The messages below report the value that setDayLength returns, not the parsed
				// input.
				long tickDaylength = AdvanceTimeMod.instance.proxy.setDayLength(wsWorld, DaylenghtTick);
				AdvanceTimeMod.instance.proxy.syncAllPlayers(wsWorld);
				String message = String.format("<%s> Time changed: day length %.2f minutes ( ID: %d '%s' : tick %d )",strPlayer, (float)tickDaylength/(float)1200,idDimension,strDimensionName, tickDaylength);
				FMLLog.log("AdvanceTime Command", Level.INFO, message, new Object[] {});

				ChatMessageComponent chat = new ChatMessageComponent();
				chat.func_111080_a(String.format("§7Time change: §fDay length %.2f minutes",(float)tickDaylength/(float)1200),new Object[0]);
				// Every other player in the same world gets the short notice. The sender is
				// skipped by name and gets the detailed reply instead.
				for (int index=0; index<wsWorld.field_73010_i.size(); ++index)
				{
					EntityPlayerMP player = (EntityPlayerMP)wsWorld.field_73010_i.get(index);
					if (!iSender.func_70005_c_().equals(player.func_70023_ak()))
					{
						player.func_70006_a(chat);
					}
				}

				chat = new ChatMessageComponent();
				chat.func_111079_a(String.format("§7Time change: §fDay length %.2f minutes §8( §7ID: %d : tick %d §8)",(float)tickDaylength/(float)1200,idDimension,tickDaylength));
				iSender.func_70006_a(chat);
				chat = new ChatMessageComponent();
				chat.func_111079_a("§7Time change: §fSuccessful");
				iSender.func_70006_a(chat);
			}
			else if (bSet)
			{
				long setTick = 0;
				// Named periods are fractions of the current day length. With 48000 ticks, NOON is
				// 12000, EVENING 24000, NIGHT 27000, MIDNIGHT 36000 and MORNING 45000.
				long daylength = AdvanceTimeMod.instance.proxy.getDayLength(wsWorld);
				ePeriod period;
				try
				{
					period = ePeriod.valueOf(setValue.toUpperCase());
				}
				catch (IllegalArgumentException exceptionArgument)
				{
					period = ePeriod.VALUE;
				}
				// Offsets scale with day length; for 24000 ticks: DAY 0, MORNING 22500, NOON 6000,
				// EVENING 12000, NIGHT 13500, MIDNIGHT 18000.
				switch (period)
				{
				case DAY:
					setTick = 0;
					break;
				case MORNING:
					// 1/16 day before the next day starts.
					setTick = daylength - (daylength/16);
					break;
				case NOON:
					setTick = daylength/4;
					break;
				case EVENING:
					setTick = daylength/2;
					break;
				case NIGHT:
					setTick = (daylength/2) + (daylength/16);
					break;
				case MIDNIGHT:
					setTick = (daylength/2) + (daylength/4);
					break;
				case VALUE:
					try
					{
						// A numeric value is used as given as the target tick; it is not reduced
						// by the day length here.
						setTick = Long.parseLong( setValue, 10);
					}
					catch (RuntimeException RuntimeException)
					{
						FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid set time value", new Object[] {strPlayer});
						throw new WrongUsageException("advancetime.usage");
					}
					break;
				}

				// Time only moves forward. With a 24000-tick day at day time 20000, "set noon"
				// (6000) is earlier, so the world moves to the next day and then adds 6000. At day
				// time 5000, "set evening" (12000) adds the difference of 7000.
				if (setTick < AdvanceTimeMod.instance.proxy.getDayTime(wsWorld))
				{
					AdvanceTimeMod.instance.proxy.AdvanceNextDay(wsWorld);
					AdvanceTimeMod.instance.proxy.addWorldTick(wsWorld, setTick);
				}
				else
				{
					long diff = setTick - AdvanceTimeMod.instance.proxy.getDayTime(wsWorld);
					AdvanceTimeMod.instance.proxy.addWorldTick(wsWorld, diff);
				}
				// Clients are resynchronised after the proxy has changed the time.
				AdvanceTimeMod.instance.proxy.syncAllPlayers(wsWorld);

				String strTime = AdvanceTimeMod.instance.proxy.strWorldTime(wsWorld);
				String message = String.format("<%s> Time change: %s ( ID: %d '%s' : %s ticks %d  )", strPlayer, strTime, idDimension, strDimensionName, period.toString(), AdvanceTimeMod.instance.proxy.getDayTime(wsWorld));
				FMLLog.log("AdvanceTime Command", Level.INFO, message, new Object[] {});

				ChatMessageComponent chat = new ChatMessageComponent();
				chat.func_111080_a(String.format("§7Time change: §f%s",strTime),new Object[0]);
				for (int index=0; index<wsWorld.field_73010_i.size(); ++index)
				{
					EntityPlayerMP player = (EntityPlayerMP)wsWorld.field_73010_i.get(index);
					if (!iSender.func_70005_c_().equals(player.func_70023_ak()))
					{
						player.func_70006_a(chat);
					}
				}
				chat = new ChatMessageComponent();
				chat.func_111080_a(String.format("§7Time change: §f%s §8( §7ID: %d '%s' : %s ticks %d §8)",strTime, idDimension, strDimensionName, period.toString(), AdvanceTimeMod.instance.proxy.getDayTime(wsWorld)),new Object[0]);
				iSender.func_70006_a(chat);
				chat = new ChatMessageComponent();
				chat.func_111079_a("§7Time change: §fSuccessful");
				iSender.func_70006_a(chat);
			}
			// add is checked on its own, so after "set noon add 100" both branches run in that
			// order.
			if (bAdd)
			{
				long addTick = 0;
				try
				{
					addTick = Long.parseLong( addValue, 10);
				}
				catch (RuntimeException RuntimeException)
				{
					FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid add time value", new Object[] {strPlayer});
					throw new WrongUsageException("advancetime.usage");
				}
				// Negative amounts are rejected, so add never moves time backwards; zero is
				// accepted.
				if (addTick<0)
				{
					FMLLog.log("AdvanceTime Command", Level.WARNING, "<%s> Invalid add time value", new Object[] {strPlayer});
					throw new WrongUsageException("advancetime.usage");
				}
				// The time before the change is kept only for the log line.
				long oldTime = AdvanceTimeMod.instance.proxy.getWorldTime(wsWorld);
				AdvanceTimeMod.instance.proxy.addWorldTick(wsWorld, addTick);
				AdvanceTimeMod.instance.proxy.syncAllPlayers(wsWorld);

				String strTime = AdvanceTimeMod.instance.proxy.strWorldTime(wsWorld);
				String message = String.format("<%s> Time change: %s ( ID: %d '%s' : ADD ticks %d + %d )", strPlayer, strTime, idDimension, strDimensionName, oldTime, addTick);
				FMLLog.log("AdvanceTime Command", Level.INFO, message, new Object[] {});

				ChatMessageComponent chat = new ChatMessageComponent();
				chat.func_111080_a(String.format("§7Time change: §f%s",strTime),new Object[0]);
				for (int index=0; index<wsWorld.field_73010_i.size(); ++index)
				{
					EntityPlayerMP player = (EntityPlayerMP)wsWorld.field_73010_i.get(index);
					if (!iSender.func_70005_c_().equals(player.func_70023_ak()))
					{
						player.func_70006_a(chat);
					}
				}
				chat = new ChatMessageComponent();
				chat.func_111080_a(String.format("§7Time change: §f%s §8( §7ID: %d '%s' : ADD ticks %d §8)",strTime, idDimension, strDimensionName, addTick),new Object[0]);
				iSender.func_70006_a(chat);
				chat = new ChatMessageComponent();
				chat.func_111079_a("§7Time change: §fSuccessful");
				iSender.func_70006_a(chat);
			}
		}
		catch (WrongUsageException wue)
		{
			// Every usage error, from parsing through value checks, ends here with the help text.
			// A change applied earlier in the same call, such as a set before an invalid add
			// value, is not undone.
			sendHelp( iSender, bServer );
		}
	}
}
