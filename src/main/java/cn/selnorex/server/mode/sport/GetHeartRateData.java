package cn.selnorex.server.mode.sport;

import cn.selnorex.server.mode.base.BaseRequest;

/** Asks for the heart-rate days of one account and watch between two times ("yyyy-MM-dd HH:mm:ss" in timeZone). */
public class GetHeartRateData extends BaseRequest {
    public String accountId;
    public String watchId;
    public int timeZone;
    public String startTime;
    public String endTime;

    public GetHeartRateData(String accountId, String watchId, int timeZone, String startTime, String endTime) {
        this.accountId = accountId;
        this.watchId = watchId;
        this.timeZone = timeZone;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
