/*
 * Serializable heart-rate settings for auto tracking, frequency, alert and a min and max value,
 * all false or zero until set.
 */
package cn.selnorex.common.model

import java.io.Serializable

class HeartRateSettingBean:Serializable {
    var autoTrack: Boolean = false
    var frequency: Int=0
    var alert: Boolean = false
    var min: Int = 0
    var max:Int=0

    /**
     * Prints every field in declaration order.
     */
    override fun toString(): String {
        return "HeartRateSettingBean{" +
                "autoTrack=" + autoTrack +
                ", frequency=" + frequency +
                ", alert=" + alert +
                ", min=" + min +
                ", max=" + max +
                '}'
    }
}
