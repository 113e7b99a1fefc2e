package cn.selnorex.easyiotservice.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import cn.selnorex.bluetooth.mode.WeatherBT;
import cn.selnorex.db.mode.GPSDB;
import cn.selnorex.db.mode.MoodDB;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.easyiotservice.bean.LocationInfo;
import cn.selnorex.easyiotservice.data.NBGlobalValue;
import cn.selnorex.easyiotservice.service.NBSharedDataService;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;

/** Helpers of the NB watch: its state, the weather frame it takes, and records from the NB cloud. */
public class NBIotUtils {

    /** The watch's last known link (1 NB, 0 Bluetooth), as the service last read it from the cloud. */
    public static int getConnectMode(Context context) {
        return NBSharedDataService.getInstance(context).getCurrComMode();
    }

    public static LocationInfo getLocationInfo(Context context) {
        return NBSharedDataService.getInstance(context).getLocationInfo();
    }

    /**
     * The weather as the NB watch reads it, in hex: the city's UTF-8 length and bytes, the day
     * count, then per day its time (4 bytes, seconds), weather type, current, high and low
     * temperature (one signed byte each).
     */
    public static String getWeatehrByteString(String cityName, List<WeatherBT> weatherInfos) {
        byte[] city = cityName.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        appendByte(hex, Math.min(city.length, 255));
        for (int i = 0; i < Math.min(city.length, 255); i++) appendByte(hex, city[i]);
        appendByte(hex, weatherInfos.size());
        for (WeatherBT day : weatherInfos) {
            long time = day.getTimeStamp();
            for (int shift = 24; shift >= 0; shift -= 8) appendByte(hex, (int) (time >> shift));
            appendByte(hex, day.getWeatherType());
            appendByte(hex, day.getCurrentTemperature());
            appendByte(hex, day.getHighTemperature());
            appendByte(hex, day.getLowTemperature());
        }
        return hex.toString();
    }

    private static void appendByte(StringBuilder hex, int value) {
        hex.append(String.format("%02X", value & 0xFF));
    }

    /**
     * Hands the weather to the NB service for the watch. With isNeedCallback the sending screen
     * waits for the upload's result (EventBus 32 success, 33 failure, 70 too frequent).
     */
    public static void sendWeatherToNB(Context context, String cityName, List<WeatherBT> weatherList, boolean isNeedCallback) {
        NBGlobalValue.sIsNeedWeatherCallback = isNeedCallback;
        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_UPDATE_NB_WEATHER", cityName, weatherList));
    }

    /** Stores the mood readings the cloud holds that the database lacks (matched by time). */
    public static void saveMoodDBFromServer(List<MoodDB> moodList) {
        for (MoodDB mood : moodList) {
            if (LitePal.where("timeStamp = ?", String.valueOf(mood.getTimeStamp())).count(MoodDB.class) == 0) {
                mood.setUploadFlag(1);
                mood.save();
            }
        }
    }

    public static void saveRealTimeSportDBFromServer(List<RealTimeSportDB> sportList) {
        for (RealTimeSportDB sport : sportList) {
            if (LitePal.where("endTimeStamp = ?", String.valueOf(sport.getEndTimeStamp())).count(RealTimeSportDB.class) == 0) {
                sport.setIsUpdateIng(1);
                sport.save();
            }
        }
    }

    public static void saveGPSDBFromServer(List<GPSDB> gpsList) {
        for (GPSDB gps : gpsList) {
            if (LitePal.where("timeStamp = ?", String.valueOf(gps.getTimeStamp())).count(GPSDB.class) == 0) {
                gps.setUploadFlag(1);
                gps.save();
            }
        }
    }
}
