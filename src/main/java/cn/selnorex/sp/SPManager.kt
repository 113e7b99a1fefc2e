package cn.selnorex.sp

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences file. A key with no stored value answers its default from SpAppContext's
 * maps, else the caller's default. The NB-IoT service keeps its values in the same file.
 */
object SPManager {
    const val SP_NAME = "selnorex_config"

    private val sp: SharedPreferences
        get() = SpAppContext.context!!.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    private fun default(key: String): Any? = SpAppContext.defaultMap[key] ?: SpAppContext.stateMap[key]

    fun setSPValue(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /** type 1 String, 2 Int, 4 Boolean, any other Long. */
    fun getSPValue(key: String, type: Int): Any? = when (type) {
        1 -> getString(key, "")
        2 -> getInt(key, 0)
        4 -> getBoolean(key, false)
        else -> getLong(key, 0L)
    }

    fun delSPValue(key: String) = sp.edit().remove(key).apply()

    fun getString(key: String, def: String?): String? = sp.getString(key, default(key) as? String ?: def)
    fun getInt(key: String, def: Int): Int = sp.getInt(key, default(key) as? Int ?: def)
    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, default(key) as? Boolean ?: def)
    fun getLong(key: String, def: Long): Long = sp.getLong(key, default(key) as? Long ?: def)
    fun getFloat(key: String, def: Float): Float = sp.getFloat(key, default(key) as? Float ?: def)

    /** Puts the watch-dependent values back to their state-map defaults. */
    fun resetStateValues() = SpAppContext.stateMap.forEach { (key, value) -> setSPValue(key, value) }
}
