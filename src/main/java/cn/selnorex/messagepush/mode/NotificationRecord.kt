package cn.selnorex.messagepush.mode

/**
 * Push state of one app: the watch's notification type, the parser note (null: no filter), how
 * many of its notifications are unread, and when one was last added or removed.
 */
class NotificationRecord(@JvmField var notificationType: Int, @JvmField var note: String?) {
    @JvmField var notificationCount = 0
    @JvmField var addTime = 0L
    @JvmField var removeTime = 0L
}
