package nvg.advancetime.core;

import nvg.advancetime.common.AdvanceTimeMod;

import unnamed.aei;
import unnamed.bdd;

/**
 * Transform_WorldClient moves this tick into the client world in place of its own; super.b() then
 * reaches the plain world tick.
 */
public abstract class Override_WorldClient extends bdd
{
	public Override_WorldClient(aei provider)
	{
		super(provider);
	}

	@Override
	public void b()
	{
		super.b();
		AdvanceTimeMod.instance.onWorldTick(this);
	}
}
