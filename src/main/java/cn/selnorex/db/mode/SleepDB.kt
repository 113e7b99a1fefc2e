package cn.selnorex.db.mode

import org.litepal.crud.LitePalSupport

/** One night: its date (yyyy-MM-dd), the detail "time&type," per change of sleep type, and the minutes asleep and awake. */
class SleepDB : LitePalSupport() {
    var id: Long = 0
    var date: String = ""
    var detail: String = ""
    var total: Int = 0
    var deep: Int = 0
    var light: Int = 0
    var awake: Int = 0
    @set:JvmName("setIsUpdateIng") @get:JvmName("getIsUpdateIng")
    var isUpdateIng: Int = -1

    override fun toString() = "SleepDB(id=$id, date=$date, detail=$detail, total=$total, deep=$deep, light=$light, awake=$awake, isUpdateIng=$isUpdateIng)"
}
