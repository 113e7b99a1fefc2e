package cn.selnorex.presenter

import android.content.Context
import android.content.Intent
import cn.selnorex.messagepush.service.NotificationMonitorClientService

/** The presenter layer's hold on the application context. */
object PresenterAppContext {
    var context: Context? = null
        private set

    fun setContext(context: Context?) {
        this.context = context
        PPublicVar.listenLocation()
    }

    /** Stops pushing the phone's notifications to the watch (on exit and log-out). */
    fun onExitPush() {
        val ctx = context ?: return
        ctx.stopService(Intent(ctx, NotificationMonitorClientService::class.java))
    }
}
