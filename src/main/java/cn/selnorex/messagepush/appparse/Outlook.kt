package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Outlook (old app): drops summaries. */
object Outlook {
    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n)
}
