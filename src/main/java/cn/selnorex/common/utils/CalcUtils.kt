package cn.selnorex.common.utils

import java.math.BigDecimal

/** Exact decimal sums and differences of number texts (sleep minutes without float drift). */
object CalcUtils {
    fun add(v1: String, v2: String): Double = BigDecimal(v1).add(BigDecimal(v2)).toDouble()

    fun sub(v1: String, v2: String): Double = BigDecimal(v1).subtract(BigDecimal(v2)).toDouble()
}
