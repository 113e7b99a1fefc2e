package cn.selnorex.server.mode.sport;

/** The heart rate of one day: detail holds "minuteOfDay&bpm," pairs, as HeartRateDB keeps them. */
public class HeartRateSER {
    /** "yyyy-MM-dd". */
    public String countDate;
    public String detail;
    public int heartRate;
    public int heartMin;
    public int heartMax;
}
