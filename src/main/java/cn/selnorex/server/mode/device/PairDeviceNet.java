package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseResponse;

/** The watch the account has paired, empty fields when it has none. */
public class PairDeviceNet extends BaseResponse {
    public String watchId;
    public String deviceType;
    public String deviceName;
    public String mac;
    public String deviceVersion;
    public String imei;
}
