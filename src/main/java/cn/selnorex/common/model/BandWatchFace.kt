/*
 * Describes a dial as eight integer format settings plus a preview image id and a selection flag.
 * The constructors fill all fields, only the formats, or only the image, and each leaves the rest
 * at 0 or false. equals and hashCode use just the eight formats. Two dials that differ only in
 * facePhoto or isSelect are therefore equal and hash alike. toString, by contrast, prints every
 * field.
 */
package cn.selnorex.common.model

/**
 * Description: Dial Bean
 */

class BandWatchFace {
    /**
     * Preview image resource id; equals and hashCode ignore it.
     */
    var facePhoto: Int = 0
    var isSelect: Boolean = false
    var dateFormat: Int = 0
    var timeFormat: Int = 0
    var batteryFormat: Int = 0
    var lunarFormat: Int = 0
    var screenFormat: Int = 0
    var backgroudStyle: Int = 0
    var sportDataFormat: Int = 0
    var usernameFormat: Int = 0

    /**
     * Leaves every field at its default of 0 or false.
     */
    constructor() {}

    constructor(
        facePhoto: Int,
        isSelect: Boolean,
        dateFormat: Int,
        timeFormat: Int,
        batteryFormat: Int,
        lunarFormat: Int,
        screenFormat: Int,
        backgroudStyle: Int,
        sportDataFormat: Int,
        usernameFormat: Int
    ) {
        this.facePhoto = facePhoto
        this.isSelect = isSelect
        this.dateFormat = dateFormat
        this.timeFormat = timeFormat
        this.batteryFormat = batteryFormat
        this.lunarFormat = lunarFormat
        this.screenFormat = screenFormat
        this.backgroudStyle = backgroudStyle
        this.sportDataFormat = sportDataFormat
        this.usernameFormat = usernameFormat
    }

    /**
     * Format-only constructor: facePhoto stays 0 and isSelect stays false, and neither field takes
     * part in equality.
     */
    constructor(
        dateFormat: Int,
        timeFormat: Int,
        batteryFormat: Int,
        lunarFormat: Int,
        screenFormat: Int,
        backgroudStyle: Int,
        sportDataFormat: Int,
        usernameFormat: Int
    ) {
        this.dateFormat = dateFormat
        this.timeFormat = timeFormat
        this.batteryFormat = batteryFormat
        this.lunarFormat = lunarFormat
        this.screenFormat = screenFormat
        this.backgroudStyle = backgroudStyle
        this.sportDataFormat = sportDataFormat
        this.usernameFormat = usernameFormat
    }

    constructor(facePhoto: Int) {
        this.facePhoto = facePhoto
    }

    override fun equals(o: Any?): Boolean {
        var isEqual = false
        // A null or non-BandWatchFace argument yields false; the is check guarantees the cast and
        // !! below cannot fail.
        if (null != o && o is BandWatchFace) {
            val watchFace = o as BandWatchFace?
            isEqual = (dateFormat == watchFace!!.dateFormat
                    && timeFormat == watchFace.timeFormat
                    && batteryFormat == watchFace.batteryFormat
                    && lunarFormat == watchFace.lunarFormat
                    && screenFormat == watchFace.screenFormat
                    && backgroudStyle == watchFace.backgroudStyle
                    && sportDataFormat == watchFace.sportDataFormat
                    && usernameFormat == watchFace.usernameFormat)
        }
        return isEqual
    }

    override fun hashCode(): Int {
        // Folds the same eight fields that equals compares, in the same order, with multiplier 31.
        // For example, dateFormat 1 and timeFormat 2 give 31*1+2 = 33 after two steps, then the
        // result is multiplied by 31 again for each later field; large results wrap on Int
        // overflow.
        var result = dateFormat
        result = 31 * result + timeFormat
        result = 31 * result + batteryFormat
        result = 31 * result + lunarFormat
        result = 31 * result + screenFormat
        result = 31 * result + backgroudStyle
        result = 31 * result + sportDataFormat
        result = 31 * result + usernameFormat
        return result
    }

    override fun toString(): String {
        // Includes facePhoto and isSelect, so two equal dials can still print differently.
        return "BandWatchFace{" +
                "facePhoto=" + facePhoto +
                ", isSelect=" + isSelect +
                ", dateFormat=" + dateFormat +
                ", timeFormat=" + timeFormat +
                ", batteryFormat=" + batteryFormat +
                ", lunarFormat=" + lunarFormat +
                ", screenFormat=" + screenFormat +
                ", backgroudStyle=" + backgroudStyle +
                ", sportDataFormat=" + sportDataFormat +
                ", usernameFormat=" + usernameFormat +
                '}'
    }
}
