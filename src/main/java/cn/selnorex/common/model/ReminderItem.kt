/*
 * Holds one reminder row: an icon id plus either a description id with an optional tag, or time,
 * apm and week strings with a toggleType.
 */
package cn.selnorex.common.model

class ReminderItem {

    var reminderIconId: Int = 0
    var descId: Int = 0
    var time: String? = null
    var week: String? = null
    var apm: String? = null
    var toggleType: Int = 0

    /**
     * -1 marks an item built without a tag, since only the three-argument constructor sets it.
     */
    var tag: Int = -1


    constructor(reminderType: Int, descId: Int) {
        this.reminderIconId = reminderType
        this.descId = descId
    }

    constructor(reminderType: Int, descId: Int, tag: Int) {
        this.reminderIconId = reminderType
        this.descId = descId
        this.tag = tag
    }

    /**
     * Leaves descId at 0 and tag at -1, so time-based items carry no description id.
     */
    constructor(reminderType: Int, time: String, apm: String, week: String, toggleType: Int) {
        this.reminderIconId = reminderType
        this.time = time
        this.week = week
        this.apm = apm
        this.toggleType = toggleType
    }

    /**
     * Omits descId and tag, and prints reminderIconId under the reminderType label.
     */
    override fun toString(): String {
        return "ReminderItem{" +
                "reminderType=" + reminderIconId +
                "time=" + time +
                "apm=" + apm +
                "week=" + week +
                ", toggleType=" + toggleType +
                '}'.toString()
    }


}
