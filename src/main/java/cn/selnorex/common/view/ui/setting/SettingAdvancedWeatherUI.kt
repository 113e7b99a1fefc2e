/*
 * Shows a weather settings screen where the user picks a city by hand or uses the phone's
 * location, fetches a forecast from the server and sends it to the watch. initData reads the saved
 * preferences and the screen bundle, sets the toggles through goneOrShowCityName and ends with
 * getWeather. Server replies arrive in onServerSuccess, which either chains a city-list lookup
 * into a weather-by-place-id request or fills the shared weather object directly. goSave saves the
 * preferences and sends the forecast over Bluetooth or the NB path. Completion comes back through
 * the Bluetooth callbacks or through integer EventBus messages.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.utils.WeatherLocation
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.easyiotservice.utils.NBIotUtils
import cn.selnorex.presenter.PPublicConstant
import cn.selnorex.presenter.PPublicVar
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.mode.LocationInfo
import cn.selnorex.presenter.mode.Weather
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.device.CitySER
import cn.selnorex.server.mode.device.GetCityListNet
import cn.selnorex.server.mode.device.GetWeatherNet

import java.util.Arrays

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
Description :设置高级-天气设置界面
 */
class SettingAdvancedWeatherUI(context:Context):BaseUI(context) {
    companion object {
        /**
         * Log tag used by every LogUtil call in this class.
         */
        private var TAG = SettingAdvancedWeatherUI::class.java.simpleName
    }

    /**
     * Row that opens the city search screen; it is visible only in manual mode.
     */
    private var ll_show_city_name: LinearLayout? = null


    /**
     * Manual-city toggle; goneOrShowCityName always sets it to the opposite of
     * tb_weather_auto_switch.
     */
    private var tb_weather_select_switch: ToggleButton? = null


    private var tb_weather_auto_switch: ToggleButton? = null


    /**
     * Checked means isTemperatureUnit is false; the listener in showCurrentCity and the setup in
     * initData both keep this inverse mapping.
     */
    private var tb_weather_temper_switch: ToggleButton? = null


    private var tv_weather_country: TextView? =  null


    private var tv_weather_country_auto: TextView? =  null


    /**
     * City label shown in manual mode and used as the search term for city-list lookups; bundle
     * values take priority over saved ones.
     */
    private var cityName: String = ""

    /**
     * Shared weather model, created in initData; its isAuto flag selects the auto or manual branch
     * in getWeather, goSave and the server callbacks.
     */
    private var weather: Weather? = null

    /**
     * Auto-mode row; its visibility is always the opposite of ll_show_city_name.
     */
    private var ll_show_city_name_auto: LinearLayout? = null

    private var v_show_city_name_line: View? = null

    private var v_show_city_name_line_auto: View? = null

    // 是否自动同步天气
    private var autoSyncWeather: Boolean = false

    /*   定位   */
    private var locationCityName = ""
    private var isFirstLocation: Boolean = false
    /**
     * Both stay 0.0 until a usable fix is copied in; getWeather treats 0.0/0.0 as no location yet.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var locationInfo: LocationInfo? = null

    //是否直接返回
    private var isBack: Boolean = true
    /**
     * Place id for the server weather lookup; when it is empty, getWeather first runs a city-list
     * search.
     */
    private var weatherPlaceId: String? = null

