package cn.selnorex.messagepush.mode

/** One push to the watch. shock 0xFF lets the watch use its own vibration for the type. */
class NotificationInfo(
        @JvmField var title: String?,
        @JvmField var content: String?,
        @JvmField var timeStamp: Long,
        @JvmField var notificationType: Int,
        @JvmField var count: Int,
        @JvmField var shock: Int,
        @JvmField var isRemove: Boolean
)
