package cn.selnorex.messagepush.util

import cn.selnorex.sp.SPManager

/** The notification-push switches and each app's vibration type, kept in the app's preferences. */
object SPUtil {
    fun getSocialSwitch() = SPManager.getBoolean("social_switch", true)
    fun getEmailSwitch() = SPManager.getBoolean("email_switch", true)
    fun getCalendarSwitch() = SPManager.getBoolean("calendar_switch", true)

    fun setAppShockRingType(pkgName: String?, type: Int) = SPManager.setSPValue("shock_ring_type_$pkgName", type)
    fun getAppShockRingType(pkgName: String?) = SPManager.getInt("shock_ring_type_$pkgName", 14)
}
