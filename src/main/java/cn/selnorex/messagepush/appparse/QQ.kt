package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** QQ: drops the "N contacts sent N messages" summary and strips the "[N条]" count prefix. */
object QQ {
    @JvmStatic
    fun parse(n: Notifications): Boolean {
        if (!hasMessage(n)) return false
        n.content = n.content?.replace(Regex("""^\[\d+条]"""), "")
        return true
    }
}
