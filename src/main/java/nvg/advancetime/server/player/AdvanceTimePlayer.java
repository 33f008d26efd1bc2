/*
 * Holds one player's saved state: total ticks played, plus the world time and day length recorded
 * at their last logout. writeStream emits these as one space-separated line of four fields, the
 * same layout the tracker's loader splits apart.
 */
package nvg.advancetime.server.player;

import java.io.BufferedWriter;
import java.io.IOException;

public class AdvanceTimePlayer
{
    public String username;
    public long tickPlayed;
    public long tickLogoutTime;
    public long tickLogoutDayLength;
    
    public AdvanceTimePlayer(String strUsername)
    {
        username = strUsername;
        tickPlayed = 0;
        // A logout time of -1 means no logout has been recorded yet; the tracker skips login
        // messages in that case.
        tickLogoutTime = -1;
        tickLogoutDayLength = -1;
    }

    public AdvanceTimePlayer(String strUsername, long tPlayed, long tLogout, long tDayLength)
    {
        username = strUsername;
        tickPlayed = tPlayed;
        tickLogoutTime = tLogout;
        tickLogoutDayLength = tDayLength;
    }
    
    public void writeStream(BufferedWriter writer) throws IOException
    {
        // The username must contain no spaces, or the loader's split on spaces would misalign the
        // three numeric fields.
        String strOut = String.format("%s %s %s %s",
                this.username,
                Long.toString(this.tickPlayed),
                Long.toString(this.tickLogoutTime),
                Long.toString(this.tickLogoutDayLength));
        writer.write(strOut);
        writer.newLine();
    }
}
