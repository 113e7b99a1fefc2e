package cn.selnorex.easyiotservice.data;

import java.util.List;

import cn.selnorex.bluetooth.mode.WeatherBT;

/** State the NB service shares with the screens. */
public class NBGlobalValue {
    /** True while one of the app's activities is in front (NBGlobalService follows them). */
    public static volatile boolean sIsActivityOn = false;
    /** True when a screen waits for the result of the next weather upload (EventBus 32/33/70). */
    public static volatile boolean sIsNeedWeatherCallback = false;
    /** The weather waiting to go to the watch through the NB cloud. */
    public static volatile String sWeatherCityName;
    public static volatile List<WeatherBT> sWeatehrInfos;
}
