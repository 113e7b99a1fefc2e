/*
 * Pushes a notification only when hasMessage finds a message in it.
 */
package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications

/** Twitter: drops summaries. */
object Twitter {
    @JvmStatic
    fun parse(n: Notifications): Boolean = hasMessage(n)
}
