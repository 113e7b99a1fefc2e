package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport

/** One exercise recorded by the NB watch: ended at endTimeStamp (s), lasted sportTime (s); isUpdateIng -1 until uploaded. */
class RealTimeSportDB : LitePalSupport() {
    var id: Long = 0
    var endTimeStamp: Long = 0
    var sportTime: Int = 0
    var distance: Int = 0
    var calories: Int = 0
    @set:JvmName("setIsUpdateIng") @get:JvmName("getIsUpdateIng")
    var isUpdateIng: Int = -1
}
