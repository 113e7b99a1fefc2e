/*
 * Obtains a device location for weather and publishes it as a sticky EventBus LocationInfo, using
 * Google Play Services fused location or the AMap client depending on isGoogleMap. A single shared
 * instance is driven by lifecycle-style calls: init registers it on the bus and stores the
 * context, onStart builds the chosen provider's objects, onResume connects or starts updates, and
 * onPause or onStop stop them. isLocationAlive records the last lifecycle step, and onStart and
 * getGoogleMapLastLocation read it. Google failures and the restart message go through
 * resetLocation, which tears down and restarts on AMap. Every result passes through sendEventBus,
 * which pauses updates once a usable fix is posted.
 */
package cn.selnorex.common.utils

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Looper

import cn.selnorex.presenter.mode.LocationInfo
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import kotlin.LazyThreadSafetyMode

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WeatherLocation private constructor() {
    /**
     * Holds one of the LIFE_* strings, compared by equality; getGoogleMapLastLocation does nothing
     * while it equals LIFE_ON_STOP.
     */
    var isLocationAlive = LIFE_ON_CREATE
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var context:Context? = null
    private var isGoogleMap = false
    /**
     * Keeps the value passed to init; resetLocation changes only isGoogleMap, so after a fallback
     * this stays true while isGoogleMap is false.
     */
    private var lastIsGoogleMap = false
    private var isFirstEnter = true // 第一次进来,调用getGoogleMapLastLocation方法,获取上一次的经纬度
    // 高德定位
    private var locationClient: AMapLocationClient? = null
    private var option: AMapLocationClientOption? = null

    /**
     * Must run before onStart or onResume, because later calls dereference context with !!;
     * registering on the bus first lets changeWeatherType receive restart messages.
     */
    fun init(context: Context, isUseGoogleMap: Boolean) {
        setEventBus(true)
        this.context = context
        isGoogleMap = isUseGoogleMap
        lastIsGoogleMap = isGoogleMap
        isFirstEnter = true
    }

    fun onCreate() {
        isLocationAlive = LIFE_ON_CREATE
    }

    fun onStart() {
        LogUtil.i(TAG, "onStart...")
        // If the previous step was start, resume or pause, onStop tears everything down first. For
        // example, from LIFE_ON_RESUME on AMap, onStop destroys and nulls locationClient, so a
        // fresh client is built below.
        if (isLocationAlive != LIFE_ON_STOP && isLocationAlive != LIFE_ON_CREATE) {
            onStop()
        }
        isLocationAlive = LIFE_ON_START
        if (isGoogleMap) {
            initGoogleApiClient()
            initLocationRequest()
        } else {
            if (locationClient == null) {
                locationClient = AMapLocationClient(context)
            }
            initAmapLocation()
        }
    }

    private fun setEventBus(isOpen: Boolean) {
        CommonUtil.setEventBus(isOpen, this)
    }

    private fun initLocationRequest() {
        LogUtil.i(TAG, "initLocationRequest...")
        // A new fused client is fetched on every onStart, while mLocationRequest is reused unless
        // onStop has cleared it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context!!)
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest()
        }
        mLocationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
        LocationServices.getSettingsClient(context!!).checkLocationSettings(builder.addLocationRequest(mLocationRequest!!).build())
    }

    private fun initGoogleApiClient() {
        LogUtil.i(TAG, "initGoogleApiClient...")
        // The Google client is built once and kept across onStop, which only disconnects it;
        // updates begin in onConnected, after onResume calls connect.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleApiClient.Builder(context!!)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {

                        override fun onConnected(bundle: Bundle?) {
                            LogUtil.i(TAG, "onConnected...")
                            startGoogleLocation()
                        }

                        override fun onConnectionSuspended(i: Int) {
                            // Called when a client is temporarily in a disconnected state. This can happen if there is a problem with the remote service (e.g. a crash or resource problem causes it to be killed by the system).
                        }
                    })
                    .addOnConnectionFailedListener { connectionResult: ConnectionResult ->
                        LogUtil.i(TAG, "addOnConnectionFailedListener---getErrorCode: " + connectionResult.errorCode)
                        // Missing, disabled or invalid Play services switch to AMap; any other
                        // error code passes zero coordinates, which sendEventBus drops.
                        when (connectionResult.errorCode) {
                            ConnectionResult.SERVICE_MISSING, ConnectionResult.SERVICE_DISABLED, ConnectionResult.SERVICE_INVALID -> {
                                resetLocation()
                            }
                            else -> {
                                sendEventBus(0.0, 0.0, "")
                            }
                        }
                    }
                    .build()
        }
        LogUtil.i(TAG, "onStart...mGoogleApiClient?.isConnected: ${mGoogleApiClient?.isConnected},mGoogleApiClient?.isConnecting: ${mGoogleApiClient?.isConnecting}")
    }

    private fun resetLocation() {
        // onStop runs while isGoogleMap still holds its old value, so the old provider's teardown
        // branch runs; only then is the flag cleared, so onStart and onResume take the AMap path.
        onStop()
        isGoogleMap = false
        isFirstEnter = true
        onStart()
        onResume()
        LogUtil.i(TAG, "Google 天气不可用")
    }

    fun onResume() {
        LogUtil.i(TAG, "onResume...")
        isLocationAlive = LIFE_ON_RESUME
        if (isGoogleMap) {
            // Returning while a connection is pending avoids a second connect; onConnected will
            // start updates when it completes.
            if (mGoogleApiClient?.isConnecting!!) {
                return
            }
            mGoogleApiClient?.connect()
        } else {
            // Without permission nothing is started and the state drops to LIFE_ON_PAUSE.
            if (DeviceUtil.checkLocationPermission(context)) {
                locationClient?.startLocation()
                locationClient?.setLocationListener { amapLocation ->
                    amapLocation?.apply {
                        val latitude: Double
                        val longitude: Double
                        // Only errorCode 0 yields real coordinates. For example, latitude 39.9 and
                        // longitude 116.4 are posted with city, then onPause stops the client.
                        // Every other code gives 0.0, 0.0 and nothing is posted.
                        if (errorCode == 0) {
                            latitude = amapLocation.latitude
                            longitude = amapLocation.longitude
                        } else if(!isGoogleMap && lastIsGoogleMap){ // 从google map切换回来,不需要高德地图的坐标
                            latitude = 0.0
                            longitude = 0.0
                        } else {
                            latitude = 0.0
                            longitude = 0.0
                        }
                        sendEventBus(latitude, longitude, city)
                    }
                }
            } else {
                isLocationAlive = LIFE_ON_PAUSE
            }
        }
    }

    /**
     * Stops updates but keeps the clients, so a later onResume can restart them; on Google the
     * disconnect means onResume's connect triggers onConnected again.
     */
    fun onPause() {
        LogUtil.i(TAG, "onPause...")
        isLocationAlive = LIFE_ON_PAUSE
        if (isGoogleMap) {
            onGoogleMapPause()
        } else {
            onAmapPause()
        }
    }

    /**
     * Unlike onPause, this discards the request objects and destroys the AMap client and options,
     * so the next onStart must rebuild them.
     */
    fun onStop() {
        LogUtil.i(TAG, "onStop...")
        isLocationAlive = LIFE_ON_STOP
        if (isGoogleMap) {
            onGoogleMapPause()
            mFusedLocationClient = null
            mLocationRequest = null
        } else {
            onAmapPause()
            locationClient?.onDestroy()
            locationClient = null
            option = null
        }
    }

    private fun onAmapPause() {
        LogUtil.i(TAG, "onAmapPause...")
        locationClient?.stopLocation()
    }

    private fun onGoogleMapPause() {
        LogUtil.i(TAG, "onGoogleMapPause...")
        mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
        LogUtil.i(TAG, "onGoogleMapPause...mGoogleApiClient?.isConnected: ${mGoogleApiClient?.isConnected},mGoogleApiClient?.isConnecting: ${mGoogleApiClient?.isConnecting}")
        // Disconnects only when connected or connecting.
        if (mGoogleApiClient?.isConnected!! || mGoogleApiClient?.isConnecting!!) {
            mGoogleApiClient?.disconnect()
        }
    }

    /**
     * Also unregisters from EventBus; the singleton itself stays alive and can be re-initialised
     * with init.
     */
    fun onDestroy() {
        onStop()
        setEventBus(false)
    }

    private fun initAmapLocation() {
        LogUtil.i(TAG, "initAmapLocation...")
        try {
            // A new option is built on every call and applied to the client that onStart has just
            // ensured exists. The 1000 ms interval keeps fixes coming until sendEventBus pauses.
            // isNeedAddress supplies the city passed on to LocationInfo.
            option = AMapLocationClientOption()
            option?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //可选，设置是否gps优先，只在高精度模式下有效。默认关闭
            option?.isGpsFirst = true
            option?.interval = 1000
            option?.isNeedAddress = true
            // setLocationProtocol is a static setting, so it applies to all AMap clients, not only
            // this one.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)    //可选，设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
            option?.isSensorEnable = false                                                                //可选，设置是否使用传感器。默认是false
            //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
            option?.isWifiScan = true
            //可选，设置是否使用缓存定位，默认为true
            option?.isLocationCacheEnable = true
            locationClient?.setLocationOption(option)
        } catch (e: Exception) {
            // On an exception the client keeps whatever options it had before.
            e.printStackTrace()
        }
    }

    fun getGoogleMapLastLocation() {
        LogUtil.i(TAG, "getGoogleMapLastLocation...")
        // Skipped after onStop. Otherwise it reads the cached last location once; a null location
        // posts nothing, and a hit is posted without a city.
        if (isLocationAlive == LIFE_ON_STOP) {
            return
        }
        LocationServices.getFusedLocationProviderClient(context!!).lastLocation.addOnSuccessListener { location: Location? ->
            location?.apply {
                val latitude = location.latitude
                val lontitude = location.longitude
                sendEventBus(latitude, lontitude)
            }
        }.addOnFailureListener { e ->
            LogUtil.i("MapDemoActivity", "Error trying to get last GPS location")
            e.printStackTrace()
        }
    }

    private fun startGoogleLocation() {
        LogUtil.i(TAG, "startGoogleLocation...")
        // Without permission the client stays connected but no updates are requested.
        if (!DeviceUtil.checkLocationPermission(context)) {
            return
        }
        // The cached fix is requested only once per init or reset. If it arrives and is posted,
        // the onPause in sendEventBus also removes the update request made below.
        if (isFirstEnter) {
            getGoogleMapLastLocation()
            isFirstEnter = false
        }
        // The callback is delivered on the looper of the calling thread, which is the thread where
        // onConnected runs.
        mFusedLocationClient?.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
    }

    private fun sendEventBus(latitude: Double, longitude: Double, cityName: String) {
        LogUtil.i(TAG, "sendEventBus---getLatitude: ${latitude} ,getLongitude: ${longitude},isGoogleMap: ${isGoogleMap}")
        // Posting happens only when at least one coordinate is nonzero, so the 0.0, 0.0 that
        // failure paths pass is dropped and nothing is posted. A posted fix is sticky and is
        // followed by onPause(), so updates end after the first usable location.
        if (latitude == 0.0 && longitude == 0.0) {
            return
        }
        EventBus.getDefault().postSticky(LocationInfo(latitude, longitude, cityName))
        onPause()
    }

    /**
     * Same zero filter and pause as the three-argument overload, but the LocationInfo carries no
     * city; only the Google paths use it.
     */
    private fun sendEventBus(latitude: Double, longitude: Double) {
        LogUtil.i(TAG, "sendEventBus---getLatitude: ${latitude} ,getLongitude: ${longitude},isGoogleMap: ${isGoogleMap}")
        if (latitude == 0.0 && longitude == 0.0) {
            return
        }
        EventBus.getDefault().postSticky(LocationInfo(latitude, longitude))
        onPause()
    }

    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // A missing result or lastLocation becomes 0.0, which sendEventBus then drops.
            sendEventBus(locationResult?.lastLocation?.latitude ?: 0.0, locationResult?.lastLocation?.longitude
                    ?: 0.0)
        }
    }

    // 第一次进来可能开启过GPS,但是没获取到天气,也可能就是Google不可用,那么切回高德地图获取
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeWeatherType(event: UIModuleCallBackInfo?) {
        // Only MSG_TYPE_RESTART_LOCATION is handled, and a null event is ignored. resetLocation
        // always ends on AMap, so if AMap is already in use it simply restarts it.
        when (event?.msgType) {
            "MSG_TYPE_RESTART_LOCATION" -> {
                LogUtil.i(TAG, "3min获取不到定位,切换定位方式,isGoogleMap: $isGoogleMap")
                resetLocation()
            }
        }
    }

    companion object {
        private val TAG = "WeatherLocation"
        val LIFE_ON_CREATE = "onCreate"
        val LIFE_ON_START = "onStart"
        val LIFE_ON_RESUME = "onResume"
        val LIFE_ON_PAUSE = "onPause"
        val LIFE_ON_STOP = "onStop"
        /**
         * A synchronized lazy delegate creates exactly one instance on first access, even when
         * several threads reach it.
         */
        val instance: WeatherLocation by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WeatherLocation() }
        /**
         * Java callers get instanceOf(); the JvmName keeps this method from clashing with the
         * getInstance getter generated for the instance property.
         */
        @JvmName("instanceOf") fun getInstance() = instance

    }
}
