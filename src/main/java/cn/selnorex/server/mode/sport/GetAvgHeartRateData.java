/*
 * Request body asking for average heart-rate data for one device and account between a start and
 * an end time string.
 */
package cn.selnorex.server.mode.sport;

import cn.selnorex.server.mode.base.BaseRequest;

public class GetAvgHeartRateData extends BaseRequest {
    public String deviceId;
    public String accountId;
    public String startTime;
    public String endTime;
    public int timeZone;

    public GetAvgHeartRateData(String deviceId, String accountId, String startTime, String endTime) {
        this.deviceId = deviceId;
        this.accountId = accountId;
        this.startTime = startTime;
        this.endTime = endTime;
        // Every instance gets timeZone 8, whatever the arguments; the field is public, so a caller
        // can change it after construction.
        this.timeZone = 8;
    }
}
