package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Inbox by Gmail: drops summaries. */
object GoogleInBox {
    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n)
}
