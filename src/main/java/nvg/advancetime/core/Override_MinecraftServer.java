/*
 * Overrides the server's run loop and its per-dimension method t() so that work is paced by
 * measured elapsed time and a world's update can repeat within one call. run adds each cycle's
 * elapsed nanoseconds to a pending total, calls s() once per 50ms owed, caps work per cycle and
 * logs sustained lag. t() calls AdvanceTimeMod.instance hooks around each dimension's update and
 * repeats it while the proxy reports sleep-added ticks; failures become a u exception carrying a
 * crash report.
 */
package nvg.advancetime.core;

import cpw.mods.fml.common.FMLCommonHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.DimensionManager;

import nvg.advancetime.common.AdvanceTimeMod;

import unnamed.b;
import unnamed.hr;
import unnamed.js;
import unnamed.u;

public abstract class Override_MinecraftServer extends MinecraftServer
{
	public Override_MinecraftServer(File file)
	{
		super(file);
	}
	
	/**
	 * Runs the server loop, processing pending ticks in fixed 50ms steps.
	 */
	@Override
	public void run()
	{
		try 
		{
			if (d())
			{
				FMLCommonHandler.instance().handleServerStarted();
				
				//start of AdvanceTime
				long tickTimeCurrent = System.nanoTime();
				long tickTimeOld = tickTimeCurrent;
				long tickTimeDelta = 0;
				FMLCommonHandler.instance().onWorldLoadTick(b);

				long NANOMILLIS = 1000000;

				long NANOSECOND = 1000*NANOMILLIS;
				long NANOTICK = 50*NANOMILLIS;
				// Checked before each step, this cap splits a large backlog across outer cycles,
				// so o() and the backlog report run between batches of about 950ms of work.
				long NANOMAXPROCESSING = 950*NANOMILLIS;

				long tickNanoPending = 0;
				long tickNanoProcessed = 0;
				long tickNanoLagTotal = 0;
				long tickLagCount = 0;
				long tickCountBad = 0;

				R = true;

				while (o())
				{
					tickTimeCurrent = System.nanoTime();
					tickTimeDelta = tickTimeCurrent - tickTimeOld;
					tickTimeOld = tickTimeCurrent;

					// A negative delta adds nothing to the pending time; the cycle only logs,
					// sleeps 1ms and starts over with tickTimeOld already moved to the new
					// reading.
					if(tickTimeDelta < 0)
					{
						an().b("[AdvanceTime] Server will skip world tick processing for this cycle.");
						Thread.sleep(1);
						continue;
					}

					if(tickTimeDelta > NANOSECOND)
					{
						an().b(String.format("[AdvanceTime] Server cycle lag: %f seconds", (float)tickTimeDelta / (float)NANOSECOND));
					}

					// Example: a 170ms delta with nothing pending runs steps at 170, 120 and 70ms
					// pending, three calls to s(), leaving 20ms; exactly 50ms pending waits, since
					// the test is strictly greater.
					tickNanoPending += tickTimeDelta;
					tickNanoProcessed = 0;

					// how many ticks will be processed per cycle before sleeping
					while(tickNanoProcessed < NANOMAXPROCESSING && tickNanoPending > NANOTICK)
					{
						long tickStart = System.nanoTime();
						// ticks the server
						s();

						long tickStop = System.nanoTime();
						long tickNanoDelta = tickStop - tickStart;

						tickNanoPending -= NANOTICK;
						tickNanoProcessed += tickNanoDelta;
						// Running lag is step duration minus 50ms; 60ms steps raise it by 10ms
						// each, and quick steps pull it back to zero or below, which resets the
						// window.
						tickNanoLagTotal += tickNanoDelta - NANOTICK;

						if(tickNanoLagTotal > 0)
						{
							if(tickNanoDelta - NANOTICK > 0)
								tickCountBad++;

							tickLagCount++;
						}
						else // catch-up point
						{
							tickLagCount = 0;
							tickNanoLagTotal = 0;
							tickCountBad = 0;
						}

						// After 20 lagging steps the window is logged only if lag exceeds one
						// step; 60ms steps report 20 bad ticks adding 200ms, then everything
						// resets.
						if(tickLagCount == 20) // default 20 ticks a second
						{
							if(tickNanoLagTotal > NANOTICK)
							{
								an().b(String.format("[AdvanceTime] %d ticks lagged for %d ticks adding %dms", tickCountBad, tickLagCount, tickNanoLagTotal / NANOMILLIS));
							}

							tickLagCount = 0;
							tickNanoLagTotal = 0;
							tickCountBad = 0;
						}
					}

					// Leftover pending time means the cap stopped the inner loop, so the sleep is
					// skipped and the next cycle resumes the backlog at once.
					if(tickNanoPending > NANOTICK)
					{
						an().b(String.format("[AdvanceTime] Ticks remaining for processing: %d", tickNanoPending / NANOTICK));
					}
					else
					{
						Thread.sleep(1);
					}
				}
				
				//end of AdvanceTime

				FMLCommonHandler.instance().handleServerStopping();
			}
			else
			{
				a((b)null);
			}
		}
		catch (Throwable throwable)
		{
			if (!FMLCommonHandler.instance().shouldServerBeKilledQuietly())
			{
				throwable.printStackTrace();
				an().c("Encountered an unexpected exception " + throwable.getClass().getSimpleName(), throwable);
				b crashreport = null;

				// A u from t() already carries a crash report, which is reused; any other
				// throwable gets a new report.
				if (throwable instanceof u)
				{
					crashreport = b(((u)throwable).a());
				}
				else
				{
					crashreport = b(new b("Exception in server tick loop", throwable));
				}

				File file1 = new File(new File(q(), "crash-reports"), "crash-" + new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + "-server.txt");

				if (crashreport.a(file1, an()))
				{
					an().c("This crash report has been saved to: " + file1.getAbsolutePath());
				}
				else
				{
					an().c("We were unable to save this crash report to disk.");
				}

				a(crashreport);
			}
		}
		finally
		{
			try
			{
				if (!FMLCommonHandler.instance().shouldServerBeKilledQuietly())
				{
					m();
					v = true;
				}
			}
			catch (Throwable throwable1)
			{
				throwable1.printStackTrace();
			}
			finally
			{
				// This inner finally runs even when the block above throws, so
				// handleServerStopped, the v flag and r() follow every shutdown.
				FMLCommonHandler.instance().handleServerStopped();
				v = true;
				r();
			}
		}
	}
	
