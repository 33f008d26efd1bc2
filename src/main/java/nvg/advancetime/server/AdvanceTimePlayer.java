/*
 * Holds one player's playtime and last logout state. writeStream writes it as one space-separated
 * line: username, played ticks, logout world time, logout day length. loadPlayerMap reads the line
 * back by splitting on spaces.
 */
package nvg.advancetime.server;

import java.io.BufferedWriter;
import java.io.IOException;

public class AdvanceTimePlayer
{
	public String username;
	public long tickPlayed;
	
	public long tickLogoutTime;
	public long tickLogoutDayLength;
	
	public AdvanceTimePlayer(String username)
	{
		this.username = username;
		tickPlayed = 0L;
		// -1 means the player has never logged out; onPlayerLogin sends no messages while it
		// holds.
		tickLogoutTime = -1L;
		tickLogoutDayLength = -1L;
	}
	
	public AdvanceTimePlayer(String username, long tickPlayed, long tickLogoutTime, long tickDayLength)
	{
		this.username = username;
		this.tickPlayed = tickPlayed;
		this.tickLogoutTime = tickLogoutTime;
		this.tickLogoutDayLength = tickDayLength;
	}
	
	public void writeStream(BufferedWriter writer) throws IOException
	{
		String strOut = String.format("%s %s %s %s", username, Long.toString(tickPlayed), Long.toString(tickLogoutTime), Long.toString(tickLogoutDayLength));
		writer.write(strOut);
		writer.newLine();
	}
}
