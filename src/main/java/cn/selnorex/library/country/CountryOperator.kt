package cn.selnorex.library.country

import android.content.Context
import cn.selnorex.common.utils.Countrys
import java.util.Locale

/**
 * Country names by code (Countrys' tables) in the phone's language: Hong Kong / Taiwan
 * traditional Chinese, Chinese, French, Korean, else English. The map is built once and kept
 * until clearCountryMap() (the language may have changed).
 */
object CountryOperator {
    private var countryMap: Map<String, String>? = null

    fun getCountryMap(context: Context): Map<String, String> {
        countryMap?.let { return it }
        val locale = context.resources.configuration.locale ?: Locale.getDefault()
        val names = when {
            locale.language == "zh" && locale.country in setOf("HK", "TW", "MO") -> Countrys.zh_rHK
            locale.language == "zh" -> Countrys.zh
            locale.language == "fr" -> Countrys.fr
            locale.language == "ko" -> Countrys.ko
            else -> Countrys.en
        }
        val map = LinkedHashMap<String, String>()
        Countrys.countryABs.forEachIndexed { i, code -> map[code] = names[i] }
        countryMap = map
        return map
    }

    fun clearCountryMap() {
        countryMap = null
    }
}
