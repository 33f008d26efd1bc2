/*
 * Same time command handling, registered under the name "atime" with matching usage text.
 */
package nvg.advancetime.server.command;

import net.minecraft.command.ICommandSender;

@SuppressWarnings("unchecked")
public class CommandTimeB extends CommandTimeA
{
	@Override
	public String func_71517_b()
	{
		return "atime";
	}

	@Override
	public String func_71518_a(ICommandSender iSender)
	{
		return "/atime help";
	}
}
