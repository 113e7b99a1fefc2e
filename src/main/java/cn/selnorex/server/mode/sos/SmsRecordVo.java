package cn.selnorex.server.mode.sos;

/** One SOS message that went out; updateTime in seconds since 1970. */
public class SmsRecordVo {
    public String messageReceiverName;
    public int updateTime;
    public String sosUserEmergencyContactSmsValue;
}
