/*
 * accountQuery's answer: the profile the server keeps, in userInfo.
 */
package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseResponse;

public class AccountQueryNet extends BaseResponse {
    public UserInfoSER userInfo;
}
