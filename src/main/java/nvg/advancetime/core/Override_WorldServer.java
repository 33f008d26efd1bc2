package nvg.advancetime.core;

import java.io.File;

import nvg.advancetime.common.AdvanceTimeMod;

import unnamed.aei;
import unnamed.js;

/**
 * Transform_WorldServer moves this tick into the server world in place of its own; super.b() then
 * reaches the plain world tick.
 */
public abstract class Override_WorldServer extends js
{
	public Override_WorldServer(aei provider, File saveDirectory)
	{
		super(provider, saveDirectory);
	}

	@Override
	public void b()
	{
		super.b();
		// Handles both "all asleep" and "not all asleep", so it runs every tick.
		AdvanceTimeMod.instance.onAllPlayersAsleep(this);
		AdvanceTimeMod.instance.onWorldTick(this);
	}
}
