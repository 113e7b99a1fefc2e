package cn.selnorex.common.utils

import kotlin.math.roundToInt

/** Height in feet and inches against centimetres (1 in = 2.54 cm, 12 in to the foot). */
object ITINGUnitUtil {
    private const val CM_PER_INCH = 2.54

    fun ftAndIn2cm(feet: Int, inches: Int): Double = (feet * 12 + inches) * CM_PER_INCH

    /** [feet, inches] as text, the inches rounded. */
    fun cm2ftAndIn(cm: Double): Array<String> {
        val totalInches = (cm / CM_PER_INCH).roundToInt()
        return arrayOf((totalInches / 12).toString(), (totalInches % 12).toString())
    }
}
