package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Outlook: one push per new mail; re-posts are dropped. */
object OutlookEx {
    private val sent = SentCrcs()

    @JvmStatic
    fun clearCRC() = sent.clear()

    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n) && sent.isNew(n)
}