    override fun init() {

        // The layout must be inflated and set as the middle view before any findViewById on middle
        // below.
        val view = View.inflate(context, R.layout.ui_setting_advanced_setting_weather, null)
        setMiddle(view as ViewGroup)

        tb_weather_select_switch = middle ?.findViewById(R.id.tb_weather_select_switch)  as ToggleButton?
        tv_weather_country = middle ?.findViewById(R.id.tv_weather_country)  as TextView?
        tv_weather_country_auto = middle ?.findViewById(R.id.tv_weather_country_auto)  as TextView?
        tb_weather_auto_switch = middle ?.findViewById(R.id.tb_weather_auto_switch)  as ToggleButton?
        tb_weather_temper_switch = middle ?.findViewById(R.id.tb_weather_temper_switch)  as ToggleButton?
        ll_show_city_name = middle ?.findViewById(R.id.ll_show_city_name)  as LinearLayout?
        ll_show_city_name_auto = middle ?.findViewById(R.id.ll_show_city_name_auto)  as LinearLayout?
        v_show_city_name_line = middle ?.findViewById(R.id.v_show_city_name_line)  as View?
        v_show_city_name_line_auto = middle ?.findViewById(R.id.v_show_city_name_line_auto)  as View?

        //是否显示制式切换图标
        tb_weather_temper_switch?.visibility = if (CustomConfig.isShowTemperatureToggle()) View.VISIBLE else View.GONE

        //是否隐藏（左上角）摄氏度显示切换
        val tv_weather_temper = middle ?.findViewById(R.id.tv_weather_temper)  as TextView
        // Uses the opposite visibility of tb_weather_temper_switch, so only one of the two
        // temperature controls shows.
        tv_weather_temper.visibility = if (CustomConfig.isShowTemperatureToggle()) View.GONE else View.VISIBLE

        DiffUIFromCustomTypeUtil.updateTitleTextColor(context,
                middle ?.findViewById(R.id.tv_manual_select_desc)  as TextView ,
                middle ?.findViewById(R.id.tv_automatic_select_desc)  as TextView ,
                middle ?.findViewById(R.id.tv_temperature_desc)  as TextView ,
                tv_weather_country!!,
                tv_weather_country_auto!!,
                tv_weather_temper!!)

        //刷新显示摄氏度或者华氏度
        DiffUIFromCustomTypeUtil.updateTemperature(middle ?.findViewById(R.id.tv_temperature_desc)  as TextView )
        //刷新开关样式
        DiffUIFromCustomTypeUtil.updateToggleStyle(tb_weather_auto_switch!!, tb_weather_select_switch!!)

        // ll_show_city_name_auto is not registered, so only these four views reach onClick.
        setOnClickListener(tb_weather_select_switch,
                tb_weather_auto_switch,
                tb_weather_temper_switch,
                ll_show_city_name)
    }


    override fun onClick(v: View) {
        // Opening the search screen with a for-result flag; the chosen city comes back through the
        // bundle keys read in initData.
        if (v.id == R.id.ll_show_city_name) {
            UIManager.changeUI(SettingAdvancedWeatherSearchCityUI::class.java, false)
            setIsForResult(true)
        }else{
            // A manual mode change cancels any pending auto-sync started from the bundle.
            autoSyncWeather = false
            val b: Boolean
            if (v.id == R.id.tb_weather_select_switch) {
                // The manual toggle reports its own new state. Any other registered view,
                // including the auto and temperature toggles, derives it as the inverse of the
                // auto toggle.
                b = tb_weather_select_switch?.isChecked!!
            } else {
                b = !tb_weather_auto_switch?.isChecked!!
            }
            goneOrShowCityName(b)
            // Each mode change fetches the weather again for the new city source.
            getWeather()
        }
    }

