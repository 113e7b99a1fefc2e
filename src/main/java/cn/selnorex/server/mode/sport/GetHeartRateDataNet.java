/*
 * Response body carrying the per-day heart rate records a query returns.
 */
package cn.selnorex.server.mode.sport;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.List;

public class GetHeartRateDataNet extends BaseResponse {
    public List<HeartRateSER> details;
}
