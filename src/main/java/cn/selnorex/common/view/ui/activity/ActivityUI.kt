/*
 * Shows the day's activity summary as a horizontal ring list and a detail list, fills them from
 * the local sport, sleep and heart-rate databases, and drives watch sync, firmware-update prompts
 * and weather delivery to the watch. init builds the views and adapters and registers on EventBus.
 * initData and refreshUI start the connection scan and load data, and onResume fills the title bar
 * with the user's details. A sync starts from the title button, an UpdateEvent, a location grant
 * or a GATT-discovered message. Bluetooth callbacks and EventBus messages then stop the spinner
 * and reload the lists, and once the whole sync completes, weather is fetched from the server and
 * forwarded to the watch. The mutable fields calendar, mIsSyncInManual and the two item lists are
 * shared between these paths and between a background worker and the main thread.
 */
package cn.selnorex.common.view.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.bluetooth.mode.WeatherBT
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.bean.UpdateEvent
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ActivityBean
import cn.selnorex.common.model.ShareAllInfo
import cn.selnorex.common.model.SportRingItem
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.ShareUI
import cn.selnorex.common.view.ui.adapter.ActivityDetailRecyclerAdapter
import cn.selnorex.common.view.ui.adapter.SportRingRecyclerAdapter
import cn.selnorex.common.view.ui.custom.BatteryView
import cn.selnorex.common.view.ui.setting.PolicyUI
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.easyiotservice.data.NBGlobalValue
import cn.selnorex.easyiotservice.utils.NBIotUtils
import cn.selnorex.presenter.PPublicConstant
import cn.selnorex.presenter.PPublicVar
import cn.selnorex.presenter.event.OtaUpdateEvent
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PMessagePush
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.logic.NetBackgroundTask
import cn.selnorex.presenter.mode.LocationInfo
import cn.selnorex.presenter.mode.RecentWeatherInfo
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.mode.Weather
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.presenter.util.TimeUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.device.GetCityListNet
import cn.selnorex.server.mode.device.GetWeatherNet
import cn.selnorex.sp.implement.MSP

import com.google.gson.Gson

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * middle, bundle, context, mIsResume, pvSpCall, pvBluetoothCall, pvServerCall, pvDbCall and their
 * callbacks are not declared here and are used as inherited from BaseUI.
 */
class ActivityUI : BaseUI, View.OnClickListener {

    /**
     * Reset to the current time in several places; both item-click handlers pass it to
     * ActivityUtil.changeUI and throw NullPointerException if it is null.
     */
    private var calendar: Calendar? = null
    private var rv_activity_show: RecyclerView? = null
    private var rv_activity_desc: RecyclerView? = null
    private var adapter: SportRingRecyclerAdapter? = null
    private var mShareAllInfo: ShareAllInfo? = null
    private var detailRecyclerAdapter: ActivityDetailRecyclerAdapter? = null
    /**
     * Rebuilt on a background thread in refreshActivityUIData and handed to the detail adapter on
     * the main thread; index 2 is the heart-rate row patched by refreshHeartRatesShow.
     */
    private var activityBeanList: MutableList<ActivityBean> = ArrayList()
    /**
     * Rebuilt alongside activityBeanList and handed to the ring adapter on the main thread.
     */
    private var mSportRingItems: MutableList<SportRingItem> = ArrayList()
    private var iv_state_back: LinearLayout? = null
    private var syncView: View? = null
    /**
     * Holds the one-shot 3-second timer that starts a sync after a GATT-discovered message;
     * disposed in onDestroy so the timer cannot fire after teardown.
     */
    private var mdDisposable: Disposable? = null //定时任务
    private var disposable: Disposable? = null
    /**
     * Threshold passed to the battery view together with the stored battery power.
     */
    private val lowBatteryValue = 20
    private var batteryView: BatteryView? = null
    /**
     * startBluetooth stops before the sync steps when the previous accepted sync began less than
     * 2000 ms ago.
     */
    private var lastSyncTime: Long = 0 //上一次同步时间
    private var lastClickUpdate: Long = 0 //上一次更新固件时间
    /**
     * goUpdate sets this to 1, so the next battery reading opens the OTA dialog and resets it to
     * -1; initData also resets it, so a request left from earlier does not pop a dialog.
     */
    private var isUpdateOTA = -1 //-1:数据未准备好,0:取消固件更新,1:确定固件更新
    /**
     * Read from ActivityUtil.isShowNB in initData; it gates the NB state bar, the network branch
     * of startSync and the refresh in onActivityStart.
     */
    private var isNBUI = false
    /**
     * Place id used for a direct weather lookup; taken from the auto or the selected city id
     * depending on the weather mode.
     */
    private var weatherPlaceId: String? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Last location read from PPublicVar; its coordinates are used only when neither one equals
     * the reset marker and they are not both zero.
     */
    private var locationInfo: LocationInfo? = null
    private var cityName: String = ""
    /**
     * Created on first weather request and reused afterwards; onServerSuccess replaces its
     * forecast, condition, location and city.
     */
    private var weather: Weather? = null //天气数据

