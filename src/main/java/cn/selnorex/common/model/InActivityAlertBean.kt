/*
 * Serializable inactivity-alert settings: an enable flag, an interval, a start and end time each
 * split into hour and minute, and a cycle value.
 */
package cn.selnorex.common.model

import java.io.Serializable

class InActivityAlertBean(var enable: Boolean,var interval:Int,var startHour:Int,var startMin:Int,var endHour:Int,var endMin:Int,var cycle:Int):Serializable {

    /**
     * Prints the fields in constructor order.
     */
    override fun toString(): String {
        return "InActivityAlertBean{" +
                "enable=" + enable +
                ", interval=" + interval +
                ", startHour=" + startHour +
                ", startMin=" + startMin +
                ", endHour=" + endHour +
                ", endMin=" + endMin +
                ", cycle=" + cycle +
                '}'
    }
}
