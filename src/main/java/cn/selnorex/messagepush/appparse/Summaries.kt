package cn.selnorex.messagepush.appparse

import cn.selnorex.messagepush.mode.Notifications
import java.util.zip.CRC32

/** "3 new messages", "5 messages from 2 chats", "2 new emails", "有3条新消息": group summaries, not messages. */
private val SUMMARY = Regex("""^\s*(\d+\s+(new\s+)?(messages?|emails?|notifications?|chats?)(\s+from\s+\d+\s+(chats?|conversations?))?|.*\d+\s*条新消息.*)\s*$""", RegexOption.IGNORE_CASE)

internal fun isSummary(s: String?) = s != null && SUMMARY.matches(s)

internal fun body(n: Notifications) = if (n.text.isNullOrEmpty()) n.content else n.text

/** Drops a summary; true when there is a message left to push. */
internal fun hasMessage(n: Notifications) = !body(n).isNullOrEmpty() && !isSummary(n.content) && !isSummary(n.title)

/** Remembers what was pushed, so the same message re-posted (apps update their notifications) is pushed once. */
internal class SentCrcs {
    private val seen = HashSet<Long>()

    fun isNew(n: Notifications): Boolean {
        val crc = CRC32()
        crc.update(("${n.title}\u0000${body(n)}").toByteArray())
        return seen.add(crc.value)
    }

    fun clear() = seen.clear()
}
