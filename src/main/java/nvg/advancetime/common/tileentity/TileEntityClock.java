/*
 * A tile entity type with no state of its own: both NBT overrides only hand the compound to the
 * TileEntity superclass, adding no fields of their own.
 */
package nvg.advancetime.common.tileentity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

public class TileEntityClock extends TileEntity
{
    @Override
    public void func_70307_a(NBTTagCompound nbtTagCompound)
    {
        super.func_70307_a(nbtTagCompound);
    }

    @Override
    public void func_70310_b(NBTTagCompound nbtTagCompound)
    {
        super.func_70310_b(nbtTagCompound);
    }
}
