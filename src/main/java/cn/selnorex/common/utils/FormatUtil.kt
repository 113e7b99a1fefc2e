/*
 * Collects stateless helpers for input checks, date and month text, rich-text superscripts and
 * subscripts, and small number conversions, all on one object with no shared state. The date
 * helpers choose a layout from PublicVar.language and pass the actual formatting to TimeUtil
 * format types. The month-name helpers read localized strings through the Context they are given.
 * getDayFormatInActivityNew relies on getEnglishDayUnit for English ordinal suffixes; the other
 * methods stand alone and can be called in any order.
 */
package cn.selnorex.common.utils

import android.content.Context
import android.text.Html
import android.text.Spanned
import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.presenter.util.TimeUtil
import java.util.Calendar
import java.util.regex.Pattern

object FormatUtil {


    /**
     * 检查email输入格式是否正确
     *
     * @param email The input email string
     * @return Result after scanning
     */
    fun checkEmailFormat(email: String): Boolean {
        val regex = "^([A-Za-z0-9_\\-\\.])+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,4})$"
        return Pattern.compile(regex).matcher(email).matches()
    }

    /**
     * 计算字符串中某个字符出现的次数
     *
     * @param str The input string
     * @param c   The target character string
     * @return Number of occurrences
     */
    private fun countChar(str: String, c: String): Int {
        // Compares one-character substrings with c, so a c longer than one character never matches
        // and the count is 0; an empty str also yields 0.
        var result = 0
        val length = str.length
        for (i in 0 until length) {
            if (str.substring(i, i + 1) == c) {
                result++
            }
        }
        return result
    }

    /**
     * 判断字符串中是否包含特殊字符
     *
     * @param str The input string
     * @return Whether it contains
     */
    private fun containSpecialChar(str: String): Boolean {
        // A single bracket, parenthesis, semicolon, colon, comma, backslash, double quote or space
        // makes the result true; an empty string returns false.
        val specialCharList = arrayOf("(", ")", "[", "]", ";", ":", ",", "\\", "\"", " ")
        for (s in specialCharList) {
            if (str.contains(s)) {
                return true
            }
        }
        return false
    }

    /**
     * 判断字符串中是否包含大写字符
     *
     * @param str The input string
     * @return Whether it contains
     */
    fun checkIsContainCapital(str: String): Boolean {
        val length = str.length
        for (i in 0 until length) {
            // Character.isUpperCase follows Unicode case, so capitals outside Latin also count;
            // empty input returns false.
            if (Character.isUpperCase(str[i])) {
                return true
            }
        }
        return false
    }

    /**
     * 将字符串变成上标
     *
     * @param str The input string
     * @return Result string
     */
    fun stringToSup(str: String): Spanned {
        // str is interpolated as markup, so Html.fromHtml interprets any tags it contains; the two
        // nested small tags shrink the text further than sup alone.
        return Html.fromHtml("<sup><small><small>$str</small></small></sup>")
    }

    /**
     * 将字符串变成下标
     *
     * @param str The input string
     * @return Result string
     */
    fun stringToSub(str: String): Spanned {
        // Uses three nested small tags, one more than stringToSup, so subscripts render smaller
        // than superscripts.
        return Html.fromHtml("<sub><small><small><small>$str</small></small></small></sub>")
    }

