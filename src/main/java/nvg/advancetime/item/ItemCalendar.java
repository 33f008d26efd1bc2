/*
 * An item whose per-tick use callback asks the mod proxy to send the date message, acting only on
 * the call where count is 0. Its use handler calls playerEntity.a(stackItem, 1) and returns the
 * same stack.
 */
package nvg.advancetime.item;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import nvg.advancetime.common.AdvanceTimeMod;

import unnamed.abw;
import unnamed.mt;
import unnamed.uf;
import unnamed.ww;
import unnamed.yc;
import unnamed.ye;

public class ItemCalendar extends yc
{
    public ItemCalendar(int idItem)
    {
        super(idItem);
        
        d(1);
        a(ww.i);
        
        b("calendar");
        d("calendar");
    }
    
    @SideOnly(Side.CLIENT)
    public void a(mt iconRegister)
    {
        // SideOnly keeps this method on the client; it looks up the advancetime:calendar texture.
        cz = iconRegister.a("advancetime:calendar");
    }
    
    @Override
    public void onUsingItemTick(ye stack, uf player, int count)
    {
        if (count == 0)
        {
        	AdvanceTimeMod.proxy.sendCurrentDateMessage(player);
        }
    }
    
    @Override
    public ye a(ye stackItem, abw world, uf playerEntity)
    {
        playerEntity.a(stackItem, 1);
        return stackItem;
    }
}
