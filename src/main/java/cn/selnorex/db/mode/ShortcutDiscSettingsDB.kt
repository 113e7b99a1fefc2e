package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport

/** One entry of the watch's shortcut disc num: details is an index of PublicConstant.discTypeToResID, or "-a-b" carrying b. */
class ShortcutDiscSettingsDB : LitePalSupport() {
    var id: Long = 0
    var num: Int = 0
    var details: String = ""
}
