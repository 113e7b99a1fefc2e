package cn.selnorex.presenter.util

import android.text.TextUtils
import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.bluetooth.mode.WeatherBT
import cn.selnorex.common.PublicConstant
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.mode.Weather
import cn.selnorex.server.mode.sport.HeartRateSER
import cn.selnorex.server.mode.sport.SleepSER
import cn.selnorex.server.mode.sport.SportSER
import java.util.TimeZone

/** Conversions between the server's, the database's and the watch's models. Records from the server count as uploaded. */
object ModeConvertUtil {
    /** The server keeps days in UTC+8: how far the phone's zone is behind it, in seconds (0 in UTC+8, 28800 in UTC). */
    @JvmStatic
    fun getTimeOffsetInt(): Int = 8 * 3600 - TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000

    @JvmStatic
    fun reminderDBToReminderBT(reminderDB: ReminderDB) = ReminderBT(reminderDB.id, reminderDB.type, 0, 0, 0,
            reminderDB.hour, reminderDB.min, reminderDB.shock, reminderDB.cycle.toByte(), reminderDB.isCheck, reminderDB.content)

    /** { the day records (sport type 0) as List<SportCacheDB>, the sessions as List<RealTimeSportDB> }. */
    @JvmStatic
    fun sportSERToSportCacheDBList(details: List<SportSER>?): Array<Any> {
        val caches = ArrayList<SportCacheDB>()
        val sessions = ArrayList<RealTimeSportDB>()
        for (ser in details.orEmpty()) {
            if (ser.sportType == 0) {
                caches.add(SportCacheDB().apply {
                    timeStamp = seconds(ser.countDate)
                    step = ser.step
                    distance = ser.distance
                    calories = ser.calories.toLong()
                    sportTime = ser.sportTime / 60
                    isUpdateIng = 1
                })
            } else {
                sessions.add(RealTimeSportDB().apply {
                    endTimeStamp = if (TextUtils.isEmpty(ser.endTime)) seconds(ser.countDate) + ser.sportTime else seconds(ser.endTime)
                    sportTime = ser.sportTime
                    distance = ser.distance
                    calories = ser.calories
                    isUpdateIng = 1
                })
            }
        }
        return arrayOf(caches, sessions)
    }

    @JvmStatic
    fun heartRateSERToHeartRateDBList(details: List<HeartRateSER>?): List<HeartRateDB> = details.orEmpty().map { ser ->
        HeartRateDB(ser.heartRate, ser.detail ?: "", ser.countDate, 1).apply {
            lastHeartValue = detail.split(",").lastOrNull { it.contains("&") }?.substringAfter("&")?.toIntOrNull() ?: 0
        }
    }

    /** The night's detail has only its start (light sleep) and its end, as the server gives no stages. */
    @JvmStatic
    fun sleepSERToSleepDBList(sleeps: List<SleepSER>?): List<SleepDB> = sleeps.orEmpty().map { ser ->
        SleepDB().apply {
            date = ser.date
            if (!TextUtils.isEmpty(ser.startTime) && !TextUtils.isEmpty(ser.endTime)) {
                detail = "${ser.startTime}&${PublicConstant.TYPE_SLEEP_LIGHT},${ser.endTime}&${PublicConstant.TYPE_SLEEP_END},"
            }
            total = ser.total
            deep = ser.deep
            light = ser.light
            awake = ser.awake
            isUpdateIng = 1
        }
    }

    /**
     * The first days of the forecast for the watch: each day's start (s), weather type, temperature
     * (the weather now on the first day, else the day's middle), high and low, in Fahrenheit when
     * isFahrenheit.
     */
    @JvmStatic
    fun weatherInfoDetailToWeatherBTList(weather: Weather?, isFahrenheit: Boolean, days: Int): List<WeatherBT> {
        val degrees = { celsius: Int -> if (isFahrenheit) Math.round(celsius * 9 / 5f) + 32 else celsius }
        return weather?.forecastList.orEmpty().take(days).mapIndexed { i, day ->
            val now = if (i == 0 && weather?.condition != null) weather.condition.temp else (day.high + day.low) / 2
            WeatherBT(TimeUtil.getTimeStamp(day.date, TimeUtil.SDF_TYPE_YMD) / 1000, day.code, degrees(now), degrees(day.high), degrees(day.low))
        }
    }

    private fun seconds(time: String) = TimeUtil.getTimeStamp(time, 1) / 1000
}
