package cn.selnorex.messagepush.mode

import android.app.Notification
import android.service.notification.StatusBarNotification

/**
 * What a posted notification shows: title, content (its one-line text), text (the expanded text,
 * empty when there is none), name (sub text, e.g. the account or conversation) and when it came.
 */
class Notifications(
        @JvmField var packageName: String?,
        @JvmField var title: String?,
        @JvmField var content: String?,
        @JvmField var text: String?,
        @JvmField var name: String?,
        @JvmField var timeStamp: Long
) {
    override fun toString() = "Notifications(packageName=$packageName, title=$title, content=$content, text=$text, name=$name, timeStamp=$timeStamp)"

    companion object {
        @JvmStatic
        fun from(sbn: StatusBarNotification): Notifications {
            val n = sbn.notification
            val e = n.extras
            fun s(key: String) = e?.getCharSequence(key)?.toString()
            val content = s(Notification.EXTRA_TEXT) ?: n.tickerText?.toString()
            val big = s(Notification.EXTRA_BIG_TEXT)
            return Notifications(sbn.packageName, s(Notification.EXTRA_TITLE), content,
                    if (big == content) "" else big ?: "", s(Notification.EXTRA_SUB_TEXT), sbn.postTime)
        }

        /** Progress (downloads, uploads) and ongoing notifications are not worth a push. */
        @JvmStatic
        fun isUseless(sbn: StatusBarNotification): Boolean =
            sbn.isOngoing || (sbn.notification.extras?.getInt(Notification.EXTRA_PROGRESS_MAX) ?: 0) > 0
    }
}
