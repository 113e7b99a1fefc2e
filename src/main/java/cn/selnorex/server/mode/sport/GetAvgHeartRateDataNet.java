/*
 * Response carrying the AvgHeartRateSER records of an average heart-rate query, alongside the
 * status fields inherited from BaseResponse.
 */
package cn.selnorex.server.mode.sport;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.List;

public class GetAvgHeartRateDataNet extends BaseResponse {
    public List<AvgHeartRateSER> details;

    /**
     * Besides details, prints the inherited seq, code, msg and resMap, so one logged line shows
     * both the data and the status.
     */
    @Override
    public String toString() {
        return "GetAvgHeartRateDataNet{" +
                "details=" + details +
                ", seq='" + seq + '\'' +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", resMap=" + resMap +
                '}';
    }
}
