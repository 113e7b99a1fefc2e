package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport

/** A position the NB watch recorded at timeStamp (s); uploadFlag -1 until uploaded. */
class GPSDB : LitePalSupport() {
    var id: Long = 0
    var timeStamp: Long = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var uploadFlag: Int = -1
}
