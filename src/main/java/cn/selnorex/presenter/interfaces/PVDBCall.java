package cn.selnorex.presenter.interfaces;

import android.util.SparseArray;

import java.util.Calendar;
import java.util.List;

import cn.selnorex.db.mode.AvgHeartRateDB;
import cn.selnorex.db.mode.HeartRateDB;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.db.mode.ReminderDB;
import cn.selnorex.db.mode.ShortcutLocationDB;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.db.mode.SportCacheDB;

/** The screens' view of the local database. Days are local days; dates are yyyy-MM-dd. */
public interface PVDBCall {
    /** Saves sport records, one row per timeStamp (a record of a saved timeStamp replaces it). */
    void addSportCacheList(List<SportCacheDB> list);

    /** Saves exercises, one row per endTimeStamp. */
    void addRealTimeSportList(List<RealTimeSportDB> list);

    /** Saves nights, once per date and detail. */
    void addSleepList(List<SleepDB> list);

    /** Saves daily heart-rate means, one row per countTimeStamp. */
    void addAvgHeartRateList(List<AvgHeartRateDB> list);

    /** Merges each day's heart-rate detail into the stored one (shared slots averaged) and recounts its mean. */
    void updateHeartRateDetailList(List<HeartRateDB> list);

    /** The day's sport records summed into one. */
    SportCacheDB getAllDaySumSportDB(Calendar calendar);

    List<SportCacheDB> getDaySportCacheList(Calendar calendar);

    /** One summed record per day of the calendar's week (Monday first) that has any. */
    List<SportCacheDB> getWeekSportCacheList(Calendar calendar);

    /** One summed record per day of the calendar's month that has any. */
    List<SportCacheDB> getMonthSportCacheList(Calendar calendar);

    List<HeartRateDB> getHeartRateList(String date);

    /** Daily means from start to end (s, both inclusive), latest first. */
    List<AvgHeartRateDB> getAvgHeartListByDesc(long start, long end);

    List<AvgHeartRateDB> getWeekAvgHeartCacheList(Calendar calendar);

    List<AvgHeartRateDB> getMonthAvgHeartCacheList(Calendar calendar);

    List<SleepDB> getSleepList(String date);

    /** The nights of the calendar's week by day (0 the first day: Monday when mondayFirst, else Sunday). */
    SparseArray<List<SleepDB>> getWeekDetailSleep(Calendar calendar, boolean mondayFirst);

    /** The nights of the calendar's month by day (0 the 1st). */
    SparseArray<List<SleepDB>> getMonthDetailSleep(Calendar calendar);

    List<SportCacheDB> getNoUploadSportCacheList();

    List<SleepDB> getNoUploadSleepList();

    List<HeartRateDB> getNoUploadHeartRateList();

    List<ReminderDB> getReminderList();

    int getReminderCount();

    void delAllReminder();

    List<ShortcutLocationDB> getShortcutLocations();
}
