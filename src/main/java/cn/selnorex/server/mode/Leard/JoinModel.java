package cn.selnorex.server.mode.Leard;

/** One account the friend search found; isFriend -1 when not followed, memberId names the follow. */
public class JoinModel {
    public String ddId;
    public String userName;
    public String iconUrl;
    public byte gender;
    public byte isFriend;
    public String memberId;
}
