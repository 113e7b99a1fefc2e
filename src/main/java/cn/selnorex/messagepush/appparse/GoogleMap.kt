package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Google Maps navigation: the next turn goes in the title, the distance in the content. */
object GoogleMap {
    @JvmStatic
    fun parse(n: Notifications): Boolean {
        if (n.title.isNullOrEmpty()) return false
        if (n.content.isNullOrEmpty()) n.content = n.title
        return true
    }
}
