package cn.selnorex.messagepush.mode

import java.io.Serializable

/** An app whose notifications go to the watch, with the vibration chosen for it. */
class ApplicationInfo(var pkgName: String?, var appName: String?, var shockRingType: Int = 0) : Serializable