	/**
	 * Ticks every dimension, repeating the world tick while sleeping adds ticks.
	 */
	public void t()
	{
		a.a("levels");

		AdvanceTimeMod.instance.onServerTick();
		
		// The argument is true only when w is a multiple of 200.
		Integer[] ids = DimensionManager.getIDs(w % 200 == 0);
		for (int x = 0; x < ids.length; x++)
		{
			int id = ids[x];
			long nanoTimeStart = System.nanoTime();

			// Dimension 0 is always updated, others only when u() is true; the timing below is
			// recorded either way.
			if (id == 0 || u())
			{
				js worldserver = DimensionManager.getWorld(id);

				// Counts passes; the break after the increment allows at most 101 passes per
				// dimension per call.
				int limitSleep = 0;

				do
				{
					a.a(worldserver.N().k());
					a.a("pools");
					worldserver.V().a();
					a.b();
					a.a("timeSync");

					AdvanceTimeMod.instance.onServerWorldSync(worldserver);

					a.b();
					a.a("tick");
					FMLCommonHandler.instance().onPreWorldTick(worldserver);

					try
					{
						// A failure is attached to the world as a crash report and rethrown as u,
						// ending t() for all remaining dimensions.
						worldserver.b();
					}
					catch (Throwable throwable)
					{
						b crashreport = unnamed.b.a(throwable, "Exception ticking world");
						worldserver.a(crashreport);
						throw new u(crashreport);
					}

					try
					{
						worldserver.h();
					}
					catch (Throwable throwable1)
					{
						b crashreport = unnamed.b.a(throwable1, "Exception ticking world entities");
						worldserver.a(crashreport);
						throw new u(crashreport);
					}

					FMLCommonHandler.instance().onPostWorldTick(worldserver);
					a.b();
					a.a("tracker");
					worldserver.q().a();
					a.b();
					a.b();

					if(++limitSleep > 100)
						break; // limit to prevent ultra long loops per tick

				}
				while (AdvanceTimeMod.instance.proxy.isSleepAddTicksEnabled() && AdvanceTimeMod.instance.proxy.isSleepActivated(id));
			}

			// The slot w % 100 makes a ring of 100 readings per dimension, and the time covers
			// every repeated pass.
			this.worldTickTimes.get(id)[this.w % 100] = System.nanoTime() - nanoTimeStart;
		}

		a.c("dim_unloading");
		DimensionManager.unloadWorlds(worldTickTimes);
		a.c("connection");
		ag().b();
		a.c("players");
		this.t.b();
		a.c("tickables");

		for (int i = 0; i < this.p.size(); i++)
		{
			((hr)this.p.get(i)).a();
		}

		a.b();
	}
	
}
