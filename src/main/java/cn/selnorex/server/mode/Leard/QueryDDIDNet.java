package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseResponse;

/** The leaderboard id (DDID) of an account. */
public class QueryDDIDNet extends BaseResponse {
    public String ddId;
}
