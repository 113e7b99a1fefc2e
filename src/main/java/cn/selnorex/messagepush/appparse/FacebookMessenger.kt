package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Messenger: drops summaries; the sender (title) leads the body of a group chat. */
object FacebookMessenger {
    @JvmStatic
    fun parse(n: Notifications): Boolean {
        if (!hasMessage(n)) return false
        if (!n.name.isNullOrEmpty()) n.content = n.title + ": " + n.content
        return true
    }
}
