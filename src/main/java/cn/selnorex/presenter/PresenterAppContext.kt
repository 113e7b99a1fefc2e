package cn.selnorex.presenter

import android.content.Context
import android.content.Intent

/** The presenter layer's hold on the application context. */
object PresenterAppContext {
    private const val PUSH_SERVICE = "cn.selnorex.messagepush.service.NotificationMonitorClientService"
    var context: Context? = null
        private set

    fun setContext(context: Context?) {
        this.context = context
        PPublicVar.listenLocation()
    }

    /** Stops pushing the phone's notifications to the watch (on exit and log-out). */
    fun onExitPush() {
        val ctx = context ?: return
        ctx.stopService(Intent().setClassName(ctx, PUSH_SERVICE))
    }
}
