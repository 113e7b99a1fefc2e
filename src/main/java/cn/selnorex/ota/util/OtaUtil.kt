package cn.selnorex.ota.util

import cn.selnorex.bluetooth.util.ParseUtil

/** Firmware version text and the checksums the watch checks images with. */
object OtaUtil {
    /** The parts of a version text such as "A0.1-B1.2": Apollo (main chip) and beta number; absent parts are 0. */
    data class DeviceVersion(val apolloVersion: Float, val betaVersion: Float)

    private val APOLLO = Regex("""A(\d+(?:\.\d+)?)""")
    private val BETA = Regex("""B(\d+(?:\.\d+)?)""")

    @JvmStatic
    fun parseDeviceVersion(version: String?): DeviceVersion {
        val v = version ?: ""
        return DeviceVersion(APOLLO.find(v)?.groupValues?.get(1)?.toFloat() ?: 0f, BETA.find(v)?.groupValues?.get(1)?.toFloat() ?: 0f)
    }

    /**
     * CRC-16 of data, low byte first: CCITT (0x1021, the Apollo check of ParseUtil) for WBT21,
     * else the IBM/Modbus CRC (0xA001 reflected, from 0xFFFF).
     */
    @JvmStatic
    fun crc16(data: ByteArray, isWBT21: Boolean): ByteArray {
        if (isWBT21) return ParseUtil.getApolloCrcCheck(data).copyOf(2)
        var crc = 0xFFFF
        for (b in data) {
            crc = crc xor (b.toInt() and 0xFF)
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
        }
        return byteArrayOf((crc and 0xFF).toByte(), (crc shr 8 and 0xFF).toByte())
    }

    /** Little-endian, bytes offset..last inclusive (as ParseUtil.bytesToLong). */
    @JvmStatic
    fun bytesToLong(b: ByteArray, offset: Int, last: Int): Long = ParseUtil.bytesToLong(b, offset, last)
}
