package cn.selnorex.server.mode.device;

/** One day of forecast ("yyyy-MM-dd"), high and low in degrees Celsius. */
public class WeatherForecastSER {
    public String date;
    public int high;
    public int low;
    public int code;
    public String text;
}
