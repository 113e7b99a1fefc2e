/*
 * queryLeardToday's answer: the leaderboard rows in details, as LeardTodayModel.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.List;

public class GetLeardTodayNet extends BaseResponse {
    public List<LeardTodayModel> details;
}
