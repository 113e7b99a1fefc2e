package cn.selnorex.presenter.util

import android.content.Context
import android.net.ConnectivityManager
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.Locale

object CommonUtil {
    @JvmStatic
    fun checkNetWork(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Disposes the subscription if it still runs; answers null for the caller to keep. */
    @JvmStatic
    fun dispose(disposable: Disposable?): Disposable? {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
        return null
    }

    @JvmStatic
    fun setEventBus(isOpen: Boolean, subscriber: Any) {
        val bus = EventBus.getDefault()
        if (isOpen && !bus.isRegistered(subscriber)) bus.register(subscriber)
        if (!isOpen && bus.isRegistered(subscriber)) bus.unregister(subscriber)
    }

    /**
     * Called when the signed-in user enters the app and after each full sync: the presenter layer
     * takes the context, and, with isDownload, the server's data is asked for.
     */
    @JvmStatic
    @JvmOverloads
    fun enterUIInit(context: Context?, isDownload: Boolean = true) {
        PresenterAppContext.setContext(context)
        if (isDownload) EventBus.getDefault().post(UIModuleCallBackInfo("MSG_DOWNLOAD_DATA"))
    }

    /** The name of the signed-in account's database. */
    @JvmStatic
    fun returnAccountKey(pvSpCall: PVSPCall) = "account_" + pvSpCall.userInfoId

    /** The server's language code: 200 simplified Chinese, 208 other Chinese, 201 English, 202 French, 203 German. */
    @JvmStatic
    fun returnLanguage(): Int {
        val locale = Locale.getDefault()
        return when (locale.language) {
            "zh" -> if (locale.country.equals("CN", true)) 200 else 208
            "fr" -> 202
            "de" -> 203
            else -> 201
        }
    }
}
