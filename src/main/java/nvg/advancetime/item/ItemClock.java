/*
 * An item that, on the use tick where count is 0, turns the world's day time and day length from
 * the proxy into an hour and a minute. It sends them as a chat line such as 12:31.
 */
package nvg.advancetime.item;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import nvg.advancetime.common.AdvanceTimeMod;

import unnamed.abw;
import unnamed.cv;
import unnamed.mt;
import unnamed.uf;
import unnamed.ww;
import unnamed.yc;
import unnamed.ye;

public class ItemClock extends yc
{
    public ItemClock(int idItem)
    {
        super(idItem);
        
        d(1);
        a(ww.i);
        
        b("digitalclock");
        d("digitalclock");
    }
    
    @SideOnly(Side.CLIENT)
    public void a(mt iconRegister)
    {
        cz = iconRegister.a("advancetime:digitalclock");
    }
    
    @Override
    public void onUsingItemTick(ye stack, uf player, int count)
    {
        if (count == 0)
        {
        	long timeWorld = AdvanceTimeMod.proxy.getDayTime(player.q);
        	long tickHour = AdvanceTimeMod.proxy.getDayLength(player.q) / 24L;
        	// Example: a day length of 24000 gives tickHour 1000 and tickMinute 16. A day time of
        	// 6500 then gives hour 6 and minute 500 / 16 = 31, shown after the offset as 12:31.
        	long tickMinute = tickHour / 60L;
        	
        	byte hour = 0, minute = 0;
        	
        	// If tickHour is 0 (day length under 24), the ArithmeticException is caught and hour
        	// becomes 0; a tickMinute of 0 does the same for minute.
        	try {
        		hour = (byte)(timeWorld / tickHour);
        	} catch (Exception e) {
        		hour = 0;
        	}
        	
        	try {
        		minute = (byte)((timeWorld % tickHour) / tickMinute);
        	} catch (Exception e) {
        		minute = 0;
        	}
        	
        	// A minute of 60 or more (the last ticks of an hour) is counted as the next hour, as
        	// getHour and getMinute do.
        	if (minute >= 60) {
        		minute = 0;
        		hour += 1;
        	}
        	
        	// The shift makes day time 0 read as 6:00, and hour 18 wraps to 0.
        	hour += 6;
        	if (hour % 24 == 0)
        		hour = 0;
        	
            cv chat = new cv();
            chat.a("\u00a77Current time: \u00a7f%s:%s", new Object[] { String.valueOf(hour % 24), String.format("%02d", minute) });
            player.a(chat);
        }
    }
    
    @Override
    public ye a(ye stackItem, abw world, uf playerEntity)
    {
        playerEntity.a(stackItem, 1);
        return stackItem;
    }
}
