package cn.selnorex.library.timezone

/** A city of the time-zone list: its id (1-based position in R.xml.timezones), zone, city and country. */
class TimeZoneInfo(val id: Int, val timeZoneId: String, val city: String, val country: String, val offset: Int)
