package cn.selnorex.sp

/** Defaults of the user's profile and settings. Height and weight are in tenths (cm, kg). */
object SPDefaultCommonValue {
    const val DEFAULT_HEIGHT = 1700f
    const val DEFAULT_WEIGHT = 650f
    const val DEFAULT_GENDER = 0
    const val DEFAULT_BIRTHDAY_YEAR = 1990
    const val DEFAULT_BIRTHDAY_MONTH = 1
    const val DEFAULT_BIRTHDAY_DAY = 1
    const val DEFAULT_INACTIVITY_ALERT_START_HOUR = 9
    const val DEFAULT_INACTIVITY_ALERT_START_MIN = 0
    const val DEFAULT_INACTIVITY_ALERT_END_HOUR = 18
    const val DEFAULT_INACTIVITY_ALERT_END_MIN = 0
    const val DEFAULT_INACTIVITY_ALERT_INTERVAL = 60
}
