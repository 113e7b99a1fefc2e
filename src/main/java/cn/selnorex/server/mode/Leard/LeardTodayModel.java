package cn.selnorex.server.mode.Leard;

/** One row of today's leaderboard. gender 1 is female. */
public class LeardTodayModel {
    public String ddId;
    public String userName;
    public String iconUrl;
    public byte gender;
    public int sportsStep;
}
