package cn.selnorex.presenter.logic

import android.content.ContentValues
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil
import cn.selnorex.server.ServerManager
import cn.selnorex.server.ServerVal
import cn.selnorex.server.mode.base.BaseResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The data exchange after a sync ("MSG_UPLOAD_DATA"): the day sport, heart-rate and sleep rows not
 * yet uploaded (isUpdateIng -1) go to the server, with the fields its downloads and leaderboard
 * read back, and are marked uploaded (1) once it takes them. The first exchange after an account's
 * database was chosen (resetIsFirstEnter) then also fetches that account's history from the server
 * (NetDownloadCache), so a new phone or a new login shows the past days too.
 */
object NetUploadCache {
    private const val TAG = "NetUploadCache"

    @Volatile
    private var isFirstEnter = true

    @Volatile
    private var isUploading = false

    fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun resetIsFirstEnter() {
        isFirstEnter = true
    }

    fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(info: UIModuleCallBackInfo) {
        if (info.msgType == "MSG_UPLOAD_DATA" && !isUploading) {
            isUploading = true
            val first = isFirstEnter
            isFirstEnter = false
            Thread {
                try {
                    upload()
                } finally {
                    isUploading = false
                }
                if (first) EventBus.getDefault().post(UIModuleCallBackInfo("MSG_DOWNLOAD_DATA"))
            }.start()
        }
    }

    private fun upload() = synchronized(this) {
        val watchId = PSP.watchID ?: ""
        val service = ServerManager.getUrlService()
        send(PDB.getNoUploadSportCacheList(), SportCacheDB::class.java) { rows ->
            service.uploadSportData(mapOf("details" to rows.map {
                mapOf("watchId" to watchId, "countDate" to TimeUtil.timeStampToString(it.timeStamp * 1000, 1), "sportType" to 0,
                        "step" to it.step, "distance" to it.distance, "calories" to it.calories, "sportTime" to it.sportTime * 60)
            }))
        }
        send(PDB.getNoUploadHeartRateList(), HeartRateDB::class.java) { rows ->
            service.uploadHeartRateData(mapOf("details" to rows.map {
                mapOf("watchId" to watchId, "countDate" to it.date, "detail" to it.detail, "heartRate" to it.avg)
            }))
        }
        send(PDB.getNoUploadSleepList(), SleepDB::class.java) { rows ->
            service.uploadSleepData(mapOf("sleeps" to rows.map {
                // the detail's "time&type," entries run from falling asleep to waking
                val times = it.detail.split(",").filter { entry -> entry.contains("&") }.map { entry -> entry.substringBefore("&") }
                mapOf("watchId" to watchId, "date" to it.date, "startTime" to times.firstOrNull(), "endTime" to times.lastOrNull(),
                        "total" to it.total, "deep" to it.deep, "light" to it.light, "awake" to it.awake)
            }))
        }
    }

    /** Sends the rows with [request]; when the server takes them (code 0), each is marked uploaded. */
    private fun <T : LitePalSupport> send(rows: List<T>, type: Class<T>, request: (List<T>) -> Observable<BaseResponse>) {
        if (rows.isEmpty()) return
        try {
            val net = request(rows).subscribeOn(Schedulers.immediate()).toBlocking().single()
            if (net?.code != ServerVal.CODE_SUCCESS) {
                LogUtil.i(TAG, "${type.simpleName} upload failed: ${net?.code} ${net?.msg}")
                return
            }
            val values = ContentValues().apply { put("isUpdateIng", 1) }
            rows.forEach { LitePal.updateAll(type, values, "id = ?", it.baseObjId.toString()) }
        } catch (e: Exception) {
            LogUtil.e(TAG, "${type.simpleName} upload: $e")
        }
    }
}