    /**
     * True when the running sync was started with isAuto true (title button, UpdateEvent or the NB
     * fallback). It decides whether success or failure toasts appear, and it is cleared when that
     * sync finishes or Bluetooth turns off.
     */
    private var mIsSyncInManual: Boolean = false

    /**
     * Set to the current time on first use only and passed to ToolUtil.returnSportDB on every
     * refresh.
     */
    private var lastQuerySportDataTime: Long = 0 //上一次查询运动数据的时间
    /**
     * Set on first sleep query only, and only when sleep-time support is on.
     */
    private var lastQuerySleepDataTime: Long = 0 //上一次查询睡眠数据的时间
    /**
     * Last heart-rate value; loaded from and saved back to preferences on each refresh.
     */
    private var lastHeart: Int = 0

    constructor(context: Context) : super(context) {}

    /**
     * initAdapter must run after initView, because the adapters attach to the RecyclerViews that
     * initView finds; in the other order the safe calls would silently skip the attachment.
     */
    override fun init() {
        initDefaultValue()
        setEventBus(true)
        initView()
        initAdapter()
    }

    private fun initDefaultValue() {
        calendar = Calendar.getInstance()
    }

    private fun initView() {
        // The inflated layout is stored in the inherited middle; the sync spinner and battery view
        // below come from the shared title bar, not from this layout.
        middle = View.inflate(context, R.layout.ui_activity, null) as ViewGroup
        rv_activity_show = middle?.findViewById<RecyclerView>(R.id.rv_activity_show)
        iv_state_back = middle?.findViewById<LinearLayout>(R.id.iv_state_back)
        // ViewUtil.setRecyclerView returns the view it configures, so the detail list is set up
        // here while the ring list gets its own horizontal layout manager below.
        rv_activity_desc = ViewUtil.setRecyclerView(context, middle?.findViewById<View>(R.id.rv_activity_desc) as RecyclerView)
        syncView = TitleManager.getSaveView(false)
        rv_activity_show?.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_activity_show?.layoutManager = layoutManager
        batteryView = TitleManager.getBatteryView()
    }


    /**
     * The user info is cached in the bundle, so later resumes reuse it instead of reading
     * preferences again.
     */
    override fun onResume() {
        if (bundle == null) {
            bundle = Bundle()
        }
        var userInfo = bundle?.getSerializable(PublicConstant.USER_INFO) as UserInfo?
        if (userInfo == null) {
            userInfo = PublicVar.getUserInfo(pvSpCall)
            bundle?.putSerializable(PublicConstant.USER_INFO, userInfo)
        }
        // The calendar is replaced with whatever ActivityUtil derives from the bundle, so a date
        // passed in by another screen wins over the one set in init.
        calendar = ActivityUtil.returnCalendar(bundle!!) as Calendar?
        val name = if (CustomConfig.isShowSingleUseName()) {
            userInfo!!.name
        } else {
            userInfo!!.firstName + " " + userInfo.lastName
        }
        LogUtil.i(TAG, "name: " + name)
        initLogo()
        TitleManager.updateActivityUserInfo(name, ToolUtil.getCountryName(context, userInfo)!!)
        TitleManager.updateHeadPhoto(pvSpCall)
        // Runs on every resume, but the stored flag inside lets the system dialog open at most
        // once.
        ignoreBatteryOptimization(context as Activity)
        super.onResume()
    }

    /**
     * Hides the title logo that onResume recreates through initLogo.
     */
    override fun onPause() {
        super.onPause()
        TitleManager.goneTitleLogo()
    }


    override fun initData() {
        // Shows the stored battery power at once, before any fresh reading arrives over Bluetooth.
        batteryView?.setData(pvSpCall.batteryPower, lowBatteryValue)
        isNBUI = ActivityUtil.isShowNB()
        isUpdateOTA = -1
        refreshFirstBase()
        refreshUI()
    }


    /**
     * Unregistering and disposing here stop EventBus messages and the delayed sync from reaching a
     * destroyed screen.
     */
    override fun onDestroy() {
        setEventBus(false)
        disposable = CommonUtil.dispose(disposable)
        mdDisposable = CommonUtil.dispose(mdDisposable)

        super.onDestroy()
    }

    /**
     * Only the NB layout reloads when the activity starts again, and it passes false so no
     * manual-sync toast appears.
     */
    override fun onActivityStart() {
        if (isNBUI) {
            calendar = Calendar.getInstance()
            refreshUI(false)
        }
    }

    override fun goBack() {
        ViewUtil.showExitApp(context as Activity)
    }

    override fun goSync() {
        // true marks a user-started sync: it starts the spinner and makes completion and failure
        // show toasts.
        startSync(true)
    }

    fun initLogo() {
        TitleManager.initTitleLogo()
    }

    override fun goShare() {
        val bundle = Bundle()
        // The info is whatever the last refreshActivityUIData pass built; it is null before the
        // first pass completes.
        bundle.putSerializable(PublicConstant.SHARE_ALL_INFOS, mShareAllInfo)
        UIManager.changeUI(ShareUI::class.java, bundle, false)
    }

