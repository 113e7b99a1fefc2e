/*
 * Runs a background loop that keeps a Bluetooth watch connected, fetches weather from the server
 * and pushes it to the watch, and starts periodic data syncs. init(context) stores the context and
 * registers for EventBus events, onStart starts the repeating timer, and onDestroy stops it. Each
 * tick calls the check methods, which read shared timestamps and status fields. The Bluetooth and
 * server callbacks write those fields, so a failure makes the next tick retry. Status fields use 0
 * for idle or done, 1 for sending and -1 for failed.
 */
package cn.selnorex.presenter.logic

import android.content.Context
import android.text.TextUtils

import cn.selnorex.bluetooth.mode.WeatherBT
import cn.selnorex.presenter.PPublicConstant
import cn.selnorex.presenter.PPublicVar
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PMessagePush
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType
import cn.selnorex.presenter.mode.LocationInfo
import cn.selnorex.presenter.mode.RecentWeatherInfo
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.mode.Weather
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.device.GetWeatherNet

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Singleton with a private constructor; the only instance comes from the companion's lazily
 * created instance.
 */
class NetBackgroundTask private constructor() {
    private val pvBluetoothCall = PBluetooth
    private val pvspCall = PSP
    private val pvServerCall = PServer

    /**
     * Called from the Bluetooth callback. It turns a send result into a status the next tick
     * reads: 0 means nothing to retry, and -1 makes checkWeatherSend or checkSyncSend resend.
     */
    private fun resetValueFromBluetooth(isSuccess: Boolean, bluetoothCommandType: BluetoothCommandType) {
        when (bluetoothCommandType) {
            BluetoothCommandType.SEND_WEATHER -> {
                LogUtil.i(TAG, "weather bluetooth result is:" + isSuccess)
                if (isSuccess) {
                    failedWeatherDeviceCount = TYPE_INIT
                } else {
                    failedWeatherDeviceCount = TYPE_RESULT_FAILED
                }
            }
            BluetoothCommandType.SYNC_SUCCESS -> {
                LogUtil.i(TAG, "sync data bluetooth result is:" + isSuccess)
                if (isSuccess) {
                    failedSyncDeviceCount = TYPE_INIT
                } else {
                    failedSyncDeviceCount = TYPE_RESULT_FAILED
                    // Setting -1 also makes checkFlag count the sync interval as elapsed, because
                    // the current time is always greater than -1.
                    dataSyncLastTime = TYPE_RESULT_FAILED.toLong()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Call before onStart. The ticks pass the stored context to the network, Bluetooth and GPS
     * checks and to the calendar push. The cached list object is kept and only emptied.
     */
    fun init(context: Context) {
        LogUtil.i(TAG, "init...")
        this.context = context
        weather = null
        weatherBTList?.clear()
        weatherSyncLastTime = VALUE_ZERO.toLong()
        dataSyncLastTime = VALUE_ZERO.toLong()
        failedSyncDeviceCount = TYPE_INIT
        failedWeatherDeviceCount = TYPE_INIT
        // Registration is needed for onCallBackHandle to receive Bluetooth-off messages.
        CommonUtil.setEventBus(true, this)
    }

    /**
     * Resets the startup phase so the checks are brought in one tick at a time. The timer's period
     * is 360 seconds (ONE_MINUTE / 1000), and its first tick comes one period after the call.
     */
    fun onStart() {
        LogUtil.i(TAG, "onStart...")
        countNum = 0
        weatherFailedNum = 0
        startSendLocationMsg = 0
        // With auto sync off, the interval becomes one hour; otherwise the value from
        // setSyncInterval, or 0, is kept.
        syncInterval = if (pvspCall.getAutoSyncSwitch()) syncInterval else ONE_HOUR
        disposable = Observable.interval(ONE_MINUTE / 1000, TimeUnit.SECONDS)
                .subscribe {
                    // For this device type each tick does nothing.
                    if (PSP.getDeviceType() == "X3056") return@subscribe
                    if (isAllowConnect) {
                        // countNum stops at 3. Tick 1 only checks the connection, tick 2 adds the
                        // weather check, and tick 3 onward also checks sync. This phasing restarts
                        // whenever setIsAllowConnect changes the flag.
                        if (countNum < 3) {
                            LogUtil.i(TAG, "countNum: " + countNum + ",isAllowConnect: " + isAllowConnect)
                            countNum++
                        }
                        LogUtil.e(TAG, "----countNum:" + countNum)

                        checkBluetoothConnect()

                        if (countNum > 1) {
                            checkWeatherSend()
                        }

                        if (countNum > 2) {
                            checkSyncSend()
                        }
                    } else {
                        LogUtil.e(TAG, "isAllowConnect: " + isAllowConnect + ",TIME: " + System.currentTimeMillis())
                    }
                }
    }

    /**
     * Reads the switch on every tick, so turning it off stops automatic syncs from the next tick.
     */
    private fun checkSyncSend() {
        LogUtil.i(TAG, "checkSyncSend...")
        autoSyncSwitch = pvspCall.getAutoSyncSwitch()
        syncInterval = if (autoSyncSwitch) syncInterval else ONE_HOUR
        // With auto sync on, a sync is sent once the sync interval has elapsed since the last
        // sync, or after a failed one.
        if (autoSyncSwitch && (failedSyncDeviceCount < TYPE_INIT || checkFlag(dataSyncLastTime, syncInterval) > dataSyncLastTime)) {
            // With syncInterval 0, checkFlag returns the current time whenever dataSyncLastTime is
            // not in the future, so a sync is sent on every tick.
            sendSync2Device()
        }
    }

    /**
     * Sets the weather status to sending. Only pvBluetoothCallback later clears it to 0 or sets it
     * to -1.
     */
    private fun sendWeather2Device() {
        LogUtil.i(TAG, "sendWeather2Device...")
        // These device types get no weather at all.
        when (pvspCall.getDeviceType()){
            "L11","L28T","L28U" ,"L38U"-> return
        }
        val isConnect = pvBluetoothCall.isConnect()
        if (isConnect) {
            failedWeatherDeviceCount = TYPE_SENDING
            if (PSP.getDeviceType()== "L38I_OEM1_Portronics"){
                // If weather is null, this returns from the whole method. The status is left at
                // sending and the event below is not posted.
                PBluetooth.send38IWeather(pvBluetoothCallback, weather ?: return)
            }else{
                pvBluetoothCall.sendWeather(pvBluetoothCallback, weather?.city, pvspCall.getTemperatureUnit(), weatherBTList)
            }
        } else {
            // Marks the send as failed when not connected, so checkWeatherSend retries it while
            // the weather is under an hour old.
            failedWeatherDeviceCount = TYPE_RESULT_FAILED
        }
        // This device type also gets the city and the converted list through an EventBus message.
        if (PSP.getDeviceType()=="WNB11-A"){
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_UPDATE_NB_WEATHER",weather?.city, weatherBTList))
        }

    }

    /**
     * Called only by checkSyncSend. It marks the sync as sending and stamps its time, so the
     * interval is measured from here.
     */
    private fun sendSync2Device() {
        LogUtil.i(TAG, "sendSync2Device...")

        if (pvBluetoothCall.isConnect()) {
            failedSyncDeviceCount = TYPE_SENDING
            dataSyncLastTime = System.currentTimeMillis() - 1000
            //update user info to watch
            if (!(pvspCall.isSyncUserInfoToWatch())) {
                // Age is the current year minus the stored birth year, for example 2 when the
                // birth year is 2 years back.
                pvBluetoothCall.setUserInfo(pvBluetoothCallback, pvspCall.getGender(), Calendar.getInstance().get(Calendar.YEAR) - pvspCall.getBirthdayYear(),
                        pvspCall.getHeight(), pvspCall.getWeight())
            }

            // A new sync command is queued only if none is already pending. The device type
            // chooses which data flags are combined.
            if (!pvBluetoothCall.checkContainSyncCommand()) {
                if (PSP.getDeviceType() == "L38I_OEM1_Portronics"){//38i有自己的神奇的方式
                    pvBluetoothCall.syncBluetoothData(pvBluetoothCallback,PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE or PVBluetoothCall.SYNC_TYPE_GET_UNIT
                            or PVBluetoothCall.SYNC_TYPE_GET_DEVICE_DISPLAY)
                }else if (PSP.getDeviceType()=="WNB11-A"){
                    pvBluetoothCall.syncBluetoothData(pvBluetoothCallback,PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE or PVBluetoothCall.SYNC_TYPE_GET_UNIT or
                            PVBluetoothCall.SYNC_TYPE_GET_REAL_TIME_SPORT or PVBluetoothCall.SYNC_TYPE_GET_GPS)
                }else{
                    pvBluetoothCall.syncBluetoothData(pvBluetoothCallback,PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE or PVBluetoothCall.SYNC_TYPE_GET_UNIT)
                }

            }
            // The calendar view is pushed only for device types not listed in the first two
            // branches, and only when a context was given to init.
            when(pvspCall.getDeviceType()){
                "WNB11-A","L38I_3Plus" -> {}
                "L11","L28T","L28U","L38U","L38I_OEM1_Portronics" -> {}
                else -> context?.let { PMessagePush.sendCalendarView(it) }
            }
            // Tells the UI a sync is in progress.
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_SYNC_ING"))
        } else {
            // The failed status makes the next checkSyncSend try again, whatever the interval.
            failedSyncDeviceCount = TYPE_RESULT_FAILED
            LogUtil.w(TAG, "整点同步 : 失败(蓝牙未连接)")
        }
    }

    /**
     * Chooses among three paths. Recent weather whose send failed is resent. Weather older than
     * half an hour gets a location reset and, after an hour, a new fetch. Otherwise the weather is
     * refetched only if the location has moved.
     */
    private fun checkWeatherSend() {
        var needSendWeather = false
        LogUtil.i(TAG, "checkWeatherSend---weatherSyncLastTime: " + weatherSyncLastTime + ",failedWeatherDeviceCount: " + failedWeatherDeviceCount)
        // Odd failure counts post a location-restart message, so it goes out on the 1st and 3rd
        // failures and not on the 2nd.
        if (weatherFailedNum > 0 && weatherFailedNum % 2 != 0) {
            LogUtil.i(TAG, "updated google location failed,start change to amap,weatherFailedNum: " + weatherFailedNum)
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_RESTART_LOCATION"))
        }
        val isAutoWeather = pvspCall.getIsAutoWeather()
        // Resending needs a fetch under an hour old, a failed send (-1) and a converted list and
        // weather. Those come from an earlier successful fetch.
        if (System.currentTimeMillis() - weatherSyncLastTime < ONE_HOUR && failedWeatherDeviceCount < TYPE_INIT && !weatherBTList!!.isEmpty() && weather != null) {
            // If reStartAutoWeather has just started a new fetch, the resend is skipped, because
            // the new result calls sendWeather2Device itself.
            needSendWeather = !reStartAutoWeather(isAutoWeather)
            if (needSendWeather) sendWeather2Device()
        } else if (checkFlag(weatherSyncLastTime, ONE_HOUR / 2) > weatherSyncLastTime) {
            // The location reset is posted once per fetch cycle. startSendLocationMsg goes back to
            // 0 only when startAutoWeather begins a location fetch. A time of 0 (never fetched) or
            // -1 (failed) does not post it.
            if (isAutoWeather && startSendLocationMsg == TYPE_INIT && weatherSyncLastTime > 0) {
                LogUtil.w(TAG, "WeatherLocation---last update time is : " + weatherSyncLastTime + ", need to send eventbus message")
                EventBus.getDefault().post(LocationInfo(PPublicConstant.RESET_LOCATION_LAT_LNG, PPublicConstant.RESET_LOCATION_LAT_LNG))
                startSendLocationMsg = TYPE_SENDING
            }
            // Example: a fetch stamped at 10:00:00 passes this check from 11:00:00 on. A failed
            // fetch (-1) or no fetch (0) always passes.
            if (checkFlag(weatherSyncLastTime, ONE_HOUR) > weatherSyncLastTime) {
                LogUtil.w(TAG, "weather---internet update weather message---last update time is : " + weatherSyncLastTime)
                // Without a network the fetch is skipped, and the same check runs again on the
                // next tick.
                if (!CommonUtil.checkNetWork(context))
                    return
                if (isAutoWeather) startAutoWeather() else startHandleWeather()
            }
        } else {
            // Return value ignored; this only refetches when the coordinates have moved.
            reStartAutoWeather(isAutoWeather)
            LogUtil.w(TAG, "weather---last update time is : " + weatherSyncLastTime)
        }
    }

    /**
     * Returns true only if it started a fetch. That needs a network, auto weather, a usable
     * current location, and a location that differs from the one saved at the last location fetch.
     */
    private fun reStartAutoWeather(isAutoWeather: Boolean): Boolean {
        var needUpdateWeather = false
        if (!CommonUtil.checkNetWork(context))
            return needUpdateWeather
        val locationInfo = PPublicVar.getLocationInfo()
        // A zero coordinate or the reset location is not taken as a fix, here and in startAutoWeather.
        if (isAutoWeather && locationInfo.latitude.compareTo(VALUE_ZERO) != 0 && locationInfo.longitude.compareTo(VALUE_ZERO) != 0
                && locationInfo.latitude != PPublicConstant.RESET_LOCATION_LAT_LNG && locationInfo.longitude != PPublicConstant.RESET_LOCATION_LAT_LNG) {
            // Both integer parts must change. Example: saved 31.2, 121.4 and current 31.9, 121.9
            // give no fetch; current 32.1, 122.0 gives a fetch. If nothing was saved yet, the
            // comparisons with null are true.
            if (locationInfo.latitude.toInt() != this@NetBackgroundTask.locationInfo?.latitude?.toInt()
                    && locationInfo.longitude.toInt() != this@NetBackgroundTask.locationInfo?.longitude?.toInt()) {
                needUpdateWeather = true
                LogUtil.w(TAG, "WeatherLocation---latitude and longitude has been updated")
                startAutoWeather()
            }
        }
        return needUpdateWeather
    }

    /**
     * Uses the stored city ID when auto weather is on and the selected one when it is off. It
     * falls back to a location fetch when that ID is empty.
     */
    private fun startHandleWeather() {
        LogUtil.i(TAG, "startHandleWeather...")
        var weatherCityID: String? = null
        weatherCityID = if (pvspCall.getIsAutoWeather()) pvspCall.getWeatherCityId() else pvspCall.getSelectWeatherCityId()
        if (!TextUtils.isEmpty(weatherCityID)) {
            LogUtil.e(TAG, "get weather from weatherCityId")
            // Stamping the time before the request keeps the next ticks from sending another fetch
            // within the hour.
            weatherSyncLastTime = System.currentTimeMillis() - 1000
            pvServerCall.getWeatherByPlaceId(PPublicVar.getWeatherListKey(), weatherCityID, false, pvServerCallback)
        } else {
            LogUtil.e(TAG, "weather city is empty")
            startAutoWeather()
        }
    }

    /**
     * In auto mode it saves the current location in the field that reStartAutoWeather compares
     * against. It then fetches by coordinates, or records a failure if the location is not usable.
     */
    private fun startAutoWeather() {
        LogUtil.i(TAG, "startAutoWeather...")
        val isAutoWeather = pvspCall.getIsAutoWeather()
        if (isAutoWeather) {
            locationInfo = PPublicVar.getLocationInfo()
            if (locationInfo!!.latitude.compareTo(VALUE_ZERO) != 0 && locationInfo!!.latitude != PPublicConstant.RESET_LOCATION_LAT_LNG) {
                if (locationInfo!!.longitude.compareTo(VALUE_ZERO) != 0 && locationInfo!!.longitude != PPublicConstant.RESET_LOCATION_LAT_LNG) {
                    // The stamp starts the one-hour window. Resetting startSendLocationMsg allows
                    // one more location reset in the next cycle.
                    weatherSyncLastTime = System.currentTimeMillis() - 1000
                    startSendLocationMsg = TYPE_INIT
                    val latitude = locationInfo!!.latitude
                    val longitude = locationInfo!!.longitude
                    // This device type passes 201 as the language; all others pass the value from
                    // CommonUtil.returnLanguage().
                    if (PSP.getDeviceType() == "L38I_OEM1_Portronics") pvServerCall.getWeatherByLocation(latitude, longitude, 201, pvServerCallback)
                    else pvServerCall.getWeatherByLocation(latitude, longitude, CommonUtil.returnLanguage(), pvServerCallback)
                } else {
                    // The counter feeds the odd-number check in checkWeatherSend, and -1 makes the
                    // next tick's time checks count as elapsed.
                    weatherFailedNum++
                    weatherSyncLastTime = TYPE_RESULT_FAILED.toLong()
                }
            } else {
                weatherFailedNum++
                weatherSyncLastTime = TYPE_RESULT_FAILED.toLong()
            }
        } else {
            // This branch does not update weatherSyncLastTime.
            pvServerCall.getWeatherByPlaceId("YOUR_GOOGLE_API_KEY", if (pvspCall.getIsAutoWeather()) pvspCall.getWeatherCityId() else pvspCall.getSelectWeatherCityId(), false, pvServerCallback)
        }
        LogUtil.i(TAG, "locationInfo: " + locationInfo?.toString() + ",weatherFailedNum: " + weatherFailedNum + ",weatherSyncLastTime: " + weatherSyncLastTime)
    }

    /**
     * Both results go to resetValueFromBluetooth, which handles only the weather and sync command
     * types.
     */
    private val pvBluetoothCallback = object : PVBluetoothCallback {
        override fun onSuccess(objects: Array<Any?>, len: Int, dataType: Int, mac: String, bluetoothCommandType: BluetoothCommandType) {
            resetValueFromBluetooth(true, bluetoothCommandType)
        }

        override fun onFail(mac: String, bluetoothCommandType: BluetoothCommandType) {
            resetValueFromBluetooth(false, bluetoothCommandType)
        }
    }

    /**
     * Only the two weather request types are handled; other requests and the other overloads do
     * nothing.
     */
    private val pvServerCallback = object : PVServerCallback {
        override fun onSuccess(baseResponse: BaseResponse, requestType: RequestType) {
            // A weather reply clears the failure counter and replaces the cached weather. The new
            // Weather stays empty unless the response is a GetWeatherNet.
            if (requestType == RequestType.GET_WEATHER_BY_PLACE_ID || requestType == RequestType.GET_WEATHER_BY_LOCATION) {
                weatherFailedNum = VALUE_ZERO
                weather = Weather()
                if (baseResponse is GetWeatherNet) {
                    weather?.setForecastList(baseResponse.forecast)
                    weather?.condition = baseResponse.condition
                    weather?.location = baseResponse.location
                    weather?.city = baseResponse.location.city
                    weather?.resetCondition(weather?.condition)
                    val recentWeatherInfo = RecentWeatherInfo(weather?.city, weather!!.condition.temp,
                            System.currentTimeMillis(), weather!!.condition.text)
                    // Saves the city, temperature, time and condition text as JSON under that key.
                    pvspCall.setSPValue("recent_weather_info", Gson().toJson(recentWeatherInfo))
                    // The list is built from the server's data before the city name is replaced
                    // below.
                    weatherBTList = ModeConvertUtil.weatherInfoDetailToWeatherBTList(weather,
                            pvspCall.getTemperatureUnit(), 5).toMutableList()
                    // In auto mode the city from the current location replaces the server's city
                    // and is saved when it differs. In manual mode the selected city name is shown
                    // instead.
                    if (pvspCall.getIsAutoWeather()) {
                        if (!TextUtils.isEmpty(PPublicVar.getLocationInfo().cityName)) {
                            weather?.city = PPublicVar.getLocationInfo().cityName
                        }
                        if (!TextUtils.isEmpty(weather?.city)) {
                            if (!TextUtils.isEmpty(pvspCall.getWeatherCity())) {
                                if (pvspCall.getWeatherCity() != weather?.city)
                                    pvspCall.setWeatherCity(weather?.city)
                            } else {
                                pvspCall.setWeatherCity(weather?.city)
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(pvspCall.getSelectWeatherCity())) weather?.city = pvspCall.getSelectWeatherCity()
                    }
                    // Each successful fetch is pushed to the watch at once, with the city chosen
                    // above.
                    sendWeather2Device()
                    LogUtil.i(TAG, "weather: " + weather)
                }
            }
        }

        override fun onSuccess(obj: Any?, requestType: RequestType?) {

        }

        override fun onSuccess(requestType: RequestType) {

        }

        // Setting the time to -1 makes the next checkWeatherSend treat the weather as more than an
        // hour old and fetch again once a network is up.
        override fun onFail(requestType: RequestType, responseCode: Int, message: String) {
            if (requestType == RequestType.GET_WEATHER_BY_PLACE_ID || requestType == RequestType.GET_WEATHER_BY_LOCATION) {
                weatherFailedNum = VALUE_ZERO
                weatherSyncLastTime = TYPE_RESULT_FAILED.toLong()
            }
        }

        override fun onFail(requestType: RequestType?, message: String?) {
        }
    }

    /**
     * Returns the current time once at least interval has passed since data, counted in whole
     * seconds, and returns data otherwise. So checkFlag(t, i) > t means the interval has elapsed.
     * Example: t at 10:00:00 and i of 30 minutes give t at 10:29:59 and the current time at
     * 10:30:00.
     */
    private fun checkFlag(data: Long, interval: Long): Long {
        return if ((System.currentTimeMillis() - data) / 1000 >= interval / 1000) {
            System.currentTimeMillis()
        } else data
    }

    /**
     * Starts a scan-connect only when a watch ID is stored, the watch is not connected, Bluetooth
     * is on, location permission is granted and GPS is on.
     */
    private fun checkBluetoothConnect() {
        if (!TextUtils.isEmpty(PSP.getWatchID()) && !pvBluetoothCall.isConnect() && DeviceUtil.checkBluetoothStatus(context) &&
                DeviceUtil.checkLocationPermission(context) && DeviceUtil.checkGPSStatus(context)) {
            LogUtil.i(TAG, "background connect：scanning connect")
            //scanning connect
            pvBluetoothCall.connectByScan()
        }else{
            LogUtil.w(TAG, "background connect：do not need to scan")
        }
    }

    /**
     * Stops the timer, resets state through setIsAllowConnect(false) and stops EventBus delivery.
     * init and onStart must be called again to restart.
     */
    fun onDestroy() {
        disposable = CommonUtil.dispose(disposable)
        setIsAllowConnect(false)
        CommonUtil.setEventBus(false, this)
    }

    fun setIsAllowConnect(isAllowConnect: Boolean) {
        // Setting the same value again does nothing. A change clears all timestamps, statuses and
        // counters, so fetching and syncing start over from tick 1.
        if (isAllowConnect != this.isAllowConnect) {
            weatherSyncLastTime = VALUE_ZERO.toLong()
            dataSyncLastTime = VALUE_ZERO.toLong()
            failedSyncDeviceCount = TYPE_INIT
            failedWeatherDeviceCount = TYPE_INIT
            countNum = 0
            weatherFailedNum = 0
            startSendLocationMsg = 0
            this.isAllowConnect = isAllowConnect
        }
    }

    /**
     * Takes effect only while auto sync is on; otherwise onStart and checkSyncSend replace it with
     * one hour.
     */
    fun setSyncInterval(syncInterval: Long) {
        this.syncInterval = syncInterval
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(info: UIModuleCallBackInfo?) {
        if (info == null || TextUtils.isEmpty(info.msgType)) {
            return
        }
        when (info.msgType) {
            "MSG_TYPE_BLUETOOTH_OFF" -> {
                LogUtil.i(TAG, "bluetooth is off")
                // Only in-flight sends (status 1) become failed, so they are retried. Idle and
                // already-failed statuses are left as they are.
                if (failedWeatherDeviceCount > TYPE_INIT)
                    failedWeatherDeviceCount = TYPE_RESULT_FAILED
                if (failedSyncDeviceCount > TYPE_INIT)
                    failedSyncDeviceCount = TYPE_RESULT_FAILED
            }
            else -> {
            }
        }
    }

    /**
     * Handle of the repeating timer; onDestroy disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * Gates all tick work. Changes go through setIsAllowConnect.
     */
    private var isAllowConnect: Boolean = false
    private var context: Context? = null
    private var weather: Weather? = null
    /**
     * Location saved at the last location fetch; reStartAutoWeather compares the current location
     * against it.
     */
    private var locationInfo: LocationInfo? = null
    /**
     * Weather converted for the watch; set by each successful fetch.
     */
    private var weatherBTList: MutableList<WeatherBT>? = null
    /**
     * Time a weather fetch was started: 0 means none yet and -1 means the last one failed.
     */
    private var weatherSyncLastTime: Long = 0
    /**
     * Time the last sync was sent: 0 means none yet and -1 means it failed.
     */
    private var dataSyncLastTime: Long = 0
    /**
     * Weather send status: 0 for done or idle, 1 for sending and -1 for failed.
     */
    private var failedWeatherDeviceCount: Int = 0
    /**
     * Sync send status, with the same values as the weather status.
     */
    private var failedSyncDeviceCount: Int = 0
    /**
     * Startup phase counter, from 0 to 3.
     */
    private var countNum: Int = 0
    /**
     * Number of location fetches that found no usable location. It is cleared by any weather
     * reply.
     */
    private var weatherFailedNum: Int = 0
    /**
     * 1 once the location reset has been posted in the current cycle, otherwise 0.
     */
    private var startSendLocationMsg: Int = 0
    /**
     * Sync interval in milliseconds, used by checkSyncSend through checkFlag.
     */
    private var syncInterval: Long = 0

    companion object {
        val VALUE_ZERO = 0
        val TYPE_INIT = 0
        val TAG = "NetBackgroundTask"
        /**
         * 3,600,000 ms. It is the weather refresh period, half of it is the location-reset
         * threshold, and it is the sync interval when auto sync is off.
         */
        val ONE_HOUR = 1000L * 60 * 60
        /**
         * 360,000 ms, used as the timer period.
         */
        val ONE_MINUTE = 1000L * 60 * 6
        val TYPE_SENDING = 1
        val TYPE_RESULT_FAILED = -1
        /**
         * Last switch value read by checkSyncSend.
         */
        var autoSyncSwitch = false


        /**
         * Synchronized lazy creation gives one instance even when first used from several threads.
         */
        val instance: NetBackgroundTask by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED){
            NetBackgroundTask()
        }

    }

}
