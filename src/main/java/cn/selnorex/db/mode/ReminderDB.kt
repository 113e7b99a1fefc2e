package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport
import java.io.Serializable

/** A reminder kept on the watch: its id there, type, time, vibration, weekday bits (127 every day), switch and text. */
class ReminderDB : LitePalSupport(), Serializable {
    var id: Int = 0
    var type: Int = 0
    var hour: Int = 0
    var min: Int = 0
    var shock: Int = 0
    var cycle: Int = 0
    var isCheck: Boolean = true
    var content: String = ""

    override fun toString() = "ReminderDB(id=$id, type=$type, $hour:$min, shock=$shock, cycle=$cycle, isCheck=$isCheck, content=$content)"
}