    /**
     * Also called from onCallBackHandle with the command type carried by a sync-success event.
     */
    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.GET_BATTERY_POWER) {
            LogUtil.i(TAG, "获取电池电量成功")
            // Closes the loading dialog that goBatteryUpdate opened before asking for the battery
            // power.
            DialogUtil.closeDialog()
            if (isUpdateOTA > 0) {
                ViewUtil.showOTAUpdateDialog(context as Activity, pvSpCall, object : DialogUtil.DialogCancelCallBack {
                    override fun onClickCancel() {
                    }
                })
                isUpdateOTA = -1
            }
            batteryView?.setData(pvSpCall.batteryPower, lowBatteryValue)
        } else if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.CHECK_INIT) {
            LogUtil.i(TAG, "检查初始化状态成功")
            // A false status from the init check unpairs the watch and disconnects it.
            val status = bluetoothDataBoolean
            LogUtil.i(TAG, "状态:" + status)
            if (!status) {
                proUnpair()
            }
        } else if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.GET_GOAL_SETTING) {
            refreshActivityUIData(false)
        }
    }

    /**
     * Every failure type stops the title spinner.
     */
    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        LogUtil.i(TAG, "同步失败类型：" + bluetoothCommandType.name)
        syncView?.clearAnimation()
        if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.SET_USER_INFO) {
            // Clearing this flag makes the next startBluetooth send the user info to the watch
            // again.
            pvSpCall.isSyncUserInfoToWatch = false
        } else if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.SYNC_FAIL) {
            // The failure toast appears only for a user-started sync while this screen is on top.
            if (!mIsSyncInManual || !currentUIIsActivityUI()) return
            syncView?.clearAnimation()
            ViewUtil.showToast(context, R.string.s_public_sync_faild)
        } else if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.CHECK_INIT) {
            LogUtil.i(TAG, "检查初始化状态失败")
        }
    }

    fun proUnpair() {
        // Disconnects only when ToolUtil confirms the watch connection type, then lets AppUtil
        // finish the unpair.
        disConnect()
        AppUtil.proUnpair(context, pvSpCall)
    }

    private fun disConnect() {
        if (ToolUtil.checkWatchBluetoothConnType(context, pvBluetoothCall, false)) {
            pvBluetoothCall.disConnect()
        }
    }

    override fun getID(): String? {
        return ID.ACTIVITY
    }

    override fun grantedLocationDetail() {
        // After the location permission is granted, a background sync starts only if GPS is on.
        if (AppUtil.checkGPSStatus(context, true)) {
            startSync(false)
        }
    }

    override fun goUpdate() {
        LogUtil.i(TAG, "主页面：空中升级")
        // The OTA check runs even for taps inside the one-second window that the next lines
        // reject.
        DiffUIFromCustomTypeUtil.isUpdateOTACheckNow()
        if (System.currentTimeMillis() - lastClickUpdate < 1000) {
            return
        }
        lastClickUpdate = System.currentTimeMillis()
        // Marks that the coming battery reading should open the OTA dialog in onBluetoothSuccess.
        isUpdateOTA = 1
        goBatteryUpdate()
    }

    override fun goBatteryUpdate() {
        // When ActivityUtil rejects the update state, no dialog opens and no battery request is
        // sent.
        if (ActivityUtil.checkUpdateState(context, pvBluetoothCall)) {
            DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_loading), false, false, false)
            pvBluetoothCall.getBatteryPower(pvBluetoothCallback)
        }
    }

    /**
     * In the NB layout a network sync is requested by posting 105 on EventBus. When the watch is
     * not connected over Bluetooth and the network is up, only the spinner starts and the method
     * returns, leaving the NB messages in handleEventBusMsg to stop it. With no network, a toast
     * is shown and the Bluetooth path is tried instead.
     */
    private fun startSync(isAutoSync: Boolean) {
        if (isNBUI) {
            if (CommonUtil.checkNetWork(context)) {
                EventBus.getDefault().post(105)
            }
            if (!pvBluetoothCall.isConnect) {
                DeviceUtil.checkGPSPermission(context)
                AppUtil.checkGPSStatus(context, true, true)
                if (CommonUtil.checkNetWork(context)) {
                    startAnimation(0)
                    return
                } else {
                    ViewUtil.showToast(context, R.string.s_ble_net_disconnected)
                }
            }
        }
        startBluetooth(isAutoSync)
    }

    /**
     * The goal, battery and init requests are sent before the two-second guard, so a quick second
     * tap still repeats them but skips the rest of the sync.
     */
    private fun startBluetooth(isAuto: Boolean) {
        if (!ActivityUtil.checkBluetoothSync(context, isAuto, pvBluetoothCall)) return
        DiffUIFromCustomTypeUtil.isUpdateOTACheckNow()
        // A sync already queued in the Bluetooth layer is not restarted; the user is told it runs
        // in the background.
        if (pvBluetoothCall.checkContainSyncCommand()) {
            LogUtil.i(TAG, "处于同步中")
            ViewUtil.showToast(context, R.string.s_syncing_back)
            return
        }
        pvBluetoothCall.getGoal(pvBluetoothCallback, pvSpCall.mac)
        if (CustomConfig.isShowBatteryView()) {
            goBatteryUpdate()
        }
        pvBluetoothCall.checkInit(pvBluetoothCallback, pvSpCall.mac)
        if (Math.abs(System.currentTimeMillis() - lastSyncTime) < 2000) return  //不要连续点击同步
        if (isAuto) {
            startAnimation(0)
        }
        //用户没有同意同步数据协议
        if (PublicConstant.getTechFusionPackageName() == GlobalApplication.context!!.packageName && !MSP.isAgreePolicySyncData()) {
            if (isAuto) {
                val bundle = Bundle()
                bundle.putInt(PolicyUI.KEY_TYPE, PolicyUI.SYNC_DATA)
                UIManager.changeUI(PolicyUI::class.java, bundle)
            }
            return
        }
        // The flag and timestamp are recorded only after every guard passes, so a rejected attempt
        // does not block the next one for two seconds.
        mIsSyncInManual = isAuto
        lastSyncTime = System.currentTimeMillis()
        if (!pvSpCall.isSyncUserInfoToWatch) {
            AppUtil.updateUserInfoToWatch(pvBluetoothCall, pvBluetoothCallback!!, pvSpCall)
        }
        DiffNotUIFromDeviceTypeUtil.updateActivityOrder(pvBluetoothCall, pvBluetoothCallback!!)
        // The listed device types skip the calendar push; every other type gets
        // PMessagePush.sendCalendarView.
        when (PSP.getDeviceType()) {
            "L28T" -> {
            }
            "L28U" -> {
            }
            "L11"->{}
            "L38U"->{}
            "L38I_3Plus" -> {
            }
            "WNB11-A" -> {
            }
            "L38I_OEM1_Portronics" -> {
            }
            else -> PMessagePush.sendCalendarView(context)
        }
    }


    /**
     * Only runs while this screen is on top. A negative type spins for 10 s, any other for 3 min;
     * every call here passes 0, so the spinner runs until a completion or failure path clears it.
     */
    private fun startAnimation(type: Int) {
        if (currentUIIsActivityUI()) {
            syncView?.clearAnimation()
            syncView?.startAnimation(ViewUtil.rotateAnim(if (type < 0) 10 * 1000 else 3 * 60 * 1000))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(event: UpdateEvent?) {
        // An UpdateEvent starts a sync marked as user-started, so its result is toasted.
        startSync(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOtaUpdateEvent(event: OtaUpdateEvent?) {
        // Clears the new-version flag and hides the update view; handEventBusMsg also calls this
        // on a GATT disconnect.
        PublicVar.setExistNewVersion(false)
        TitleManager.showUpdateView("", false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(event: UIModuleCallBackInfo?) {
        // Events with no message type are ignored; unknown types fall through the when without
        // effect.
        if (event == null || TextUtils.isEmpty(event.msgType)) return
        when (event.msgType) {
            "MST_TYPE_UPDATE_UI" -> {
                LogUtil.i(TAG, "ActivityUI : 更新UI")
                // Runs the pause step and then initData, reloading the screen as after a fresh
                // start.
                onPause()
                initData()
            }
            "MSG_TYPE_NEW_VERSION" -> {
                LogUtil.i(TAG, "ActivityUI : 新的固件可用")
                ToolUtil.setPublicOTAPathAndVersion(event)
                TitleManager.showUpdateView(ID.ACTIVITY, ToolUtil.isShowUpdateOtaView())
            }
            "MSG_TYPE_UPDATE_CURR_MONTH_DATA" -> {
                LogUtil.i(TAG, "ActivityUI : 更新当月数据")
                calendar = Calendar.getInstance()
                refreshActivityUIData(false)
            }
            "MSG_TYPE_NO_NEW_VERSION" -> {
                LogUtil.i(TAG, "ActivityUI : 没有新的固件")
                PublicVar.setExistNewVersion(false)
                TitleManager.showUpdateView(ID.ACTIVITY, ToolUtil.isShowUpdateOtaView())
            }
            "MSG_TYPE_UPDATE_SPORT_DATA",
            "MSG_TYPE_UPDATE_SLEEP_DATA",
            "MSG_PERMIT_START_DOWNLOAD_DATA" -> {
                LogUtil.i(TAG, "ActivityUI : 更新运动/睡眠数据")
                refreshActivityUIData(false)
            }
            "MSG_TYPE_SYNC_SUCCESS" -> {
                LogUtil.i(TAG, "ActivityUI : 整点同步成功")
                onBluetoothSuccess(event.bluetoothCommandType)
            }
            "MSG_TYPE_SYNC_ALL_SUCCESS" -> {
                LogUtil.i(TAG, "ActivityUI : 所有同步流程都完成!!!")
                calendar = Calendar.getInstance()
                // Passing mIsSyncInManual lets a user-started sync end with the finish toast and a
                // stopped spinner, while background syncs stay silent.
                refreshActivityUIData(mIsSyncInManual)
                pvSpCall.setSPValue(PublicConstant.SP_SYNC_LAST_TIME, System.currentTimeMillis())
                CommonUtil.enterUIInit(context?.applicationContext)
                EventBus.getDefault().post(UIModuleCallBackInfo("MSG_UPLOAD_DATA"))
                // Posts a location made of the reset marker for both coordinates before the
                // weather request below.
                EventBus.getDefault().post(LocationInfo(PPublicConstant.RESET_LOCATION_LAT_LNG, PPublicConstant.RESET_LOCATION_LAT_LNG))
                startRequestWeatherPos()
            }
        }
    }

    /**
     * Chooses one of three routes. In auto mode with a usable location it asks by latitude and
     * longitude. With no usable location, or in manual mode with no stored place id, it looks up
     * the city name and gets the place id in onServerSuccess. In manual mode with a stored place
     * id it asks by that id directly.
     */
    private fun startRequestWeatherPos() { 
        if (weather == null) {
            weather = Weather()
        }
        weather!!.city = if (weather!!.isAuto) {
            if (!TextUtils.isEmpty(pvSpCall.weatherCity)) pvSpCall.weatherCity else context.getString(DiffUIFromCustomTypeUtil.getCityName())!!
        } else {
            if (!TextUtils.isEmpty(pvSpCall.selectWeatherCity)) pvSpCall.selectWeatherCity else context.getString(DiffUIFromCustomTypeUtil.getCityName())!!
        }
        weather!!.isAuto = pvSpCall.isAutoWeather
        weather!!.setTemperatureUnit(pvSpCall.temperatureUnit)
        // Picks the stored id of the auto city or of the manually selected city, to match the mode
        // just read.
        weatherPlaceId = if (weather!!.isAuto) pvSpCall.weatherCityId else pvSpCall.selectWeatherCityId
        if (weather!!.isAuto) {
            locationInfo = PPublicVar.getLocationInfo()
            // A reset location, or one with both coordinates at zero, falls through to the
            // city-name lookup below.
            if (locationInfo!!.latitude != PPublicConstant.RESET_LOCATION_LAT_LNG && locationInfo!!.longitude != PPublicConstant.RESET_LOCATION_LAT_LNG && (locationInfo!!.latitude != 0.0 || locationInfo!!.longitude != 0.0)) {
                latitude = locationInfo!!.latitude
                longitude = locationInfo!!.longitude
                pvServerCall.getWeatherByLocation(latitude, longitude, CommonUtil.returnLanguage(), pvServerCallback)
                return
            }
            weather!!.city = if (!TextUtils.isEmpty(pvSpCall.weatherCity)) pvSpCall.weatherCity else context.getString(DiffUIFromCustomTypeUtil.getCityName())!!
            // A city name passed in the bundle takes priority over the stored auto city.
            cityName = if (bundle != null) bundle!!.getString(PublicConstant.BUNDLE_WEATHER_CITY, "") else ""
            cityName = if (!TextUtils.isEmpty(cityName)) cityName else weather!!.city ?: ""
            // Only the part before the first comma is searched, so "Paris,France" becomes "Paris".
            pvServerCall.getCityList(PublicConstant.WEATHER_LIST_KEY, cityName.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], false, pvServerCallback)
        } else if (TextUtils.isEmpty(weatherPlaceId)) {
            cityName = if (!TextUtils.isEmpty(pvSpCall.selectWeatherCity)) pvSpCall.selectWeatherCity else context.getString(DiffUIFromCustomTypeUtil.getCityName())!!
            // cityName is taken from the manually selected city, or the default city when none is
            // stored.
            pvServerCall.getCityList(PublicConstant.WEATHER_LIST_KEY, cityName.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], false, pvServerCallback)
        } else {
            pvServerCall.getWeatherByPlaceId(PublicConstant.WEATHER_LIST_KEY, weatherPlaceId, false, pvServerCallback)
        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        super.onServerSuccess(requestType, baseResponse)
        // A weather response refreshes the shared Weather object, saves a summary and forwards it
        // to the watch.
        if (baseResponse is GetWeatherNet) {
            val getWeather = baseResponse as GetWeatherNet?
            if (weather != null) {
                weather!!.forecastList?.clear()
            }
            weather!!.setForecastList(getWeather!!.forecast)
            weather!!.condition = getWeather.condition
            weather!!.location = getWeather.location
            weather!!.resetCondition(getWeather.condition)
            if (weather!!.isAuto) {
                // In auto mode a place-id response keeps the previous city when the returned
                // location has no city; other request types take the returned city as is. A
                // non-empty city name in the stored location then overrides both.
                weather!!.city = if (requestType == PVServerCallback.RequestType.GET_WEATHER_BY_PLACE_ID) if (TextUtils.isEmpty(if (getWeather.location != null) getWeather.location.city else null)) weather!!.city else getWeather.location.city else getWeather.location?.city
                if (!TextUtils.isEmpty(PPublicVar.getLocationInfo().cityName)) {
                    weather!!.city = PPublicVar.getLocationInfo().cityName
                }
            } else {
                //如果是手动输入的城市名字
                weather!!.city = pvSpCall.selectWeatherCity
            }
            val city = weather!!.city
            val temperature = weather!!.condition.temp
            val date = System.currentTimeMillis()
            val weatherType = weather!!.condition.text
            val info = RecentWeatherInfo(city, temperature, date, weatherType)
            // Saved as JSON under "recent_weather_info" with the city, temperature, condition text
            // and the save time.
            PSP.setSPValue("recent_weather_info", Gson().toJson(info))
            // 5 is passed to the converter together with the temperature unit to build the list
            // sent to the watch.
            val weatherBTList = ModeConvertUtil.weatherInfoDetailToWeatherBTList(weather, PSP.getTemperatureUnit(), 5)
            sendWeather2Device(weather!!, weatherBTList)  


        } else if (baseResponse is GetCityListNet) {
            // A city-list response uses only the first place's id and asks for its weather, and
            // only when ToolUtil.showNetResult allows it; an empty list only shows a toast.
            val placeList = baseResponse.placeList
            if (placeList != null && placeList.size > 0) {
                val placeId = placeList[0].place_id
                if (ToolUtil.showNetResult(context)) {
                    pvServerCall.getWeatherByPlaceId(PublicConstant.WEATHER_LIST_KEY, placeId, false, pvServerCallback)
                }
            } else {
                ViewUtil.showToast(context, R.string.s_not_obtain_weather)
                return
            }
        }
    }

    private fun sendWeather2Device(weather: Weather, weatherBTList: List<WeatherBT>) {
        LogUtil.i(NetBackgroundTask.TAG, "sendWeather2Device...")
        // The listed device types never receive weather from this screen.
        when (PSP.getDeviceType()) {
            "L28T" -> return
            "L28U" -> return
            "L38U" -> return
            "L11" -> return 
        }
        // Weather goes over Bluetooth only while connected; one device type takes the whole
        // Weather object through PBluetooth.send38IWeather, the rest take the city, unit and
        // converted list.
        if (pvBluetoothCall.isConnect) {
            if ("L38I_OEM1_Portronics" == PSP.getDeviceType()) {
                PBluetooth.send38IWeather(pvBluetoothCallback, weather)
            } else {
                pvBluetoothCall.sendWeather(pvBluetoothCallback, weather.city, PSP.getTemperatureUnit(), weatherBTList)
            }

        }
        // The NB device type also gets the weather through an EventBus message, whether or not
        // Bluetooth is connected.
        if ("WNB11-A" == PSP.getDeviceType()) {
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_UPDATE_NB_WEATHER", weather.city, weatherBTList))
        }
    }

    /**
     * The map step runs on Schedulers.single, so database reads stay off the main thread and run
     * one at a time. It writes calendar, mShareAllInfo and both item lists, which the subscriber
     * then gives to the adapters on the main thread. Errors are only printed, so a failed pass
     * leaves the lists as they were.
     */
    private fun refreshActivityUIData(isManual: Boolean) {
        lastHeart = pvSpCall.lastRealTimeHeartrate
        val date = TimeUtil.timeStampToString(System.currentTimeMillis(), TimeUtil.SDF_TYPE_YMD)
        if (lastQuerySportDataTime <= 0) {
            lastQuerySportDataTime = System.currentTimeMillis()
        }
        Flowable.just(isManual)
                .map {
                    calendar = Calendar.getInstance()
                    val db: SportCacheDB = ToolUtil.returnSportDB(pvSpCall, pvDbCall, calendar
                            ?: throw  NullPointerException(), lastQuerySportDataTime)
                    val mSleepDBList: ArrayList<SleepDB> = ArrayList()
                    if (DeviceConfig.getFunSleepTime()) {
                        if (lastQuerySleepDataTime <= 0) {
                            lastQuerySleepDataTime = System.currentTimeMillis()
                        }
                        mSleepDBList.addAll(ToolUtil.returnSleepDBList(pvSpCall, pvDbCall, date, lastQuerySleepDataTime))
                    }
                    var heartValue: Int? = null
                    val heartRateDB = getLastHeart()
                    if (heartRateDB != null) {
                        heartValue = heartRateDB.lastHeartValue
                    }
                    // The share info uses 0 for heart rate when today has no heart-rate record.
                    mShareAllInfo = ShareAllInfo(db.step, db.distance, db.sportTime, heartValue
                            ?: 0, db.calories)
                    activityBeanList = ActivityUtil.returnActivityBeanList(activityBeanList, heartValue?.toLong()
                            ?: 0, db, date, pvSpCall, mSleepDBList)
                    mSportRingItems = ActivityUtil.initShowItemList(context, db, date, pvSpCall, mSleepDBList)
                    isManual
                }
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ isManual ->
                    adapter?.addDatas(mSportRingItems)
                    detailRecyclerAdapter?.addDatas(activityBeanList)
                    // The finish toast and spinner stop need both a user-started sync and a true
                    // argument; refreshes with false leave the flag for the final completion pass.
                    if (mIsSyncInManual) {
                        if (isManual) {
                            if (currentUIIsActivityUI()) {
                                ViewUtil.showToast(context, R.string.s_sync_finish)
                            }
                            syncView?.clearAnimation()
                            mIsSyncInManual = false
                        }
                    }
                }, { throwable -> throwable.printStackTrace() })
        // Everything below runs right away on the calling thread, usually before the background
        // pass above, so the heart-rate row is patched in the list left by the previous refresh.
        LogUtil.i(TAG, "当前日期:" + date)
        calendar = Calendar.getInstance()
        val heartRateDB = getLastHeart()
        var heartValue: Int? = null
        if (heartRateDB != null) {
            heartValue = heartRateDB.lastHeartValue
        }
        LogUtil.i(TAG, "heartValue:" + heartValue)
        // With no record today, the stored lastHeart is kept and saved back unchanged.
        if (heartValue != null) {
            lastHeart = heartValue
        }
        pvSpCall.setLastRealTimeHeartrate(lastHeart)
        // updateHeartTime may replace lastHeart after it was saved, so that value is saved on the
        // next refresh.
        updateHeartTime(heartValue ?: 0)
        refreshHeartRatesShow(heartValue ?: 0)
    }


    /**
     * Compares year, month and day of month from the deprecated Date fields in the local time
     * zone, so 23:59 and 00:01 of the next day give false.
     */
    fun isSameDay(date1: Date, date2: Date): Boolean {
        LogUtil.e(TAG, "date1 :" + date1.time + " == date2 :" + date2.time)
        return date1.year == date2.year && date1.month == date2.month && date1.date == date2.date
    }

    private fun currentUIIsActivityUI(): Boolean {
        // True only when a current UI exists and its ID is the activity ID.
        return UIManager.getCurrentUI() != null && UIManager.getCurrentUI()?.getID() == ID.ACTIVITY
    }


    private fun refreshUI() {
        refreshUI(true)
    }

    /**
     * isManual goes only to the connection scan; the data reload always passes false, so no sync
     * toast comes from here.
     */
    private fun refreshUI(isManual: Boolean) {
        // The NB state bar is shown only in the NB layout.
        iv_state_back?.visibility = if (isNBUI) View.VISIBLE else View.GONE
        if (isNBUI) {
            showNBState(NBIotUtils.getConnectMode(context))
        }
        initHandler()
        TitleManager.showUpdateView(ID.ACTIVITY, ToolUtil.isShowUpdateOtaView())
        ActivityUtil.startConnScan(context, true, pvBluetoothCall, isManual)
        refreshActivityUIData(false)
    }

    /**
     * Each adapter is created and attached once. A click passes the position, whether it came from
     * the ring list (true) or the detail list (false), the bundle and the calendar to
     * ActivityUtil.changeUI.
     */
    private fun initAdapter() {
        if (adapter == null) {
            adapter = SportRingRecyclerAdapter()
            rv_activity_show?.adapter = adapter
            adapter!!.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    ActivityUtil.changeUI(position, true, bundle, calendar
                            ?: throw NullPointerException())
                }
            })
        }
        if (detailRecyclerAdapter == null) {
            detailRecyclerAdapter = ActivityDetailRecyclerAdapter()
            rv_activity_desc?.adapter = detailRecyclerAdapter
            detailRecyclerAdapter?.setOnRecyclerItemClickListener(object : OnRecyclerItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    ActivityUtil.changeUI(position, false, bundle, calendar
                            ?: throw NullPointerException())
                }
            })
        }
    }

    private fun getLastHeart(): HeartRateDB? {
        val mCalendar = Calendar.getInstance()
        // heart-rate records are kept by the server's (UTC+8) day
        val date = TimeUtil.timeStampToString(mCalendar.timeInMillis + ModeConvertUtil.getTimeOffsetInt() * 1000L, TimeUtil.SDF_TYPE_YMD)
        val heartRateDBList = pvDbCall.getHeartRateList(date)
        LogUtil.i(TAG, "before---getDetail->heartRateDBList:" + heartRateDBList)
        // Only the first record for that day is used; an empty list gives null.
        if (heartRateDBList.size > 0) {
            return heartRateDBList[0]
        }
        return null
    }

    //更新显示心率的时间
    private fun updateHeartTime(realHeartRateValue: Int) {
        // When AppUtil says the value needs resetting, the live value from the Bluetooth layer
        // replaces lastHeart.
        if (AppUtil.resetHeartRateValue(realHeartRateValue)) {
            lastHeart = pvBluetoothCall.realTimeHeartRateValue
        }
    }

    /**
     * The value goes through ActivityUtil.returnHeartRateValue with 206 before it is shown. The
     * row at index 2 is changed only when its text differs, and "---" is kept for non-positive
     * rates. For example, rate 72 over "---" becomes "72" and the adapter is reloaded, while rate
     * 0 over "---" changes nothing.
     */
    private fun refreshHeartRatesShow(heartRateValue: Int) {
        val rate = ActivityUtil.returnHeartRateValue(heartRateValue.toLong(), pvSpCall, 206)
        if (activityBeanList.size > 2) {
            val item = activityBeanList[2]
            val itemRight = item.itemRight
            LogUtil.e(TAG, "rate : " + rate + "item.value : " + itemRight.value)
            if (itemRight.value != rate.toString() && !(itemRight.value == "---" && rate <= 0)) {
                itemRight.value = (if (rate > 0) rate.toString() else "---")!!
                activityBeanList.set(2, item)
                if (detailRecyclerAdapter != null) {
                    detailRecyclerAdapter!!.addDatas(activityBeanList)
                }
            }
        }
    }

    private fun showNBState(connectedMode: Int) {
        val imageView = iv_state_back?.findViewById(R.id.img_state_ble) as ImageView?
        val imageViewNB = iv_state_back?.findViewById(R.id.img_state_nb) as ImageView?
        if (pvBluetoothCall.isConnect()) {
            imageView?.setImageResource(R.mipmap.nb_iot_ble_on)
        } else {
            imageView?.setImageResource(R.mipmap.nb_iot_ble_off)
        }
        // Only modes 0 and 2 change the NB icon; any other mode leaves the current image.
        when (connectedMode) {
            0 -> imageViewNB?.setImageResource(R.mipmap.nb_iot_nb_off)
            2 -> imageViewNB?.setImageResource(R.mipmap.nb_iot_nb_on)
        }
    }

    /**
     * Runs only on API 23 and later, where the battery-optimization whitelist exists.
     */
    private fun ignoreBatteryOptimization(activity: Activity) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= 23) {//6.0才用
            val hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.packageName)
            //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
            val alreadyShow = pvSpCall.getSPValue("is_already_show_dialog", 4) as Boolean
            LogUtil.e(TAG, "hasIgnored:" + hasIgnored + "/alreadyShow:" + alreadyShow)
            if (!hasIgnored && !alreadyShow) {
                // The flag is stored before the settings screen opens, so the request is never
                // repeated even if the user declines.
                pvSpCall.setSPValue("is_already_show_dialog", true)
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + activity.packageName)
                context.startActivity(intent)
            }
        }


    }

    /**
     * Clearing the manual flag keeps a later completion event from showing a finish toast for this
     * sync.
     */
    override fun onBluetoothOff() {
        LogUtil.i(TAG, "蓝牙关闭")
        syncView?.clearAnimation()
        if (mIsSyncInManual && currentUIIsActivityUI()) {
            ViewUtil.showToast(context, R.string.s_public_sync_faild)
        }
        mIsSyncInManual = false
    }

    override fun onBluetoothDisconnected(isBluetoothOff: Boolean) {
        // A disconnect with Bluetooth still on is handled the same way as Bluetooth being turned
        // off.
        if (!isBluetoothOff) {
            onBluetoothOff()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: Int?) {
        // Codes 106, 111, 36 and 37 stop the spinner and reload the screen, but only while
        // NBGlobalValue.sIsActivityOn is set and this UI is resumed; codes 13 and 107 only stop
        // the spinner.
        if ((msg != null && msg == 106) || (msg != null && msg == 111) || (msg != null && msg == 36) || (msg != null && msg == 37)) {
            LogUtil.i(TAG, "获取最新的数据成功!")
            syncView?.clearAnimation()
            if (NBGlobalValue.sIsActivityOn && mIsResume) {
                calendar = Calendar.getInstance()
                refreshUI(false)
            }
        } else if ((msg != null && msg == 13) || (msg != null && msg == 107)) {
            LogUtil.i(TAG, "获取最新的NB数据失败!")
            syncView?.clearAnimation()
        }
        // Code 106 additionally asks for a data download through EventBus.
        if (msg != null && msg == 106) {
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_DOWNLOAD_DATA"))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventBusMsg(bluetoothMessage: BluetoothMessage?) {
        if (bluetoothMessage != null && !TextUtils.isEmpty(bluetoothMessage.msgType)) {
            when (bluetoothMessage.msgType) {
                "cn.selnorex.bluetooth.ACTION_GATT_DISCONNECTED" -> onOtaUpdateEvent(null)
                "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED" -> {
                    LogUtil.i(TAG, "蓝牙连接完毕,开始传输数据")
                    // The delayed sync is armed only when a MAC address and device type are
                    // stored.
                    if (!TextUtils.isEmpty(pvSpCall.mac) && !TextUtils.isEmpty(pvSpCall.deviceType)) {
                        // intervalRange(0, 1, 3, 1, SECONDS) emits one value after 3 s and
                        // completes, so doOnComplete starts a background sync once on the main
                        // thread.
                        mdDisposable = Observable.intervalRange(0, 1, 3, 1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete {
                                    LogUtil.i(TAG, "蓝牙连接完毕,开始更新UI显示,mac: ${pvSpCall.mac},deviceType:${pvSpCall.deviceType}")
                                    startSync(false)
                                }
                                .subscribe()
                    }
                }
            }
        }
    }


    private fun initHandler() {

    }

    private fun refreshFirstBase() {

    }

    companion object {

        private var TAG = "ActivityUI"
    }
}
