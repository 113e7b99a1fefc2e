package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport

/** Steps, distance (m), calories (cal) and sport time (min) from timeStamp (s) on; isUpdateIng -1 until uploaded. */
class SportCacheDB : LitePalSupport() {
    var id: Long = 0
    var timeStamp: Long = 0
    var step: Int = 0
    var distance: Int = 0
    var calories: Long = 0
    var sportTime: Int = 0
    @set:JvmName("setIsUpdateIng") @get:JvmName("getIsUpdateIng")
    var isUpdateIng: Int = -1

    override fun toString() = "SportCacheDB(id=$id, timeStamp=$timeStamp, step=$step, distance=$distance, calories=$calories, sportTime=$sportTime, isUpdateIng=$isUpdateIng)"
}
