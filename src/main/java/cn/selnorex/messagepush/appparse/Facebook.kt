package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Facebook: drops the app's summaries. */
object Facebook {
    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n)
}
