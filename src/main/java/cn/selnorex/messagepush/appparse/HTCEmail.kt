package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** HTC Mail: drops summaries. */
object HTCEmail {
    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n)
}