    /**
     * goneOrShowCityName passes its isShow value here, so isAuto is true when the manual row is
     * visible.
     */
    private fun showCurrentCity(isAuto: Boolean){
        if (!isAuto){
            // When isAuto is false, the last located city name is copied into the saved
            // weatherCity before it is read back.
            if (!TextUtils.isEmpty(PPublicVar.locationInfo.cityName)) {
                pvSpCall.setWeatherCity(PPublicVar.locationInfo.cityName)
            }
            // Falls back to the custom-type default city string when no city has been saved.
            weather?.city = if(!TextUtils.isEmpty(pvSpCall.weatherCity))pvSpCall.weatherCity else context.getString(DiffUIFromCustomTypeUtil.cityName)
        }else{
            weather?.city = if(!TextUtils.isEmpty(pvSpCall.selectWeatherCity))pvSpCall.selectWeatherCity else context.getString(DiffUIFromCustomTypeUtil.cityName)
        }
        // A city or place id passed in the bundle overrides the saved values for both modes.
        cityName = getBundle()?.getString(PublicConstant.BUNDLE_WEATHER_CITY) ?: ""
        cityName = if(!TextUtils.isEmpty(cityName))cityName else weather ?.city!!
        weatherPlaceId = getBundle() ?.getString(PublicConstant.BUNDLE_WEATHER_PLACE_ID)
        if (!isAuto){
            weatherPlaceId = if(TextUtils.isEmpty(weatherPlaceId))pvSpCall.weatherCityId else weatherPlaceId
        }else{
            weatherPlaceId = if(TextUtils.isEmpty(weatherPlaceId))pvSpCall.selectWeatherCityId else weatherPlaceId
        }
        tv_weather_country?.text = cityName
        tv_weather_country_auto?.text = weather ?.city

        // Each call replaces the previous listener; a null weather is created here so a toggle
        // before initData does not lose the unit.
        tb_weather_temper_switch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (weather == null) {
                weather = Weather()
            }
            weather ?.isTemperatureUnit = !isChecked
        }
    }

    // 切换手动/自动选择城市的显示
    private fun goneOrShowCityName(isShow: Boolean) {
        // The two toggles and the two rows are always set to opposite states, so exactly one mode
        // shows.
        tb_weather_select_switch?.isChecked = isShow
        tb_weather_auto_switch?.isChecked = !isShow
        ll_show_city_name?.visibility = if (isShow) View.VISIBLE else View.GONE
        v_show_city_name_line?.visibility = if (isShow) View.VISIBLE else View.GONE
        v_show_city_name_line_auto?.visibility = if (!isShow) View.VISIBLE else View.GONE
        ll_show_city_name_auto?.visibility = if (isShow) View.GONE else View.VISIBLE
        // isAuto is stored as the inverse of isShow before showCurrentCity reads the city for that
        // mode.
        weather?.isAuto = !isShow
        showCurrentCity(isShow)
    }

    private fun getWeather() {
        // Returns silently when showNetResult reports no network; no dialog is shown.
        if (!ToolUtil.showNetResult(context)) {
            return
        }
        if (weather!!.isAuto) {
            // With no coordinates, this branch asks WeatherLocation to resume and also looks up
            // the city by name. A later fix arrives in obtainGPSLocation and triggers another
            // getWeather.
            if (latitude == 0.0 && longitude == 0.0) {   //经纬度都为0，说明尚未定位成功
                WeatherLocation.getInstance().onResume()
                // Only the part before the first comma is searched; for example "Paris,France"
                // gives "Paris", and trailing empty pieces such as in "Paris," are dropped.
                val splitCity: Array<String> = cityName.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val city = splitCity[0]
                pvServerCall.getCityList(PublicConstant.WEATHER_LIST_KEY, city, false, pvServerCallback)
            } else {
                startRequestWeatherPos()
            }
        } else {
            // Only the manual branch opens the loading dialog here; the auto branch opens it in
            // startRequestWeatherPos.
            showLoadingDialog(context, true)
            if (TextUtils.isEmpty(weatherPlaceId)) {
                val splitCity: Array<String> = cityName.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val city = splitCity[0]
                pvServerCall.getCityList(PublicConstant.WEATHER_LIST_KEY, city, false, pvServerCallback)
            } else {
                // A known place id skips the city-list step; the reply goes to onServerSuccess as
                // GET_WEATHER_BY_PLACE_ID.
                pvServerCall.getWeatherByPlaceId(PublicConstant.WEATHER_LIST_KEY, weatherPlaceId, false, pvServerCallback)
            }
        }

    }

    /**
     * Runs on entry, and each run ends with a fresh weather request.
     */
    override fun initData() {
        // Paired with onPause, which sets this back to false.
        eventBus = true
        isFirstLocation = false
        if (weather == null) {
            weather = Weather()
        }
        LogUtil.e(TAG, "pvSpCall.selectWeatherCity:" + pvSpCall.selectWeatherCity)
        LogUtil.e(TAG, "pvSpCall.weatherCity:" + pvSpCall.weatherCity)
        // Returning from the search screen always forces manual mode, so the picked city is used;
        // otherwise the saved auto preference decides.
        weather?.isAuto = if(UIManager.getLastUI() == SettingAdvancedWeatherSearchCityUI::class.java.simpleName) false else pvSpCall.isAutoWeather
        if (weather ?.isAuto!!) {
            if (!TextUtils.isEmpty(PPublicVar.locationInfo.cityName)) {
                pvSpCall.setWeatherCity(PPublicVar.locationInfo.cityName)
            }
            weather?.city = if(!TextUtils.isEmpty(pvSpCall.weatherCity))pvSpCall.weatherCity else context.getString(DiffUIFromCustomTypeUtil.cityName)
        }else{
            weather?.city = if(!TextUtils.isEmpty(pvSpCall.selectWeatherCity))pvSpCall.selectWeatherCity else context.getString(DiffUIFromCustomTypeUtil.cityName)
        }

        // The SYNC_WEATHER bundle flag makes the first weather reply send itself to the watch
        // without pressing save.
        autoSyncWeather = getBundle() ?.getBoolean(PublicConstant.SYNC_WEATHER) ?: false
        cityName = getBundle() ?.getString(PublicConstant.BUNDLE_WEATHER_CITY)?:""
        cityName = if(!TextUtils.isEmpty(cityName))cityName else weather ?.city!!
        weatherPlaceId = getBundle() ?.getString(PublicConstant.BUNDLE_WEATHER_PLACE_ID)
        // The fallback place id comes from the saved id for the current mode: weatherCityId for
        // auto, selectWeatherCityId for manual.
        if (weather ?.isAuto!!){
            weatherPlaceId = if(TextUtils.isEmpty(weatherPlaceId))pvSpCall.weatherCityId else weatherPlaceId
        }else{
            weatherPlaceId = if(TextUtils.isEmpty(weatherPlaceId))pvSpCall.selectWeatherCityId else weatherPlaceId
        }
        tv_weather_country?.text = cityName
        tv_weather_country_auto?.text = weather ?.city
        // Runs showCurrentCity again with the mode chosen above, so the labels and weatherPlaceId
        // may be rewritten after the lines above set them.
        goneOrShowCityName(!weather ?.isAuto!!)
        if (weather ?.isAuto!!) {
            locationInfo = PPublicVar.locationInfo
            // Coordinates are copied only when both are non-zero and not the reset marker. Otherwise
            // latitude and longitude stay 0, and getWeather uses the city-name lookup.
            if (locationInfo!!.latitude != 0.0 && locationInfo!!.longitude != 0.0 && locationInfo!!.latitude != PPublicConstant.RESET_LOCATION_LAT_LNG && locationInfo!!.longitude != PPublicConstant.RESET_LOCATION_LAT_LNG) {
                latitude = locationInfo!!.latitude
                longitude = locationInfo!!.longitude
            }
        }

        // The saved unit is loaded after goneOrShowCityName, because that call set up the toggle
        // listener that also writes isTemperatureUnit when the toggle changes.
        weather ?.isTemperatureUnit = pvSpCall.temperatureUnit
        if (tb_weather_temper_switch != null) {
            tb_weather_temper_switch!!.isChecked = !weather ?.isTemperatureUnit!!
        }

        getWeather()
    }


    override fun onPause() {
        eventBus = false
    }

    /**
     * 返回键
     */
    override fun goBack() {
        // Back always goes to the advanced settings screen, no matter which screen opened this
        // one.
        UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)
    }

    override fun goSave() {
        // A manual save cancels a pending auto-sync, and isBack makes a successful send leave this
        // screen.
        autoSyncWeather = false
        isBack = true
        // 检测蓝牙是否连接
        if (!DiffNotUIFromDeviceTypeUtil.isNB11() && !ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            return  // 如果蓝牙连接不成功，直接返回
        }

        // Saving needs a loaded forecast; an empty or missing forecast list only shows a failure
        // toast and stores nothing.
        if (weather == null || weather!!.forecastList == null || weather!!.forecastList.size == 0) {
            ViewUtil.showToastFailed(context, false) // 没有获取到天气，提示失败
            return
        }

        // 发送天气前,加载对话框
        if (!DiffNotUIFromDeviceTypeUtil.isNB11()) {
            showLoadingDialog(context, true)
        } else {    //是否由NB发送
            // 检测蓝牙连接
            if (ToolUtil.checkWatchBluetoothConn(context,pvBluetoothCall,false)){
                showLoadingDialog(context, true)
            }else{
                // 检测网络
                if (!CommonUtil.checkNetWork(context)) {    //若网络不可用
                    ViewUtil.showToast(context, R.string.s_ble_net_disconnected)
                    return
                }
                showLoadingDialog(context, true)
            }
        }
        // Preferences are written only after the checks above pass, and the place id goes to the
        // slot for the current mode.
        pvSpCall.isAutoWeather = weather ?.isAuto!!
        pvSpCall.temperatureUnit = weather ?.isTemperatureUnit()!!
        if (weather ?.isAuto!!){
            pvSpCall.weatherCityId = weatherPlaceId
        }else{
            pvSpCall.selectWeatherCityId = weatherPlaceId
        }
        LogUtil.i(TAG, "1388-goSave--weather: " + weather.toString())
        // An empty city leaves the saved city for the current mode unchanged.
        if (!TextUtils.isEmpty(weather ?.city)) {
            if(weather ?.isAuto!!)
            pvSpCall.weatherCity = weather ?.city
            else{
                pvSpCall.selectWeatherCity = weather ?.city
            }
        }
        // Converts the forecast with the chosen unit; the count argument is 5.
        val weatherList = ModeConvertUtil.weatherInfoDetailToWeatherBTList(weather, weather ?.isTemperatureUnit()!!, 5)

        if (DiffNotUIFromDeviceTypeUtil.isNB11()) {
            val context = context
            //是否由蓝牙发送
            if (ToolUtil.checkWatchBluetoothConn(context,pvBluetoothCall,false)) {
                pvBluetoothCall.sendWeather(pvBluetoothCallback, weather ?.city, weather ?.isTemperatureUnit()!!, weatherList)  //蓝牙发送天气
                NBIotUtils.sendWeatherToNB(context, weather ?.city, weatherList, false)
            } else {
                NBIotUtils.sendWeatherToNB(context, weather ?.city, weatherList, true)
            }
        } else {
            val city = if(weather ?.isAuto!!)weather ?.city else pvSpCall.selectWeatherCity
            LogUtil.e(TAG, "locationCityName=$locationCityName/PPublicVar.INSTANCE.locationInfo;${PPublicVar.locationInfo.cityName}")
            // In auto mode the located city name, if present, is the name sent; in manual mode the
            // saved selected city is sent.
            val cityTemp = if (weather ?.isAuto!! && !TextUtils.isEmpty(PPublicVar.locationInfo.cityName))PPublicVar.locationInfo.cityName else city
            pvBluetoothCall.sendWeather(pvBluetoothCallback, cityTemp, weather ?.isTemperatureUnit()!!, weatherList)
        }
    }

    /**
     * 接收EventBus所发的消息
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: Int?) {
        // A null message is ignored; values other than the three below do nothing.
        if (msg == null){
            return
        }
        when (msg) {
            // 33 closes this screen's dialog and shows the failure toast, leaving the screen open.
            33 -> {
                closeDialog()
                ViewUtil.showToastFailed(context)
            }
            70 -> {
                // nb提交命令频繁
                ViewUtil.showToast(context, R.string.s_nb_command_over)
                closeDialog()
                DialogUtil.closeDialog()
            }
            // 32 is handled like a Bluetooth success with isBack true: it closes the dialog, shows
            // the success toast and goes back.
            32 -> {
                LogUtil.i(TAG, "设置天气成功!")
                closeDialog()
                ViewUtil.showToastSuccess(context)
                goBack()
            }
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // Only SEND_WEATHER results are handled; other command types are ignored.
        if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.SEND_WEATHER) {
            DialogUtil.closeDialog()
            closeDialog()
            // isBack is false after an automatic sync, so an automatic send closes the dialogs but
            // shows no toast and stays on screen.
            if (isBack) {
                ViewUtil.showToastSuccess(context)
                goBack()
            }
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.SEND_WEATHER) {
            DialogUtil.closeDialog()
            closeDialog()
            ViewUtil.showToastFailed(context)
        }
    }


    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        // Any server failure, including a city-list failure, closes both dialogs; the base class
        // handles the error code.
        super.onServerFail(requestType, errorCode)
        closeDialog()
        DialogUtil.closeDialog()
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        // Dialogs are closed before the chained weather request below is started.
        closeDialog()
        DialogUtil.closeDialog()
        if (requestType === PVServerCallback.RequestType.GET_CITY_LIST) {

            var net: GetCityListNet
            if (baseResponse is GetCityListNet) {
                net = baseResponse as GetCityListNet
                val placeList: List<CitySER>? = net.placeList
                // An empty or missing place list shows the "not obtained" toast, and no weather
                // request follows.
                if (placeList != null && placeList.size > 0) {
                    LogUtil.i(TAG, "获取到城市列表的返回结果了: " + Arrays.toString(placeList.toTypedArray()))
                    // 取第一个城市获取天气
                    weatherPlaceId =  placeList[0].place_id
                    if (ToolUtil.showNetResult(context)) {
                        // Repeats the network check, because the chained request runs later than
                        // the one in getWeather.
                        pvServerCall.getWeatherByPlaceId(PublicConstant.WEATHER_LIST_KEY, weatherPlaceId, false, pvServerCallback)
                    }
                } else {
                    ViewUtil.showToast(context, R.string.s_not_obtain_weather)
                }
            }
        } else if (requestType === PVServerCallback.RequestType.GET_WEATHER_BY_PLACE_ID || requestType === PVServerCallback.RequestType.GET_WEATHER_BY_LOCATION) {
            if (baseResponse is GetWeatherNet) {
                LogUtil.i(TAG, "获取到城市天气的结果了...requestType: " + requestType)
                val net: GetWeatherNet = baseResponse as GetWeatherNet
                // The forecast list, condition and location are replaced with the server reply
                // before any later goSave converts them.
                weather?.forecastList?.clear()
                weather?.setForecastList(net.forecast)
                weather?.condition = net.condition
                weather?.resetCondition(net.condition)
                weather?.location = net.location
                // For a place-id reply, this value is always replaced by cityName two lines below,
                // so the shown and sent name stays the one the user picked.
                weather?.city = if (requestType === PVServerCallback.RequestType.GET_WEATHER_BY_PLACE_ID && TextUtils.isEmpty(net.location?.city)) weather?.city else net.location?.city
                if (requestType === PVServerCallback.RequestType.GET_WEATHER_BY_PLACE_ID) {
                    weather?.city = cityName
                }
                // For a location reply, the server city is used when present, and the auto label
                // prefers the located city name.
                if (requestType === PVServerCallback.RequestType.GET_WEATHER_BY_LOCATION) {
                    weather?.city = if (TextUtils.isEmpty(net.location?.city)) weather?.city else net.location?.city
                    tv_weather_country?.text = weather?.city
                    tv_weather_country_auto ?.text = if (weather?.isAuto!! && !TextUtils.isEmpty(PPublicVar.locationInfo.cityName)) PPublicVar.locationInfo.cityName else weather?.city
                    // Clearing the place id means goSave stores an empty weatherCityId after a
                    // location-based fetch.
                    weatherPlaceId = ""
                }
                LogUtil.i(TAG, "通过城市返回weather.city = " + weather?.city + ",requestType: " + requestType)
                // 自动同步天气
                if (autoSyncWeather) {
                    autoSyncWeather = false
                    isBack = false
                    autoSyncWeather()
                }
            }
        }

    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_WEATHER
    }

    //自动同步天气
    private fun autoSyncWeather() {
        // Builds the same payload as goSave's non-NB branch, but without Bluetooth checks, the
        // loading dialog or saving preferences.
        val weatherList = ModeConvertUtil.weatherInfoDetailToWeatherBTList(weather, weather ?.isTemperatureUnit()!!, 5)
        val city = if(weather ?.isAuto!!)weather ?.city else pvSpCall.selectWeatherCity
        LogUtil.e(TAG, "locationCityName=$locationCityName/PPublicVar.INSTANCE.locationInfo;${PPublicVar.locationInfo.cityName}")
        val cityTemp = if (weather ?.isAuto!! && !TextUtils.isEmpty(PPublicVar.locationInfo.cityName))PPublicVar.locationInfo.cityName else city
        pvBluetoothCall.sendWeather(pvBluetoothCallback, cityTemp, weather ?.isTemperatureUnit()!!, weatherList)
    }

    /**************************************************************************************************
     * 获取定位信息
     */

    // 开始请求
    private fun startRequestWeatherPos() {
        // The dialog is closed in onServerSuccess or onServerFail when the reply arrives.
        showLoadingDialog(context, true)
        LogUtil.i(TAG, " 253--向服务器请求天气--weather.latitude: $latitude,weather.longitude: $longitude")
        // The reply comes back as GET_WEATHER_BY_LOCATION, which also refreshes both city labels.
        pvServerCall.getWeatherByLocation(latitude, longitude, CommonUtil.returnLanguage(), pvServerCallback)
    }


    /**
     * A fix counts only when both coordinates are non-zero. Weather is still requested again
     * either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun obtainGPSLocation(locationInfo: LocationInfo) {
        if (locationInfo.longitude != 0.0 && locationInfo.latitude != 0.0) {
            latitude = locationInfo.latitude
            longitude = locationInfo.longitude
            // The city name from the fix is kept only in locationCityName, which is used in log
            // output.
            locationCityName = locationInfo.cityName
        }
        getWeather()
    }




}
