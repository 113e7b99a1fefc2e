package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseResponse;

/** A session: the token, its end in seconds since 1970, and the account's profile. */
public class LoginNet extends BaseResponse {
    public String accountId;
    public String token;
    public long tokenTime;
    public UserInfoSER userInfo;
}
