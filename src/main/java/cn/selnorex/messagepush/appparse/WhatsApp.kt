package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** WhatsApp: drops "N messages from M chats" and re-posts of a message already pushed. */
object WhatsApp {
    private val sent = SentCrcs()

    @JvmStatic
    fun clearCRC() = sent.clear()

    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n) && sent.isNew(n)
}
