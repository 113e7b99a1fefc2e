/*
 * Serializable sleep preset with an enable flag and bed and awake times split into hour and
 * minute, all zero or false until set.
 */
package cn.selnorex.common.model

import java.io.Serializable

class PresetSleepSettingBean:Serializable {
    var enable: Boolean = false
    var bedHour: Int = 0
    var bedMin: Int = 0
    var awakeHour: Int = 0
    var awakeMin: Int = 0
    override fun toString(): String {
        return "PresetSleepSettingBean{" +
                "enable=" + enable +
                ", bedHour=" + bedHour +
                ", bedMin=" + bedMin +
                ", awakeHour=" + awakeHour +
                ", awakeMin=" + awakeMin +
                '}'
    }
}
