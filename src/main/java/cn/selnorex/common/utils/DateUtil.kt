package cn.selnorex.common.utils

import android.content.Context
import cn.selnorex.common.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Date helpers for the heart-rate freshness, the SOS record window and the NB exercise list. */
object DateUtil {
    private const val TWO_DAYS_MS = 2 * 24 * 60 * 60 * 1000L
    private const val SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /** A time stamp in seconds or milliseconds as milliseconds. */
    private fun toMillis(time: Long): Long = if (time < 100_000_000_000L) time * 1000 else time

    /** True when the time (s or ms) lies less than two days back. */
    fun timeInTwoday(time: Long): Boolean = System.currentTimeMillis() - toMillis(time) < TWO_DAYS_MS

    /** The end of today (23:59:59) in the server's format. */
    val currDayEndTime: String
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            return SimpleDateFormat(SERVER_FORMAT, Locale.US).format(calendar.time)
        }

    /** The start of the month that lies months back, in the server's format. */
    fun getPreMonthStartTime(months: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, -months)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return SimpleDateFormat(SERVER_FORMAT, Locale.US).format(calendar.time)
    }

    /** Date and time a workout ended (time stamp in s or ms). */
    fun getNBExerciseStartTime(context: Context, time: Number): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(toMillis(time.toLong()))

    /** A workout's length in seconds as "1 hrs 5 min". */
    fun getNBExerciseSportTime(context: Context, seconds: Number): String {
        val minutes = seconds.toLong() / 60
        val hours = minutes / 60
        val min = "${minutes % 60} ${context.getString(R.string.s_min_lower)}"
        return if (hours > 0) "$hours ${context.getString(R.string.s_hours_lower)} $min" else min
    }
}