    /**
     * 获取活动的时间格式
     * countType: 0 = day, 1 = week, 2 = month
     *
     * @return Formatted time string
     */
    fun getDayFormatInActivityNew(context: Context, startTime: Long, endTime: Long, countType: Int): String {
        // Builds the text per language and countType. A countType other than 0, 1 or 2 matches no
        // branch and returns an empty string. Every branch passes either a named or a numeric
        // TimeUtil format type, so the exact layout is decided by TimeUtil.
        val sb = StringBuilder()
        when (PublicVar.language) {
            "zh" -> {
                // For Chinese, the day view and the week view both start with the start time in
                // SDF_TYPE_CHINA. The week view then appends the end time's SDF_TYPE_D value and a
                // localized day unit.
                val yearMonth = TimeUtil.timeStampToString(startTime, TimeUtil.SDF_TYPE_CHINA)
                when (countType) {
                    0 -> sb.append(yearMonth)
                    1 -> {
                        sb.append(yearMonth)
                        sb.append("-")
                        sb.append(TimeUtil.timeStampToString(endTime, TimeUtil.SDF_TYPE_D))
                        sb.append(context.getString(R.string.s_activity_detail_unit_d))
                    }
                    2 -> sb.append(TimeUtil.timeStampToString(startTime, 28))
                }

            }
            "it" -> when (countType) {
                0 -> sb.append(TimeUtil.timeStampToString(startTime, 30))
                1 -> {
                    sb.append(TimeUtil.timeStampToString(startTime, 30))
                    sb.append(" - ")
                    sb.append(TimeUtil.timeStampToString(endTime, 30))
                }
                2 -> sb.append(TimeUtil.timeStampToString(startTime, 31))
            }
            "pl", "ro", "hu", "es" -> when (countType) {
                // Polish, Romanian, Hungarian and Spanish share one layout. The week view shows
                // both SDF_TYPE_D values and then format 16 of the end time once, so that trailing
                // part comes from the end rather than the start.
                0 -> sb.append(TimeUtil.timeStampToString(startTime, 29))
                1 -> {
                    sb.append(TimeUtil.timeStampToString(startTime, TimeUtil.SDF_TYPE_D))
                    sb.append(" - ")
                    sb.append(TimeUtil.timeStampToString(endTime, TimeUtil.SDF_TYPE_D))
                    sb.append(" ")
                    sb.append(TimeUtil.timeStampToString(endTime, 16))
                }
                2 -> sb.append(TimeUtil.timeStampToString(startTime, 16))
            }
            else -> // English and all other languages
            {

                // Each English suffix is chosen from the last two characters of a formatted
                // string: for the start time that string is SDF_TYPE_MD, for the end time it is
                // SDF_TYPE_D.
                when (countType) {
                    0 -> {
                        sb.append(TimeUtil.timeStampToString(startTime, TimeUtil.SDF_TYPE_MD))
                        val day1 = TimeUtil.timeStampToString(startTime, TimeUtil.SDF_TYPE_MD)
                        sb.append(getEnglishDayUnit(day1))
                        sb.append(" ")
                        sb.append(TimeUtil.timeStampToString(startTime, 5))
                    }
                    1 -> {
                        sb.append(TimeUtil.timeStampToString(startTime, TimeUtil.SDF_TYPE_MD))
                        val day2 = TimeUtil.timeStampToString(startTime, TimeUtil.SDF_TYPE_MD)
                        sb.append(getEnglishDayUnit(day2))
                        sb.append(" - ")
                        sb.append(TimeUtil.timeStampToString(endTime, TimeUtil.SDF_TYPE_MD))
                        val day = TimeUtil.timeStampToString(endTime, TimeUtil.SDF_TYPE_D)
                        sb.append(getEnglishDayUnit(day))
                        sb.append(" ")
                        sb.append(TimeUtil.timeStampToString(endTime, 5))
                    }
                    2 -> sb.append(TimeUtil.timeStampToString(startTime, 16))
                }
            }
        }
        return sb.toString()
    }

    /**
     * Looks only at the last two characters. "01", "21" and "31" give st; "02" and "22" give nd;
     * "03" and "23" give rd. Everything else gives th, including "11", "12", "13" and a single
     * digit such as "3".
     */
    fun getEnglishDayUnit(time: String): String {
        var dayUnit = "th"
        if (time.endsWith("01") || time.endsWith("21") || time.endsWith("31")) {
            dayUnit = "st"
        } else if (time.endsWith("02") || time.endsWith("22")) {
            dayUnit = "nd"
        } else if (time.endsWith("03") || time.endsWith("23")) {
            dayUnit = "rd"
        }
        return dayUnit
    }

