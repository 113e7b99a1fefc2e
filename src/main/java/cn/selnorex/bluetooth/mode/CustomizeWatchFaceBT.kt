package cn.selnorex.bluetooth.mode

/**
 * Layout of a custom photo watch face: protocol 1 gives each item 2 coordinate bytes, protocol 2
 * gives 4 (x start, x end, y start, y end). An item left null is not shown.
 */
class CustomizeWatchFaceBT {
    var protocolType: Int = 1
    var heartRateCoordinate: ByteArray? = null
    var stepCoordinate: ByteArray? = null
    var caloriesCoordinate: ByteArray? = null
    var distanceCoordinate: ByteArray? = null
    var dateCoordinate: ByteArray? = null
    var weatherCoordinate: ByteArray? = null
    var batteryCoordinate: ByteArray? = null
    var sportTimeCoordinate: ByteArray? = null
    var secondTimeZoneCoordinate: ByteArray? = null
    var watchFaceStyle: Int = 0
    var pointStyle: Int = 0

    /** The coordinate groups in their fixed order, an absent one as 0xFF bytes. */
    fun toBytes(): ByteArray {
        val size = if (protocolType == 2) 4 else 2
        val out = java.io.ByteArrayOutputStream()
        out.write(protocolType)
        for (c in arrayOf(heartRateCoordinate, stepCoordinate, caloriesCoordinate, distanceCoordinate,
                dateCoordinate, weatherCoordinate, batteryCoordinate, sportTimeCoordinate, secondTimeZoneCoordinate)) {
            out.write(c ?: ByteArray(size) { 0xFF.toByte() }, 0, size)
        }
        out.write(watchFaceStyle)
        out.write(pointStyle)
        return out.toByteArray()
    }
}
