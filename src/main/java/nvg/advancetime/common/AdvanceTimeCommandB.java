/*
 * Behaves exactly as the parent command, except that c() returns "atime" and the usage string is
 * "/atime help".
 */
package nvg.advancetime.common;

import unnamed.ICommandSender;

public class AdvanceTimeCommandB extends AdvanceTimeCommand {
  
  @Override
  public String c()
  {
    return "atime";
  }

  @Override
  public String c(ICommandSender iSender)
  {
    return "/atime help";
  }

}
