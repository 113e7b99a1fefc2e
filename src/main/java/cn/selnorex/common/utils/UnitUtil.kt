package cn.selnorex.common.utils

import android.content.Context
import java.math.BigDecimal
import java.math.RoundingMode

/** Distance, energy and screen unit conversions. */
object UnitUtil {
    private const val METERS_PER_MILE = 1609.344

    private fun round(value: Double, scale: Int): Float =
            BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toFloat()

    /** Meters to miles, one decimal. */
    fun meterToMileN(meter: Int): Float = round(meter / METERS_PER_MILE, 1)

    /** Meters to kilometres, one decimal. */
    fun meterToKMN(meter: Int): Float = round(meter / 1000.0, 1)

    fun meterToMileWithTwo(meter: Int): Float = round(meter / METERS_PER_MILE, 2)

    fun meterToKMNWithTwo(meter: Int): Float = round(meter / 1000.0, 2)

    /** Calories (cal) to kcal, three decimals. */
    fun carToKCALwithThree(cal: Int): Float = round(cal / 1000.0, 3)

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(context: Context, sp: Float): Int = (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
}
