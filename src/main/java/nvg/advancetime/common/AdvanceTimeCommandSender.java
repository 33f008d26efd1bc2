package nvg.advancetime.common;

import unnamed.ChunkCoordinates;
import unnamed.ICommandSender;
import unnamed.ChatMessageComponent;
import unnamed.World;

/**
 * Named "ATSender". It returns true from every a(int, String) check and discards all chat it
 * receives.
 */
public class AdvanceTimeCommandSender implements ICommandSender{

  @Override
  public String c_()
  {
    return "ATSender";
  }

  public World f_()
  {
    return null;
  }

  public boolean a(int i, String s)
  {
    return true;
  }

  public ChunkCoordinates b()
  {
    return null;
  }

  @Override
  public void a(ChatMessageComponent chatmessagecomponent)
  {
  }
}
