/*
 * A fixed ICommandSender: c_() returns "ATSender", a(int, String) always returns true, f_() and
 * b() return null, and messages passed to a(cv) are dropped.
 */
package nvg.advancetime.common;

import unnamed.ChunkCoordinates;
import unnamed.ICommandSender;
import unnamed.cv;
import unnamed.abw;

public class AdvanceTimeCommandSender implements ICommandSender{

  @Override
  public String c_()
  {
    return "ATSender";
  }

  public abw f_()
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
  public void a(cv chatmessagecomponent)
  {
  }
}
