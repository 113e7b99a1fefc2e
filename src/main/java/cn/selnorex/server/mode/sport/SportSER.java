package cn.selnorex.server.mode.sport;

/**
 * One sport record as the server keeps it. sportType 0 is a step record of the day (the sport
 * cache); any other type is one sport session the watch measured in real time.
 */
public class SportSER {
    /** "yyyy-MM-dd HH:mm:ss": the time the record stands for (the session start for a session). */
    public String countDate;
    public int sportType;
    public int step;
    /** Metres. */
    public int distance;
    public int calories;
    /** Seconds. */
    public int sportTime;
    /** Session end, "yyyy-MM-dd HH:mm:ss"; empty for step records. */
    public String endTime;
}
