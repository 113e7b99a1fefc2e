/*
 * Pushes a notification only when hasMessage finds a message in it.
 */
package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** KakaoTalk: drops summaries. */
object KakaoTalk {
    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n)
}
