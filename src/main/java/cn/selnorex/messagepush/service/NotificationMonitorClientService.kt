/*
 * Receives the notification listener's posted and removed notifications through a binder and
 * passes them on to NotificationManager on the main looper. A posted StatusBarNotification is read
 * into Notifications and checked with isUseless on the binder's calling thread, and only the parse
 * is posted to the handler. A removal passes on just the package name. The binder also keeps the
 * last listener interface it was handed. The service asks to be sticky and is started through
 * startService, which logs a refused start instead of throwing.
 */
package cn.selnorex.messagepush.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.service.notification.StatusBarNotification
import cn.selnorex.messagepush.manager.NotificationManager
import cn.selnorex.messagepush.mode.Notifications
import cn.selnorex.messagepush.util.LogUtil

/**
 * The app side of the notification listener: NotificationReceiveService binds to it and hands on
 * each posted and removed notification, which goes to NotificationManager (and from there to the
 * watch) on the main thread.
 */
class NotificationMonitorClientService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: IInterface? = null

    private val binder = object : INotifyServiceInterface.INotifyServiceBinder() {
        override fun serStatusBarData(statusBarNotification: StatusBarNotification?) {
            val sbn = statusBarNotification ?: return
            val notifications = Notifications.from(sbn)
            val useless = Notifications.isUseless(sbn)
            handler.post { NotificationManager.INSTANCE.parseNotification(handler, notifications, useless) }
        }

        override fun removeStatusBar(statusBarNotification: StatusBarNotification?) {
            val pkg = statusBarNotification?.packageName ?: return
            handler.post { NotificationManager.INSTANCE.removeNotification(handler, pkg) }
        }

        override fun serviceConnected() = LogUtil.i(TAG, "notification listener connected")

        // An overload with the same name as the posting callback; this one only keeps the listener
        // interface.
        override fun serStatusBarData(iInterface: IInterface?) {
            listener = iInterface
        }

        override fun serviceDisconnected(iInterface: IInterface?) {
            // Compares the underlying binders, so a disconnect reported for some other listener
            // leaves the current one in place.
            if (listener?.asBinder() == iInterface?.asBinder()) listener = null
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * START_STICKY: the system may recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    companion object {
        private const val TAG = "NotificationMonitorClient"

        @JvmStatic
        fun startService(context: Context) {
            try {
                context.startService(Intent(context, NotificationMonitorClientService::class.java))
            } catch (e: IllegalStateException) {
                LogUtil.e(TAG, "startService: ${e.message}")
            }
        }
    }
}
