package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Skype: one push per message; re-posts are dropped. */
object Skype {
    private val sent = SentCrcs()

    @JvmStatic
    fun clearCRC() = sent.clear()

    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n) && sent.isNew(n)
}
