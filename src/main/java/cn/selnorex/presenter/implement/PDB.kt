/*
 * Reads and writes the LitePal tables for sport, sleep, heart rate, reminders and shortcut
 * locations. Writes are upserts keyed on a time stamp or date, so importing the same watch records
 * twice updates rows instead of adding new ones, and heart-rate days are merged slot by slot.
 * Range queries turn a Calendar into a local-midnight start in seconds plus a count of days, then
 * query from start to start + days·DAY − 1. Week and month views are grouped or split per day from
 * that start. Rows with isUpdateIng = -1 are the ones the getNoUpload methods return.
 */
package cn.selnorex.presenter.implement

import android.util.SparseArray
import cn.selnorex.db.mode.AvgHeartRateDB
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.db.mode.ShortcutLocationDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.db.util.DBUtil
import cn.selnorex.presenter.interfaces.PVDBCall
import org.litepal.LitePal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The local database facade over the LitePal tables of the account in use. */
object PDB : PVDBCall {
    /** For callers that write PDB.INSTANCE. */
    val INSTANCE get() = this

    /**
     * Seconds in a day. Every range here is in epoch seconds, the same unit as the stored
     * timeStamp and countTimeStamp columns.
     */
    private const val DAY = 24 * 3600L

    override fun addSportCacheList(list: List<SportCacheDB>) = list.forEach { it.saveOrUpdate("timeStamp = ?", it.timeStamp.toString()) }

    override fun addRealTimeSportList(list: List<RealTimeSportDB>) = list.forEach { it.saveOrUpdate("endTimeStamp = ?", it.endTimeStamp.toString()) }

    /**
     * Keyed on both date and the whole detail string, so two different nights that end on the same
     * date are kept as separate rows.
     */
    override fun addSleepList(list: List<SleepDB>) = list.forEach { it.saveOrUpdate("date = ? and detail = ?", it.date, it.detail) }

    override fun addAvgHeartRateList(list: List<AvgHeartRateDB>) = list.forEach { it.saveOrUpdate("countTimeStamp = ?", it.countTimeStamp.toString()) }

    /**
     * With no stored row for the date, the new row is saved with avg computed from its detail.
     * Otherwise the stored row absorbs the new slots through combineNewHeartRateDetail and
     * recomputes avg. It takes submit only when that is non-empty and lastHeartValue only when it
     * is positive. isUpdateIng is always overwritten, so merging an incoming row that carries -1
     * marks the day as not uploaded again.
     */
    override fun updateHeartRateDetailList(list: List<HeartRateDB>) {
        for (heartRate in list) {
            val stored = LitePal.where("date = ?", heartRate.date).findFirst(HeartRateDB::class.java)
            if (stored == null) {
                if (heartRate.detail.isNotEmpty()) heartRate.avg = DBUtil.countHeartRateAvg(heartRate.detail)
                heartRate.save()
                continue
            }
            if (heartRate.detail.isNotEmpty()) {
                stored.detail = DBUtil.combineNewHeartRateDetail(stored.detail, heartRate.detail)
                stored.avg = DBUtil.countHeartRateAvg(stored.detail)
            }
            if (heartRate.submit.isNotEmpty()) stored.submit = heartRate.submit
            if (heartRate.lastHeartValue > 0) stored.lastHeartValue = heartRate.lastHeartValue
            stored.isUpdateIng = heartRate.isUpdateIng
            stored.save()
        }
    }

    /**
     * Totals every record from local midnight through 23:59:59 of the calendar's day; with no
     * records it returns an all-zero record stamped at midnight.
     */
    override fun getAllDaySumSportDB(calendar: Calendar): SportCacheDB {
        val start = dayStart(calendar)
        return sum(start, sportBetween(start, start + DAY - 1))
    }

    override fun getDaySportCacheList(calendar: Calendar): MutableList<SportCacheDB> {
        val start = dayStart(calendar)
        return sportBetween(start, start + DAY - 1)
    }

    /**
     * Weeks here always start on Monday; only getWeekDetailSleep lets the caller choose.
     */
    override fun getWeekSportCacheList(calendar: Calendar) = sumPerDay(weekStart(calendar, true), 7)

    override fun getMonthSportCacheList(calendar: Calendar) = sumPerDay(monthStart(calendar), monthDays(calendar))

    override fun getHeartRateList(date: String): MutableList<HeartRateDB> = LitePal.where("date = ?", date).find(HeartRateDB::class.java)

    override fun getAvgHeartListByDesc(start: Long, end: Long): MutableList<AvgHeartRateDB> =
            LitePal.where("countTimeStamp >= ? and countTimeStamp <= ?", start.toString(), end.toString())
                    .order("countTimeStamp desc").find(AvgHeartRateDB::class.java)

