/*
 * Command sender named "ATSender" that drops every chat message, answers true to every permission
 * check and reports no position or world.
 */
package nvg.advancetime.server.command;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatMessageComponent;
import net.minecraft.util.ChunkCoordinates;
import net.minecraft.world.World;

public class CommandSenderAT implements ICommandSender
{
	@Override
	public String func_70005_c_()
	{
		return "ATSender";
	}

	@Override
	public void func_70006_a( ChatMessageComponent chatmessagecomponent )
	{
	}

	@Override
	public boolean func_70003_b( int i, String s )
	{
		return true;
	}

	@Override
	public ChunkCoordinates func_82114_b()
	{
		// Callers that ask this sender for its position or world get null back.
		return null;
	}

	@Override
	public World func_130014_f_()
	{
		return null;
	}
}
