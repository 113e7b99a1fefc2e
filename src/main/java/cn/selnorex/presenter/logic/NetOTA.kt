/*
 * Checks for firmware and fetches it on OkHttp's threads. init must run first, since
 * checkUpdateNow does nothing without a client or an updateType. Each check cancels the one before
 * it. The answer is parsed into Firmware, and the files are downloaded one after another on the
 * same callback thread before the message is posted. onDestroy cancels a check still pending.
 */
package cn.selnorex.presenter.logic

import android.text.TextUtils
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.ota.util.OtaAppContext
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException

/**
 * Asks the app server for the newest firmware of the bound watch's type (GET
 * firmware/latest?deviceType=&dfuName=, answer {"version": "...", "files": {"apollo": url,
 * "nordic": url, "touchPanel": url, "heartRate": url, "freeScale": url, "pictures": [url, ...]}}).
 * When it differs from the watch's version, downloads the files and posts MSG_TYPE_NEW_VERSION with
 * their paths; otherwise MSG_TYPE_NO_NEW_VERSION.
 */
object NetOTA {
    private const val TAG = "NetOTA"
    /**
     * Sent as deviceType; null or empty means no check is made.
     */
    var updateType: String? = ""
    /**
     * Made once by init; while null, checks return at once.
     */
    private var client: OkHttpClient? = null
    /**
     * The latest check, kept so a new check or onDestroy can cancel it; the file downloads are
     * separate calls it doesn't cover.
     */
    private var call: Call? = null

    /**
     * Gson fills the fields by name; files holds Any because "pictures" is a list while the other
     * entries are strings.
     */
    private class Firmware(val version: String?, val files: Map<String, Any>?)

    fun init() {
        if (client == null) client = OkHttpClient()
    }

    fun checkUpdateNow(dfuName: String?) {
        val type = updateType
        val http = client
        if (type.isNullOrEmpty() || http == null) return
        val host = if (TextUtils.isEmpty(ServerVal.host)) Urls.HOST else ServerVal.host
        // Appended to whatever path the host already has; a host that doesn't parse ends the check
        // with no message posted.
        val url = HttpUrl.parse(host)?.newBuilder()?.addPathSegments("firmware/latest")
            ?.addQueryParameter("deviceType", type)?.addQueryParameter("dfuName", dfuName ?: "")?.build() ?: return
        call?.cancel()
        call = http.newCall(Request.Builder().url(url).build()).also {
            it.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = LogUtil.e(TAG, "firmware check failed: ${e.message}")

                override fun onResponse(call: Call, response: Response) {
                    // A failed status or an empty body ends the check silently; use closes the
                    // response either way.
                    val body = response.use { r -> if (r.isSuccessful) r.body()?.string() else null } ?: return
                    val firmware = Gson().fromJson(body, Firmware::class.java)
                    // Any difference counts as new, even an older server version: "1.2.0" against
                    // a watch on "1.2.1" downloads "1.2.0".
                    if (firmware?.version.isNullOrEmpty() || firmware.version == PSP.deviceVersion) {
                        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_NO_NEW_VERSION"))
                        return
                    }
                    // When any file fails, nothing is posted.
                    val paths = download(http, firmware) ?: return
                    EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_NEW_VERSION").apply {
                        serverVersion = firmware.version
                        otaPathVersion = paths
                    })
                }
            })
        }
    }

    /** Loads each file into files/ota/<version>/; null when one fails. */
    private fun download(http: OkHttpClient, firmware: Firmware): OTAPathVersion? {
        val dir = File(OtaAppContext.context?.filesDir ?: return null, "ota/${firmware.version}")
        dir.mkdirs()
        // An entry that is missing or not a string gives "" for that part; a failed status throws
        // and abandons the whole set.
        fun get(url: Any?, name: String): String {
            if (url !is String || url.isEmpty()) return ""
            val file = File(dir, name)
            http.newCall(Request.Builder().url(url).build()).execute().use { r ->
                if (!r.isSuccessful) throw IOException("$url: ${r.code()}")
                file.writeBytes(r.body()!!.bytes())
            }
            return file.path
        }
        return try {
            val f = firmware.files ?: emptyMap()
            OTAPathVersion().apply {
                apolloPath = get(f["apollo"], "apollo.bin")
                nordicPath = get(f["nordic"], "nordic.zip")
                touchPanelPath = get(f["touchPanel"], "touch_panel.bin")
                heartRatePath = get(f["heartRate"], "heart_rate.bin")
                freeScalePath = get(f["freeScale"], "free_scale.bin")
                // Files are named by their position in the list: the second URL is saved as
                // picture_1.bin.
                picturePathArray = (f["pictures"] as? List<*>)?.mapIndexed { i, u -> get(u, "picture_$i.bin") }?.toTypedArray()
                // The version, a colon, then every files value joined with commas in the map's
                // order; a list value appears in its string form.
                filesStr = firmware.version + ":" + f.values.joinToString(",")
            }
        } catch (e: IOException) {
            LogUtil.e(TAG, "firmware download failed: ${e.message}")
            null
        }
    }

    fun onDestroy() {
        call?.cancel()
        call = null
    }
}
