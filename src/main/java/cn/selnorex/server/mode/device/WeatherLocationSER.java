package cn.selnorex.server.mode.device;

/** The place a weather answer is for. */
public class WeatherLocationSER {
    public String city;
    public String country;
    public double lat;
    public double lng;
}
