package cn.selnorex.server.mode.sport;

/** One night of sleep; the times are "yyyy-MM-dd HH:mm:ss", the lengths minutes. */
public class SleepSER {
    /** "yyyy-MM-dd": the day the night ends on. */
    public String date;
    public String startTime;
    public String endTime;
    public int total;
    public int deep;
    public int light;
    public int awake;
}
