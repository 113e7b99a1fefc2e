package cn.selnorex.server.mode.sos;

/** One SOS message template; isDefault 1 marks the one the watch sends. */
public class SmsTemplateVo {
    public int emergencyContactSmsTemplateId;
    public String emergencyContactSmsTemplateValue;
    public int isDefault;
}
