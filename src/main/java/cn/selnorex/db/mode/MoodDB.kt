package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport

/** A heart-rate-variability reading and the mood drawn from it, at timeStamp (s); uploadFlag -1 until uploaded. */
class MoodDB : LitePalSupport() {
    var id: Long = 0
    var timeStamp: Long = 0
    var hrv: Int = 0
    var mood: Int = 0
    var uploadFlag: Int = -1
}
