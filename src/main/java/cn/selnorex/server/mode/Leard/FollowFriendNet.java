/*
 * followFriend's answer: BaseResponse's code and message plus a memberId.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseResponse;

public class FollowFriendNet extends BaseResponse {
    public String memberId;
}
