package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Calendar reminders: the event title is the message, its time text the body. */
object Calendar {
    @JvmStatic
    fun parse(n: Notifications): Boolean {
        if (n.title.isNullOrEmpty()) return false
        if (n.content.isNullOrEmpty()) n.content = n.title
        return true
    }
}
