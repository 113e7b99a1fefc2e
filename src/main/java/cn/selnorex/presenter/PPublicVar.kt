/*
 * Holds process-wide presenter values in plain fields; locationInfo follows the sticky
 * LocationInfo events on EventBus once listenLocation has registered this object.
 */
package cn.selnorex.presenter

import cn.selnorex.presenter.mode.LocationInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** The presenter layer's process-wide values. */
object PPublicVar {
    /** The last location posted on EventBus (WeatherLocation's fix, or a reset). */
    @JvmField
    var locationInfo = LocationInfo(0.0, 0.0)
    /**
     * Each starts empty; its getter returns whatever its setter last stored.
     */
    private var customType = ""
    private var weatherListKey = ""
    private var mmsImageDesc = ""
    private var tempAvatar = ""

    fun getLocationInfo() = locationInfo

    fun setCustomType(type: String) { customType = type }
    fun getCustomType() = customType

    fun setWeatherListKey(key: String) { weatherListKey = key }
    fun getWeatherListKey() = weatherListKey

    fun setMMSImageDesc(desc: String) { mmsImageDesc = desc }
    fun getMMSImageDesc() = mmsImageDesc

    fun setTempAvatar(path: String) { tempAvatar = path }
    fun getTempAvatar() = tempAvatar

    internal fun listenLocation() {
        // Checked first because EventBus refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Sticky: registering delivers the last LocationInfo posted before it, so an earlier fix is
     * not missed.
     */
    @Subscribe(sticky = true)
    fun onLocationInfo(info: LocationInfo) {
        locationInfo = info
    }
}
