package cn.selnorex.library.timezone

import android.content.Context
import android.icu.util.TimeZone
import cn.selnorex.common.R
import org.xmlpull.v1.XmlPullParser
import java.util.Locale

/** The cities of R.xml.timezones, numbered from 1 in file order, with their country's name. */
class TimeZoneOperator(context: Context) {

    val cities: List<TimeZoneInfo> = readCities(context)

    fun getCityWithId(id: Int): TimeZoneInfo? = cities.firstOrNull { it.id == id }

    /** The city of a zone ("Europe/Berlin"), or the first with the same offset from GMT. */
    fun getCityWithZone(timeZoneId: String): TimeZoneInfo? {
        val offset = java.util.TimeZone.getTimeZone(timeZoneId).rawOffset
        return cities.firstOrNull { it.timeZoneId == timeZoneId } ?: cities.firstOrNull { it.offset == offset }
    }

    private fun readCities(context: Context): List<TimeZoneInfo> {
        val list = ArrayList<TimeZoneInfo>()
        context.resources.getXml(R.xml.timezones).use { xml ->
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.eventType == XmlPullParser.START_TAG && xml.name == "timezone") {
                    val zone = xml.getAttributeValue(null, "id")
                    val region = TimeZone.getRegion(zone)
                    list.add(TimeZoneInfo(list.size + 1, zone, xml.getAttributeValue(null, "name"),
                            Locale("", region).displayCountry, xml.getAttributeValue(null, "offset").toInt()))
                }
            }
        }
        return list
    }
}
