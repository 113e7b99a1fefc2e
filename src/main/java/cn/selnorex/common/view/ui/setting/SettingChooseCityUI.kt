/*
 * Shows a list of time zones, each with a display name and a GMT offset string. `initData` reads
 * zone ids from `R.xml.timezones` and resolves each one with `TimeZone`. The companion helpers
 * build one map per zone, and a `SimpleAdapter` displays those maps. `onPause` removes this UI
 * from `UIManager`, and back navigation returns to `SettingSecondTimeZoneUI`.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.BidiFormatter
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SimpleAdapter

import cn.selnorex.common.R
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.messagepush.util.LogUtil

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class SettingChooseCityUI(context: Context) : BaseUI(context) {

    private var mListTimeZone: ListView? = null

    override fun init() {
        val view = View.inflate(context, R.layout.ui_setting_choose_city, null)
        setMiddle(view as ViewGroup)

        // `middle!!` throws if `setMiddle` did not leave a view in place.
        mListTimeZone = middle!!.findViewById(R.id.list_timezone)
    }

    override fun initData() {
        try {
            val zoneGetterClass = Class.forName("com.android.settingslib.datetime.ZoneGetter")
            LogUtil.i(TAG, "initData->zoneGetterClass:${zoneGetterClass.name}")

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The zones of R.xml.timezones, each with its name and GMT offset.
        val now = Date()
        // A single `now` is shared by every zone, so all offsets and daylight-time checks refer to
        // the same instant.
        val locale = Locale.getDefault()
        val zones = readTimezonesToDisplay(context).map {
            val tz = TimeZone.getTimeZone(it)
            // Passes `preferLongName = false`, so the exemplar location is tried first.
            // `getZoneExemplarLocation` returns an empty string, so the long zone name ends up
            // being used.
            createDisplayEntry(tz, getGmtOffsetString(locale, tz, now), getZoneDisplayName(locale, tz, now, false), tz.getOffset(now.time))
        }
        // Only the name and GMT entries are shown, in `text1` and `text2`; the id and offset stay
        // in each map unused by the adapter.
        mListTimeZone?.adapter = SimpleAdapter(context, zones, android.R.layout.simple_list_item_2,
                arrayOf(KEY_DISPLAYNAME, KEY_GMT), intArrayOf(android.R.id.text1, android.R.id.text2))
    }

    override fun onPause() {
        // Removes this UI from `UIManager` whenever it pauses, so it is not kept once the user
        // leaves it.
        UIManager.deleteUI(this::class.java)
    }


    override fun getID(): String {
        return ID.SETTING_CHOOSE_CITY
    }

    override fun goBack() {
        UIManager.changeUI(SettingSecondTimeZoneUI::class.java)
    }

    companion object {

        private val TAG = "SettingChooseCityUI"

        private val XMLTAG_TIMEZONE = "timezone"

        private val KEY_ID = "id"

        private val KEY_DISPLAYNAME = "name"

        private val KEY_GMT = "gmt"

        private val KEY_OFFSET = "offset"

        private fun readTimezonesToDisplay(context: Context): List<String> {
            val timeZones = ArrayList<String>()

            try {
                context.resources.getXml(R.xml.timezones).use { xml ->
                    // Skip to the root element, then walk its child elements.
                    while (xml.next() != XmlPullParser.START_TAG) {
                    }
                    xml.next()
                    // Walks the root's children until the root's end tag. The inner loop skips
                    // text and other events to the next start tag, and returns early if the
                    // document ends first.
                    while (xml.eventType != XmlPullParser.END_TAG) {
                        while (xml.eventType != XmlPullParser.START_TAG) {
                            if (xml.eventType == XmlPullParser.END_DOCUMENT) {
                                return timeZones
                            }
                            xml.next()
                        }
                        val tagName = xml.name
                        if (tagName == XMLTAG_TIMEZONE) {
                            // Reads attribute 0 by position, so each `timezone` element must carry
                            // the zone id as its first attribute. Elements with any other name are
                            // skipped.
                            val timezoneId = xml.getAttributeValue(0)
                            timeZones.add(timezoneId)
                        }
                        // Skips ahead to the next end tag, which is the element's own end only
                        // when the element has no children.
                        while (xml.eventType != XmlPullParser.END_TAG) {
                            xml.next()
                        }
                        xml.next()
                    }
                }
            } catch (e: XmlPullParserException) {
                // On a parse or read error, the ids collected so far are returned as a partial
                // list. `use` closes the parser in every case.
                Log.e(TAG, "Ill-formatted timezones.xml file")
            } catch (e: IOException) {
                Log.e(TAG, "Unable to read timezones.xml file")
            }

            return timeZones
        }

        private fun getGmtOffsetString(locale: Locale, tz: TimeZone, now: Date): String {
            // The pattern is formatted in `tz` at `now`, so a zone currently in daylight time
            // shows its shifted offset. `SimpleDateFormat` uses the default locale here, not the
            // `locale` argument.
            val sdf = SimpleDateFormat("ZZZZ")
            sdf.timeZone = tz
            val gmtString = sdf.format(now)
            val bidiFormatter = BidiFormatter.getInstance()
            // Wraps the text with direction marks that follow the locale's layout direction, so
            // the offset's sign and digits keep their order inside right-to-left text.
            val defaultFormatter = if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL)
                TextDirectionHeuristics.RTL
            else
                TextDirectionHeuristics.LTR
            return bidiFormatter.unicodeWrap(gmtString, defaultFormatter)
        }


        private fun getZoneExemplarLocation(locale: Locale, tz: TimeZone): String? {
            return ""
        }

        private fun getZoneLongName(locale: Locale, tz: TimeZone, now: Date): String {
            // Chooses between the daylight and standard long name according to whether `now` falls
            // in daylight time for `tz`.
            return tz.getDisplayName(tz.inDaylightTime(now), TimeZone.LONG, locale)
        }

        private fun getZoneDisplayName(
            locale: Locale, tz: TimeZone, now: Date,
            preferLongName: Boolean
        ): String {
            if (preferLongName) {
                return getZoneLongName(locale, tz, now)
            }

            val zoneCity = getZoneExemplarLocation(locale, tz)

            // Returns the exemplar city when it has text, otherwise the long zone name.
            return if (!zoneCity.isNullOrEmpty()) {
                zoneCity
            } else {
                // We don't have a zone city name: use the long zone name instead.
                getZoneLongName(locale, tz, now)
            }
        }

        private fun createDisplayEntry(
            tz: TimeZone, gmtOffsetString: String,
            displayName: String, offsetMillis: Int
        ): Map<String, Any> {
            // These keys must match those given to the `SimpleAdapter` in `initData`, or the rows
            // show blank text.
            val map = HashMap<String, Any>()
            map[KEY_ID] = tz.id
            map[KEY_DISPLAYNAME] = displayName
            map[KEY_GMT] = gmtOffsetString
            map[KEY_OFFSET] = offsetMillis
            return map
        }
    }


}
