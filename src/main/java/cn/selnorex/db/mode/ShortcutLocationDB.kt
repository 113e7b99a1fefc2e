package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport

/** A location kept among the watch's shortcuts, at position num. */
class ShortcutLocationDB : LitePalSupport() {
    var id: Long = 0
    var num: Int = 0
    var name: String = ""
}
