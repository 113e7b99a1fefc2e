package cn.selnorex.presenter.util

import cn.selnorex.bluetooth.util.ParseUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates and timestamps. Formats go by type number; timeStampToString takes milliseconds, except
 * type -1 (the server's UTC time), which takes seconds. Day, week and month ranges are in seconds.
 */
object TimeUtil {
    const val SDF_TYPE_YMD = 2
    const val SDF_TYPE_D = 7
    const val SDF_TYPE_MD = 8
    const val SDF_TYPE_DMY = 9
    const val SDF_TYPE_CHINA = 10

    @JvmStatic
    fun getSimpleDateFormatByType(type: Int): SimpleDateFormat = when (type) {
        -1, 1 -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        SDF_TYPE_YMD -> SimpleDateFormat("yyyy-MM-dd", Locale.US)
        5 -> SimpleDateFormat("yyyy", Locale.getDefault())
        SDF_TYPE_D -> SimpleDateFormat("dd", Locale.getDefault())
        SDF_TYPE_MD -> SimpleDateFormat("MMM dd", Locale.getDefault())
        SDF_TYPE_DMY -> SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        SDF_TYPE_CHINA -> SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
        16 -> SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        28 -> SimpleDateFormat("yyyy年MM月", Locale.CHINA)
        29 -> SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        30 -> SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        31 -> SimpleDateFormat("MM/yyyy", Locale.getDefault())
        else -> throw IllegalArgumentException("no date format type $type")
    }

    /** isLocal false formats in UTC, as type -1 always does. */
    @JvmStatic
    @JvmOverloads
    fun timeStampToString(timeStamp: Long, type: Int, isLocal: Boolean = true): String {
        val format = getSimpleDateFormatByType(type)
        if (type == -1 || !isLocal) format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(if (type == -1) timeStamp * 1000 else timeStamp))
    }

    /** The milliseconds of a date text of the given type (1 date and time, 2 date). */
    @JvmStatic
    @JvmOverloads
    fun getTimeStamp(time: String, type: Int, isLocal: Boolean = true): Long = getDateFromString(time, type, isLocal).time

    @JvmStatic
    @JvmOverloads
    fun getDateFromString(time: String, type: Int, isLocal: Boolean = true): Date {
        val format = getSimpleDateFormatByType(type)
        if (type == -1 || !isLocal) format.timeZone = TimeZone.getTimeZone("UTC")
        return format.parse(time)!!
    }

    /** Sets the calendar to 00:00:00.000 of its day. */
    @JvmStatic
    fun resetDayStart(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    /** The start of the calendar's day, in seconds. */
    @JvmStatic
    fun getDayStartTimeStampNew(calendar: Calendar): Long {
        val day = calendar.clone() as Calendar
        resetDayStart(day)
        return day.timeInMillis / 1000
    }

    /** A new calendar at 00:00 of the Monday of the calendar's week. */
    @JvmStatic
    fun getThisWeekMonday(calendar: Calendar): Calendar {
        val monday = calendar.clone() as Calendar
        resetDayStart(monday)
        monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7))
        return monday
    }

    @JvmStatic
    fun getMonthDay(calendar: Calendar) = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

    /** The first and last second of the calendar's week, Monday to Sunday. */
    @JvmStatic
    fun returnWeekStartAndEndTime(calendar: Calendar): LongArray {
        val start = getThisWeekMonday(calendar).timeInMillis / 1000
        return longArrayOf(start, start + 7 * 86400 - 1)
    }

    /** The first and last second of the calendar's month. */
    @JvmStatic
    fun returnMonthStartAndEndTime(calendar: Calendar): LongArray {
        val first = calendar.clone() as Calendar
        first.set(Calendar.DAY_OF_MONTH, 1)
        resetDayStart(first)
        val next = first.clone() as Calendar
        next.add(Calendar.MONTH, 1)
        return longArrayOf(first.timeInMillis / 1000, next.timeInMillis / 1000 - 1)
    }

    @JvmStatic
    fun isCurrentMonth(calendar: Calendar): Boolean {
        val now = Calendar.getInstance()
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
    }

    /** Whether the calendar's day comes after today. */
    @JvmStatic
    fun isGreaterThanToday(calendar: Calendar) = getDayStartTimeStampNew(calendar) > getDayStartTimeStampNew(Calendar.getInstance())

    /** Whether the day (month 1-12; a day past the month's end rolls over) is not after today. */
    @JvmStatic
    fun checkDateIsAvailable(year: Int, month: Int, day: Int): Boolean {
        val date = Calendar.getInstance()
        date.set(year, month - 1, day)
        return !isGreaterThanToday(date)
    }

    /** The second at which the given 5-minute slot of the day that starts at startTime (s) begins. */
    @JvmStatic
    fun minToTimeStamp(startTime: Int, slot: Long): Long = startTime + slot * 300

    /** The phone's time zone as the watch takes it: {sign (0 minus, 1 plus), hours, minutes}. */
    @JvmStatic
    fun getTimeZone4City(): IntArray = ParseUtil.getTimeZone4City()
}
