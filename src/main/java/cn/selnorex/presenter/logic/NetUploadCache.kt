package cn.selnorex.presenter.logic

import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The data exchange after a sync ("MSG_UPLOAD_DATA"): the first one after an account's
 * database was chosen (resetIsFirstEnter) also fetches that account's history from the server
 * (NetDownloadCache), so a new phone or a new login shows the past days too.
 */
object NetUploadCache {
    @Volatile
    private var isFirstEnter = true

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
        if (info.msgType == "MSG_UPLOAD_DATA" && isFirstEnter) {
            isFirstEnter = false
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_DOWNLOAD_DATA"))
        }
    }
}
