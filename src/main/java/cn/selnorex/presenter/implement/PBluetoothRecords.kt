package cn.selnorex.presenter.implement

import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.bluetooth.util.ParseUtil
import cn.selnorex.db.mode.GPSDB
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import org.litepal.LitePal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Keeps what PBluetooth read from the watch in the local database (through PDB), in the forms
 * the screens read: sport records per time, a night per SleepDB ("time&type," details), a day's
 * heart rate as 5-minute slots, exercises and GPS positions of the NB watch, and the reminders as
 * the watch holds them.
 */
internal object PBluetoothRecords {
    private fun le(b: ByteArray, i: Int, n: Int) = ParseUtil.bytesToLong(b, i, i + n - 1)
    private fun day(sec: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(sec * 1000)
    private fun time(sec: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(sec * 1000)

    /** Record: time (s, 4 bytes), steps (4), calories (4), distance in m (4), sport minutes (2). */
    fun saveSport(records: List<ByteArray>) = PDB.addSportCacheList(records.map {
        SportCacheDB().apply {
            timeStamp = le(it, 0, 4); step = le(it, 4, 4).toInt(); calories = le(it, 8, 4)
            distance = le(it, 12, 4).toInt(); sportTime = le(it, 16, 2).toInt(); isUpdateIng = -1
        }
    })

    /** Record: fell asleep and woke (s, 4 bytes each), then deep, light and awake minutes (2 each), in that order of the night. */
    fun saveSleep(records: List<ByteArray>) = PDB.addSleepList(records.map {
        val start = le(it, 0, 4)
        val end = le(it, 4, 4)
        val deep = le(it, 8, 2).toInt()
        val light = le(it, 10, 2).toInt()
        val awake = le(it, 12, 2).toInt()
        SleepDB().apply {
            date = day(end)
            detail = "${time(start)}&1,${time(start + deep * 60L)}&2,${time(start + (deep + light) * 60L)}&3,${time(end)}&4,"
            this.deep = deep; this.light = light; this.awake = awake; total = deep + light; isUpdateIng = -1
        }
    })

    /** Record: time (s, 4 bytes) and beats per minute; one HeartRateDB per day of the server (UTC+8) with its "slot&bpm," 5-minute slots. */
    fun saveHeartRate(records: List<ByteArray>) {
        val days = LinkedHashMap<String, StringBuilder>()
        val lasts = HashMap<String, Int>()
        var last = 0
        for (r in records) {
            val sec = le(r, 0, 4)
            val c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).apply { timeInMillis = sec * 1000 }
            val slot = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / 5
            last = r[4].toInt() and 0xFF
            lasts[String.format(Locale.US, "%tF", c)] = last
            days.getOrPut(String.format(Locale.US, "%tF", c)) { StringBuilder() }.append(slot).append('&').append(last).append(',')
        }
        PDB.updateHeartRateDetailList(days.map { (date, detail) -> HeartRateDB(0, detail.toString(), date, -1).apply { lastHeartValue = lasts.getValue(date) } })
    }

    /** Record: ended (s, 4 bytes), lasted (s, 4), distance in m (4), calories (4). */
    fun saveExercises(records: List<ByteArray>) = PDB.addRealTimeSportList(records.map {
        RealTimeSportDB().apply {
            endTimeStamp = le(it, 0, 4); sportTime = le(it, 4, 4).toInt(); distance = le(it, 8, 4).toInt()
            calories = le(it, 12, 4).toInt(); isUpdateIng = -1
        }
    })

    /** Record: time (s, 4 bytes), latitude and longitude in millionths of a degree (4 each, signed). */
    fun saveGps(records: List<ByteArray>) = records.forEach {
        GPSDB().apply {
            timeStamp = le(it, 0, 4); latitude = ParseUtil.bytesToInt(it, 4) / 1e6; longitude = ParseUtil.bytesToInt(it, 8) / 1e6
            uploadFlag = -1
        }.saveOrUpdate("timeStamp = ?", le(it, 0, 4).toString())
    }

    private fun toDB(r: ReminderBT) = ReminderDB().apply {
        id = r.id; type = r.type; hour = r.hour; min = r.min; shock = r.shock
        cycle = r.cycle.toInt() and 0xFF; isCheck = r.isOpen; content = r.content ?: ""
    }

    /** The watch's reminders take the place of the local ones. */
    fun replaceReminders(list: List<ReminderBT>) {
        PDB.delAllReminder()
        list.forEach { toDB(it).save() }
    }

    fun saveReminder(r: ReminderBT) {
        toDB(r).save()
    }

    fun changeReminder(old: ReminderBT, new: ReminderBT) {
        deleteReminder(old)
        saveReminder(new)
    }

    fun deleteReminder(r: ReminderBT) {
        LitePal.deleteAll(ReminderDB::class.java, "id = ?", r.id.toString())
    }
}
