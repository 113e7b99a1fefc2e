/*
 * A LitePal row. The no-argument constructor leaves the defaults, and the second sets every field
 * except id, storing the int rates as floats.
 */
package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport

/** A day's mean, lowest and highest heart rate, from countTimeStamp (s) on, over count values. */
class AvgHeartRateDB() : LitePalSupport() {
    var id: Long = 0
    var countTimeStamp: Long = 0
    var heartRate: Float = 0f
    var heartMin: Float = 0f
    var heartMax: Float = 0f
    var count: Int = 0
    var date: String = ""
    /**
     * JvmName keeps the Java accessors as getIsUpdateIng and setIsUpdateIng, instead of Kotlin's
     * default isUpdateIng and setUpdateIng for an is-named property.
     */
    @set:JvmName("setIsUpdateIng") @get:JvmName("getIsUpdateIng")
    var isUpdateIng: Int = -1

    constructor(countTimeStamp: Long, heartRate: Int, heartMin: Int, heartMax: Int, count: Int, date: String, isUpdateIng: Int) : this() {
        this.countTimeStamp = countTimeStamp
        this.heartRate = heartRate.toFloat()
        this.heartMin = heartMin.toFloat()
        this.heartMax = heartMax.toFloat()
        this.count = count
        this.date = date
        this.isUpdateIng = isUpdateIng
    }

    override fun toString() = "AvgHeartRateDB(countTimeStamp=$countTimeStamp, date=$date, heartRate=$heartRate, heartMin=$heartMin, heartMax=$heartMax, count=$count)"
}
