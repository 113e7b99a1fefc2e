package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** QQ Mail: drops summaries. */
object QQEmail {
    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n)
}
