package cn.selnorex.server.mode.sos;

/** One SOS emergency contact as the server keeps it. */
public class EmergencyContactVo {
    public int emergencyContactId;
    public String emergencyContactName;
    public String emergencyContactPhone;
}
