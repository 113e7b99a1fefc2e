package cn.selnorex.server.mode.sport;

import cn.selnorex.server.mode.base.BaseRequest;

/** Asks for the sleep records of one account and watch between two times ("yyyy-MM-dd HH:mm:ss" in timeZone). */
public class GetSleepData extends BaseRequest {
    public String accountId;
    public String watchId;
    public int timeZone;
    public String startTime;
    public String endTime;

    public GetSleepData(String accountId, String watchId, int timeZone, String startTime, String endTime) {
        this.accountId = accountId;
        this.watchId = watchId;
        this.timeZone = timeZone;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
