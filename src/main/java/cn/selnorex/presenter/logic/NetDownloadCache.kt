/*
 * Runs one history download at a time on its own thread: an EventBus message starts it, the
 * isDownloading flag keeps a second one out until the first ends, and the lock on NetUploadCache
 * keeps it apart from an upload. Sport, heart-rate and sleep answers are fetched in that order,
 * one blocking request after another. Rows the phone holds newer copies of are dropped before the
 * rest are written through PDB. The permit message is posted only when all three steps passed.
 */
package cn.selnorex.presenter.logic

import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.presenter.util.TimeUtil
import cn.selnorex.server.ServerManager
import cn.selnorex.server.mode.sport.GetHeartRateData
import cn.selnorex.server.mode.sport.GetSleepData
import cn.selnorex.server.mode.sport.GetSportData
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import rx.schedulers.Schedulers
import java.util.Calendar

/**
 * Fetches the account's stored activity history (steps, heart rate, sleep of the last
 * DOWNLOAD_DAYS days) from the server into the local tables on "MSG_DOWNLOAD_DATA", then tells
 * the screens with "MSG_PERMIT_START_DOWNLOAD_DATA".
 */
object NetDownloadCache {
    private const val TAG = "NetDownloadCache"
    /**
     * Length of the window asked for; with "now" on March 31 the window starts March 1 at the same
     * time of day.
     */
    private const val DOWNLOAD_DAYS = 30
    /**
     * Sent as the time-zone field of all three requests, whatever zone the phone is in.
     */
    private const val TIME_ZONE = 8

    /**
     * Set in onEvent and cleared in download's finally, so a failed run still lets the next
     * MSG_DOWNLOAD_DATA start another.
     */
    @Volatile
    private var isDownloading = false

    fun init() {
        // EventBus throws when an object registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(info: UIModuleCallBackInfo) {
        // Needs a bound watch; without one the message is ignored and no thread starts.
        if (info.msgType == "MSG_DOWNLOAD_DATA" && !isDownloading && !PSP.watchID.isNullOrEmpty()) {
            isDownloading = true
            // not while an upload runs: a row it marks uploaded would be taken for the server's older copy
            Thread { synchronized(NetUploadCache) { download() } }.start()
        }
    }

    private fun download() {
        // The window ends now and starts DOWNLOAD_DAYS calendar days earlier, with the same clock
        // time at both ends.
        val end = Calendar.getInstance()
        val start = end.clone() as Calendar
        start.add(Calendar.DAY_OF_MONTH, -DOWNLOAD_DAYS)
        // Converted to seconds before formatting.
        val startTime = TimeUtil.timeStampToString(start.timeInMillis / 1000, -1)
        val endTime = TimeUtil.timeStampToString(end.timeInMillis / 1000, -1)
        // A missing account or watch id is sent as an empty string.
        val accountId = PSP.accountID ?: ""
        val watchId = PSP.watchID ?: ""
        val service = ServerManager.getUrlService()
        // An exception from any request or write ends the whole run: later steps and the permit
        // message are skipped.
        try {
            service.getSportData(GetSportData(accountId, watchId, TIME_ZONE, startTime, endTime))
                    .subscribeOn(Schedulers.immediate()).toBlocking().single()?.let { net ->
                        val array = ModeConvertUtil.sportSERToSportCacheDBList(net.details)
                        // Element 0 of the converter's result is cast to day rows and element 1 to
                        // real-time rows; a day the phone still has waiting for upload is left
                        // out, so the local copy wins.
                        @Suppress("UNCHECKED_CAST")
                        (array[0] as List<SportCacheDB>?)?.filter { !notUploaded(SportCacheDB::class.java, "timeStamp", it.timeStamp.toString()) }
                                ?.takeIf { it.isNotEmpty() }?.let { PDB.addSportCacheList(it) }
                        @Suppress("UNCHECKED_CAST")
                        (array[1] as List<RealTimeSportDB>?)?.takeIf { it.isNotEmpty() }?.let { PDB.addRealTimeSportList(it) }
                    }
            // Heart-rate rows are matched to pending local rows by their date.
            service.getHeartRateData(GetHeartRateData(accountId, watchId, TIME_ZONE, startTime, endTime))
                    .subscribeOn(Schedulers.immediate()).toBlocking().single()?.let { net ->
                        val list: List<HeartRateDB>? = ModeConvertUtil.heartRateSERToHeartRateDBList(net.details)
                                ?.filter { !notUploaded(HeartRateDB::class.java, "date", it.date) }
                        list?.takeIf { it.isNotEmpty() }?.let { PDB.updateHeartRateDetailList(it) }
                    }
            service.getSleepData(GetSleepData(accountId, watchId, TIME_ZONE, startTime, endTime))
                    .subscribeOn(Schedulers.immediate()).toBlocking().single()?.let { net ->
                        // a night this phone synced and uploaded comes back with a coarser detail: the one held stays
                        val list: List<SleepDB>? = ModeConvertUtil.sleepSERToSleepDBList(net.sleeps).filter {
                            // Keeps a night out when a local row has the same date and a detail
                            // with the same first time; a server detail "1320&2,1400&1" gives the
                            // pattern "1320&%".
                            LitePal.where("date = ? and detail like ?", it.date, it.detail.substringBefore("&") + "&%").count(SleepDB::class.java) == 0
                        }
                        list?.takeIf { it.isNotEmpty() }?.let { PDB.addSleepList(it) }
                    }
            // Posted only after all three steps have finished.
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_PERMIT_START_DOWNLOAD_DATA"))
        } catch (e: Exception) {
            LogUtil.e(TAG, "download: $e")
        } finally {
            isDownloading = false
        }
    }

    /** Whether the phone holds a row of [type] with that [column] value that is not uploaded yet: it is newer than the server's copy. */
    private fun notUploaded(type: Class<out LitePalSupport>, column: String, value: String) =
            LitePal.where("$column = ? and isUpdateIng = -1", value).count(type) > 0
}
