package cn.selnorex.common.utils

import cn.selnorex.db.mode.SleepDB

/**
 * Sleep records in time order: by day, then by the time that starts the record's detail
 * ("time&type,..." with sortable time text).
 */
class OrderSleepDBListByTime : Comparator<SleepDB> {
    override fun compare(o1: SleepDB, o2: SleepDB): Int {
        val byDate = (o1.date ?: "").compareTo(o2.date ?: "")
        return if (byDate != 0) byDate else (o1.detail ?: "").substringBefore('&').compareTo((o2.detail ?: "").substringBefore('&'))
    }
}
