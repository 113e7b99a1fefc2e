package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport

/**
 * A day's heart rate (date yyyy-MM-dd): detail holds "slot&bpm," with 5-minute slots of the day,
 * submit the values measured on demand, in the same form.
 */
class HeartRateDB() : LitePalSupport() {
    var id: Long = 0
    var avg: Int = 0
    var detail: String = ""
    var submit: String = ""
    var date: String = ""
    var lastHeartValue: Int = 0
    @set:JvmName("setIsUpdateIng") @get:JvmName("getIsUpdateIng")
    var isUpdateIng: Int = -1

    constructor(avg: Int, detail: String, date: String, isUpdateIng: Int) : this() {
        this.avg = avg
        this.detail = detail
        this.date = date
        this.isUpdateIng = isUpdateIng
    }

    override fun toString() = "HeartRateDB(id=$id, date=$date, avg=$avg, lastHeartValue=$lastHeartValue, detail=$detail, submit=$submit, isUpdateIng=$isUpdateIng)"
}