    /**
     * 获取月份的缩写
     */
    fun getMonthShortArray(context: Context): Array<String> {
        // Returns twelve localized abbreviations indexed 0 for January through 11 for December,
        // matching Calendar.MONTH numbering; a new array is built on every call.
        return arrayOf(context.getString(R.string.s_public_short_month_Jan), context.getString(R.string.s_public_short_month_Feb),
                context.getString(R.string.s_public_short_month_Mar), context.getString(R.string.s_public_short_month_Apr),
                context.getString(R.string.s_public_short_month_May), context.getString(R.string.s_public_short_month_Jun),
                context.getString(R.string.s_public_short_month_Jul), context.getString(R.string.s_public_short_month_Aug),
                context.getString(R.string.s_public_short_month_Sep), context.getString(R.string.s_public_short_month_Oct),
                context.getString(R.string.s_public_short_month_Nov), context.getString(R.string.s_public_short_month_Dec)
        )
    }


    /**
     * 根据月份下标 获取月份的全程名称
     */
    fun getMonthDetailString(context: Context, month: Int): String {
        var monthStr = ""
        // month is zero-based like Calendar.MONTH; any value outside 0..11 leaves the empty
        // default.
        when (month) {
            0 -> monthStr = context.getString(R.string.s_public_full_month_January)
            1 -> monthStr = context.getString(R.string.s_public_full_month_February)
            2 -> monthStr = context.getString(R.string.s_public_full_month_March)
            3 -> monthStr = context.getString(R.string.s_public_full_month_April)
            4 -> monthStr = context.getString(R.string.s_public_full_month_May)
            5 -> monthStr = context.getString(R.string.s_public_full_month_June)
            6 -> monthStr = context.getString(R.string.s_public_full_month_July)
            7 -> monthStr = context.getString(R.string.s_public_full_month_August)
            8 -> monthStr = context.getString(R.string.s_public_full_month_September)
            9 -> monthStr = context.getString(R.string.s_public_full_month_October)
            10 -> monthStr = context.getString(R.string.s_public_full_month_November)
            11 -> monthStr = context.getString(R.string.s_public_full_month_December)
        }
        return monthStr
    }


    /**
     * 小于10的数字自动前面添加0
     */
    fun addZero(i: Int): String {
        // Pads only values below 10, so 7 gives "07" and 12 gives "12".
        return ((if (i < 10) "0" else "")) + i
    }

    /**
     * Writes the lowest byte first (little-endian): i = 0x01020304 with byteCount 2 yields [0x04,
     * 0x03], and the higher bytes are dropped.
     */
    fun intToByteArray(i: Int, byteCount: Int): ByteArray {
        val result = ByteArray(byteCount)
        for (j in 0 until byteCount) {
            result[j] = (i shr (j * 8) and 0xff).toByte()
        }
        return result
    }

    private val summerTimeMap: Map<String, String>? = null

    /**
     * 封装输出生日的方法
     *
     * @return String
     */
    @JvmOverloads
    fun getFormatBirthDay(day: Int, month: Int, year: Int, isActivityDetail: Boolean = false): String {
        // Calendar.getInstance starts from the current moment, so the resulting Date keeps the
        // current time of day. month is converted from 1-based to Calendar's 0-based value. The
        // lenient default calendar normalizes overflow, so day 31 with month 2 rolls into early
        // March.
        val calendar = Calendar.getInstance()
        calendar[Calendar.DAY_OF_MONTH] = day
        calendar[Calendar.MONTH] = month - 1
        calendar[Calendar.YEAR] = year
        val time = calendar.time
        // isActivityDetail replaces the language with "ts", which matches no case and therefore
        // always takes the SDF_TYPE_YMD fallback. en and fr use SDF_TYPE_DMY, and zh uses
        // SDF_TYPE_CHINA.
        when ((if (isActivityDetail) "ts" else PublicVar.language)) {
            "en" -> return TimeUtil.getSimpleDateFormatByType(TimeUtil.SDF_TYPE_DMY).format(time)
            "fr" -> return TimeUtil.getSimpleDateFormatByType(TimeUtil.SDF_TYPE_DMY).format(time)
            "zh" -> return TimeUtil.getSimpleDateFormatByType(TimeUtil.SDF_TYPE_CHINA).format(time)
        }
        return TimeUtil.getSimpleDateFormatByType(TimeUtil.SDF_TYPE_YMD).format(time)
    }
}