    override fun getWeekAvgHeartCacheList(calendar: Calendar) = avgHeartBetween(weekStart(calendar, true), 7)

    override fun getMonthAvgHeartCacheList(calendar: Calendar) = avgHeartBetween(monthStart(calendar), monthDays(calendar))

    override fun getSleepList(date: String): MutableList<SleepDB> = LitePal.where("date = ?", date).order("id").find(SleepDB::class.java)

    override fun getWeekDetailSleep(calendar: Calendar, mondayFirst: Boolean) = sleepBetween(weekStart(calendar, mondayFirst), 7)

    override fun getMonthDetailSleep(calendar: Calendar) = sleepBetween(monthStart(calendar), monthDays(calendar))

    override fun getNoUploadSportCacheList(): MutableList<SportCacheDB> = LitePal.where("isUpdateIng = -1").find(SportCacheDB::class.java)

    override fun getNoUploadSleepList(): MutableList<SleepDB> = LitePal.where("isUpdateIng = -1").find(SleepDB::class.java)

    override fun getNoUploadHeartRateList(): MutableList<HeartRateDB> = LitePal.where("isUpdateIng = -1").find(HeartRateDB::class.java)

    override fun getReminderList(): MutableList<ReminderDB> = LitePal.order("id").find(ReminderDB::class.java)

    override fun getReminderCount() = LitePal.where().count(ReminderDB::class.java)

    override fun delAllReminder() {
        LitePal.deleteAll(ReminderDB::class.java)
    }

    override fun getShortcutLocations(): MutableList<ShortcutLocationDB> = LitePal.order("num").find(ShortcutLocationDB::class.java)

    private fun sportBetween(start: Long, end: Long): MutableList<SportCacheDB> =
            LitePal.where("timeStamp >= ? and timeStamp <= ?", start.toString(), end.toString())
                    .order("timeStamp").find(SportCacheDB::class.java)

    /**
     * Folds a list into one new record stamped start; an empty list gives zeros in every total.
     */
    private fun sum(start: Long, records: List<SportCacheDB>) = SportCacheDB().apply {
        timeStamp = start
        step = records.sumOf { it.step }
        distance = records.sumOf { it.distance }
        calories = records.sumOf { it.calories }
        sportTime = records.sumOf { it.sportTime }
    }

    /**
     * Buckets records by whole days after start. For example, a stamp of start + 90000 s goes to
     * bucket 1 (90000 / 86400 = 1). Days with no records are left out, so the result can be
     * shorter than days and must be matched by timeStamp, not by index.
     */
    private fun sumPerDay(start: Long, days: Int): MutableList<SportCacheDB> {
        val byDay = sportBetween(start, start + days * DAY - 1).groupBy { (it.timeStamp - start) / DAY }
        return byDay.keys.sorted().mapTo(ArrayList()) { sum(start + it * DAY, byDay.getValue(it)) }
    }

    private fun avgHeartBetween(start: Long, days: Int): MutableList<AvgHeartRateDB> =
            LitePal.where("countTimeStamp >= ? and countTimeStamp <= ?", start.toString(), (start + days * DAY - 1).toString())
                    .order("countTimeStamp").find(AvgHeartRateDB::class.java)

    /**
     * Always holds one entry per day index from 0 to days − 1, with an empty list where no sleep
     * was stored. Dates are formatted in the default time zone, as saveSleep formats SleepDB.date.
     */
    private fun sleepBetween(start: Long, days: Int): SparseArray<List<SleepDB>> {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val byDay = SparseArray<List<SleepDB>>()
        for (day in 0 until days) {
            byDay.put(day, getSleepList(format.format((start + day * DAY) * 1000)))
        }
        return byDay
    }

    /**
     * Works on a clone, so the caller's Calendar is left unchanged; the result is midnight in that
     * Calendar's own zone, in seconds.
     */
    private fun dayStart(calendar: Calendar): Long {
        val day = calendar.clone() as Calendar
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        return day.timeInMillis / 1000
    }

    /**
     * Steps back 0 to 6 days to the first day of the week. For example, a Wednesday (DAY_OF_WEEK
     * 4) with Monday (2) first goes back (4 − 2 + 7) % 7 = 2 days.
     */
    private fun weekStart(calendar: Calendar, mondayFirst: Boolean): Long {
        val day = calendar.clone() as Calendar
        val firstDay = if (mondayFirst) Calendar.MONDAY else Calendar.SUNDAY
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7))
        return dayStart(day)
    }

    private fun monthStart(calendar: Calendar): Long {
        val day = calendar.clone() as Calendar
        day.set(Calendar.DAY_OF_MONTH, 1)
        return dayStart(day)
    }

    /**
     * Gives 28 to 31 from the calendar's own month, so a month view covers exactly that month.
     */
    private fun monthDays(calendar: Calendar) = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
}
