package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** WeChat: strips the "[N条]" count prefix; drops summaries. */
object WeChat {
    @JvmStatic
    fun parse(n: Notifications): Boolean {
        if (!hasMessage(n)) return false
        n.content = n.content?.replace(Regex("""^\[\d+条]"""), "")
        return !n.content.isNullOrEmpty()
    }
}
