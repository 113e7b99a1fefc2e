package cn.selnorex.common.model

/** A day cell of the date picker: day of month, whether it is in the shown month, whether it has workout data. */
class DayBean(var day: Int, var property: Int) {
    var hasRealTimeSport = false
}
