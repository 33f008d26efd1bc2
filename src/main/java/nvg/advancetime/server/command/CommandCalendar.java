/*
 * Command whose name, usage and action are all empty: both getters return null and running it does
 * nothing.
 */
package nvg.advancetime.server.command;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

@SuppressWarnings("unchecked")
public class CommandCalendar extends CommandBase
{
	@Override
	public String func_71517_b()
	{
		return null;
	}

	@Override
	public String func_71518_a( ICommandSender icommandsender )
	{
		return null;
	}

	@Override
	public void func_71515_b( ICommandSender icommandsender, String[] astring )
	{
	}
}
