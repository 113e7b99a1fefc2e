package cn.selnorex.presenter.util

import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.db.mode.ReminderDB
import java.util.TimeZone

/** Conversions between the server's, the database's and the watch's models. */
object ModeConvertUtil {
    /** The server keeps days in UTC+8: the phone's zone offset from it, in seconds (0 in UTC+8). */
    @JvmStatic
    fun getTimeOffsetInt(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 - 8 * 3600

    @JvmStatic
    fun reminderDBToReminderBT(reminderDB: ReminderDB) = ReminderBT(reminderDB.id, reminderDB.type, 0, 0, 0,
            reminderDB.hour, reminderDB.min, reminderDB.shock, reminderDB.cycle.toByte(), reminderDB.isCheck, reminderDB.content)
}
