/*
 * Runs a foreground service for as long as the app needs it, showing an ongoing notification. Each
 * start rebuilds that notification and its two intents from the brand settings in
 * DiffUIFromCustomTypeUtil. The service is started and stopped only through
 * MainActivity.setForegroundService.
 */
package cn.selnorex.common

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil

/**
 * Keeps the app in the foreground while it talks to the watch in the background. Its
 * notification opens the app, and its button sends StopServiceReceiver the brand's stop action,
 * which posts "MSG_TYPE_CLOSE_FOREGROUND_SERVER"; MainActivity then stops this service.
 */
class ForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Runs on each start request. It creates the channel again, builds the notification and
     * promotes the service, which satisfies the startForegroundService contract on Android 8 and
     * later.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from Android 8; re-creating one with the same id is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW))
        }
        val action = DiffUIFromCustomTypeUtil.updateReceiverAction()
        // The action is also used as an extra key, with value 0.
        val stop = Intent(this, StopServiceReceiver::class.java).setAction(action).putExtra(action, 0)
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android; UPDATE_CURRENT refreshes
        // extras of an existing one with request code 0.
        val flagsImmutable = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val open = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), flagsImmutable)
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(DiffUIFromCustomTypeUtil.updateNotifyIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.s_foreground_running))
                .setContentIntent(open)
                .addAction(0, getString(R.string.s_foreground_close), PendingIntent.getBroadcast(this, 0, stop, flagsImmutable))
                .setOngoing(true)
                .build()
        startForeground(NOTIFICATION_ID, notification)
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        // true also removes the ongoing notification.
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "foreground"
        private const val NOTIFICATION_ID = 1001
    }
}
