package nvg.advancetime.core;

import nvg.advancetime.AdvanceTime;
import nvg.advancetime.IAdvanceTime;
import nvg.advancetime.common.AdvanceTimeMod;

import unnamed.aei;

public abstract class Override_WorldProvider extends aei
{
	/**
	 * Calculates the angle of sun and moon in the sky relative to a specified time (usually worldTime)
	 */
	@Override
	public float a(long tickWorldTime, float deltaTime)
	{
		// getDayLength must be positive, because modulo by zero throws. The -0.25 shift puts a
		// quarter day at 0. Example with 24000: dayTime 6000 gives 0, and dayTime 18000 gives 0.5.
		long tickDayLength = AdvanceTimeMod.instance.proxy.getDayLength(this.b);
		float dayTime = tickWorldTime % tickDayLength;
		
		float worldRotation = (dayTime + deltaTime) / tickDayLength - 0.25F;

		if (worldRotation < 0.0F)
		{
			worldRotation += 1.0F;
		}

		if (worldRotation > 1.0F)
		{
			worldRotation -= 1.0F;
		}

		float worldRotationOriginal = worldRotation;
		worldRotation = 1.0F - (float)((Math.cos((double)worldRotation * Math.PI) + 1.0D) / 2.0D);
		// blend a third of the way from the linear angle towards the smoothed one
		worldRotation = worldRotationOriginal + (worldRotation - worldRotationOriginal) / 3.0F;

		return worldRotation;
	}
	
	/**
	 * Return the phase of the moon (0-7 inclusive)
	 */
	public int a(long tickDimension)
	{
		// The phase is the number of whole days elapsed, modulo 8. With a day length of 24000 and
		// a world time of 50000 it is 2.
		IAdvanceTime iTime = AdvanceTime.getInterface();
		long daysLunarOrbit = 8; // days in a lunar cycle
		if(iTime.isActive() == true)
		{
			return (int)(iTime.getWorldTime(this.b) / iTime.getDayLength(this.b)) % (int)daysLunarOrbit;
		}
		else
		{
			return (int)(iTime.getWorldTime(this.b) / iTime.getDayLength(this.b)) % (int)daysLunarOrbit;
		}
	}
		
}
