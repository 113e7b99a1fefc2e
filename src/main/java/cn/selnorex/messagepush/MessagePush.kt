package cn.selnorex.messagepush

import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.bluetooth.util.ParseUtil
import cn.selnorex.messagepush.mode.NotificationInfo
import cn.selnorex.messagepush.util.LogUtil

/**
 * Pushes notifications to every connected watch. Frame 0x10, payload: type, unread count, shock,
 * time (4 bytes, seconds), title length and title, content length (2 bytes) and content, both texts
 * in ParseUtil.stringToUnicode form and cut to what the watch shows.
 */
object MessagePush {
    private const val TAG = "MessagePush"
    const val CMD_NOTIFICATION = 0x10
    const val TYPE_EMAIL = 3
    const val TYPE_CALENDAR = 4
    private const val MAX_TITLE = 32
    private const val MAX_CONTENT = 120

    fun sendSocial(info: NotificationInfo) = send(info)

    fun sendEmail(info: NotificationInfo) = send(info)

    fun sendCalendar(info: NotificationInfo) = send(info)

    private fun text(s: String?, max: Int): ByteArray = ParseUtil.stringToUnicode((s ?: "").take(max)) ?: ByteArray(0)

    @JvmStatic
    fun frame(info: NotificationInfo): ByteArray {
        val title = text(info.title, MAX_TITLE)
        val content = text(info.content, MAX_CONTENT)
        val head = byteArrayOf(info.notificationType.toByte(), info.count.coerceAtMost(255).toByte(), info.shock.toByte())
        return MBluetooth.frame(CMD_NOTIFICATION, head + ParseUtil.longToByteArray(info.timeStamp / 1000, 4) +
                byteArrayOf(title.size.toByte()) + title + ParseUtil.intToByteArray(content.size, 2) + content)
    }

    private fun send(info: NotificationInfo) {
        val macs = MBluetooth.connectedMacs()
        LogUtil.i(TAG, "push type ${info.notificationType} (${info.count}) to $macs")
        val frame = frame(info)
        for (mac in macs) MBluetooth.send(mac, frame, true, 1) { if (it == null) LogUtil.e(TAG, "push to $mac failed") }
    }
}
