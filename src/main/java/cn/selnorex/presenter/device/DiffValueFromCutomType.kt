package cn.selnorex.presenter.device

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.library.timezone.TimeZoneOperator
import java.util.Locale
import java.util.TimeZone

/** Defaults that differ per brand build: the user's country and the home time zone. */
object DiffValueFromCutomType {

    /** The country code a new profile starts with: China for the Chinese brands, else the phone's country. */
    fun getDiffCountry(): String = when (CustomConfig.customType) {
        "aigo", "TianWangINO" -> "CN"
        else -> Locale.getDefault().country.ifEmpty { "US" }
    }

    /** The home zone's city id (TimeZoneOperator): Beijing for the Chinese brands, else the phone's zone. */
    fun diffCityCountryHomeZone(): Int {
        val context = GlobalApplication.context ?: return 1
        val zone = if (getDiffCountry() == "CN") "Asia/Shanghai" else TimeZone.getDefault().id
        return TimeZoneOperator(context).getCityWithZone(zone)?.id ?: 1
    }
}
