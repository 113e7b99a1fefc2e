package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Gmail: one push per new mail; the summary of the inbox and re-posts are dropped. */
object GMail {
    private val sent = SentCrcs()

    @JvmStatic
    fun clearCRC() = sent.clear()

    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n) && sent.isNew(n)
}
