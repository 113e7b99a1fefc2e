package cn.selnorex.server.mode.device;

/** The weather now: temp in degrees Celsius, code the weather type the watch shows, text its name. */
public class WeatherConditionSER {
    public String date;
    public int temp;
    public int code;
    public String text;
}
