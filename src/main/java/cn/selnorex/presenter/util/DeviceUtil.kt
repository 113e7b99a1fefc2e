/*
 * Answers yes-or-no questions about the phone's state (bound watch, Bluetooth, location permission
 * and switch); each answers false when the context is null.
 */
package cn.selnorex.presenter.util

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.text.TextUtils
import cn.selnorex.presenter.implement.PSP

object DeviceUtil {
    /** Whether a watch is bound. */
    @JvmStatic
    fun checkBind() = !TextUtils.isEmpty(PSP.getWatchID())

    @JvmStatic
    fun checkBluetoothStatus(context: Context?) =
            (context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter?.isEnabled == true

    /**
     * Asks only for fine location, unlike checkLocationPermission, which also accepts coarse.
     */
    @JvmStatic
    fun checkGPSPermission(context: Context?) = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    @JvmStatic
    fun checkLocationPermission(context: Context?) =
            granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Whether the phone's location (GPS or network) is switched on. */
    @JvmStatic
    fun checkGPSStatus(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        // Either provider being on is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * A null context gives null, which is never equal to PERMISSION_GRANTED, so the answer is
     * false.
     */
    private fun granted(context: Context?, permission: String) =
            context?.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
