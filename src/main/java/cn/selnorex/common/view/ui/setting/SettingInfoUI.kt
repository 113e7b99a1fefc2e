/*
 * Shows the app version and, while a watch is bound, its firmware version, device id, device type
 * and battery level as rows in a RecyclerView. initData resets tap timing, reads the developer
 * flag and device type, fills the display fields through initDataFromSp, rebuilds the list, then
 * asks the watch for battery power. When a battery or version reply arrives, onBluetoothSuccess
 * repeats the read and the rebuild. Row clicks can turn on developer mode, open the developer
 * screen, or open an about-us web page, and each of these is chosen by row position.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.ota.util.LogUtil
import cn.selnorex.ota.util.OtaUtil
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.CommonUtil

/**
 * 用来显示设备信息和app信息——未连接、未绑定的情况下不做处理，可以单独查看app信息
 */

class SettingInfoUI(context: Context) : BaseUI(context) {

    private var rv_setting: RecyclerView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null
    /**
     * Row order here decides what each click position means, so the click handler depends on the
     * order of adds in initShowItemList.
     */
    private var showItems: MutableList<ShowItem>? = ArrayList<ShowItem>()
    /**
     * Zero means no counted tap yet, and the first tap on the first row sets it to the current
     * time.
     */
    private var lastClickTime: Long = 0
    /**
     * 点击了多少次关于app
     */
    private var click = 0
    /**
     * 是否开启了开发者模式
     */
    private var isDevelopType = false

    /**
     * 标识，最新版本号是否是从UI自定义里获取的
     */
    private var isShowRealFirmware = false

    /**
     * These are empty until initDataFromSp fills them, and they must be set before
     * initShowItemList copies them into rows.
     */
    private var firmwareVersion: String = ""
    private var deviceId: String = ""
    private var batteryLevel: String = ""
    private var deviceType: String = ""

    override fun init() {
        initView()
    }

    /**
     * Rows are added in a fixed order: the app row first at index 0, which is the tap target for
     * developer mode; then the watch rows; then about-us; and the developer row last, which the
     * click handler finds by the last index.
     */
    private fun initShowItemList() {
        showItems = ToolUtil.initList(showItems)

        showItems?.add(ShowItem(R.string.s_app, "V " + PublicConstant.APP_VERSION))


        if (ToolUtil.checkWatchBindState()) {//手表绑定状态时，可以查看设备信息

            val version = PSP.deviceVersion
            LogUtil.e(TAG, "version:$version")
            LogUtil.e(TAG, "toString:${OtaUtil.parseDeviceVersion(version).toString()}")
            // The beta part is scaled by ten and truncated, so a betaVersion of 0.5 is shown as
            // "(5)" after the firmware string.
            val betaVersion = (OtaUtil.parseDeviceVersion(version).betaVersion * 10).toInt()
            showItems?.add(ShowItem(R.string.s_firmware, firmwareVersion + "(" + betaVersion + ")"))

            showItems?.add(ShowItem(R.string.s_device_version, deviceId))

            if (CustomConfig.isShowBatteryView) {
                showItems?.add(ShowItem(R.string.s_device, deviceType))
                showItems?.add(ShowItem(R.string.s_battery_level, batteryLevel))
            }
        }

        // The about-us row is added only when the running package matches titanPackageName.
        if (PublicConstant.titanPackageName == GlobalApplication.context!!.packageName) {
            showItems?.add(ShowItem(context.getString(R.string.s_about_us)))
        }

        if (isDevelopType) {
            showItems?.add(ShowItem(R.string.s_develop_type, ""))
        }
    }

    private fun initView() {
        val viewGroup = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        middle = viewGroup

        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)

        if (adapter == null) {
            adapter = SettingTypeRecyclerAdapter()
        }
        rv_setting?.adapter = adapter

        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Each tap on row 0 counts only if it comes less than TIME_INTERVAL (1000 ms)
                // after the last counted tap, and each counted tap restarts that window. After a
                // longer gap, no tap counts until initData sets lastClickTime back to 0. click is
                // not reset there, so the count carries over between visits.
                if (!isDevelopType) {

                    if (lastClickTime == 0L) {
                        lastClickTime = System.currentTimeMillis()
                    }
                    if (position == 0 && System.currentTimeMillis() - lastClickTime < TIME_INTERVAL) {
                        if (click <= MAX_NUM) {
                            lastClickTime = System.currentTimeMillis()
                            click++
                            if (click >= MAX_NUM) {
                                ViewUtil.showToast(context, "您已打开开发者模式")
                                showItems?.add(ShowItem(R.string.s_develop_type, ""))
                                isDevelopType = true
                                adapter?.addDatas(showItems!!)
                                pvSpCall.setSPValue(PublicConstant.SP_DEVELOP_TYPE, true)
                            }
                        }
                    }
                }

                // Once developer mode is on, a tap on the last row, which initShowItemList fills
                // with the developer row, opens the developer settings screen.
                if (isDevelopType) {
                    if (position == showItems!!.size - 1) {
                        UIManager.changeUI(SettingDevelopTypeUI::class.java)
                    }
                }
                LogUtil.i(TAG, "position: $position,showItems.size(): ${showItems!!.size}")
                if (PublicConstant.titanPackageName == GlobalApplication.context!!.packageName) {
                    // About-us is matched at index 3, as in a bound list without battery rows
                    // (app, firmware, id, about-us), or at index 1 in a two-row unbound list. The
                    // row text is also checked, and the page is not opened when there is no
                    // network.
                    if (null != showItems && showItems!!.size > 3 && position == 3) {
                        if (showItems!![3].desc.equals(context.getString(R.string.s_about_us))) {
                            if (!CommonUtil.checkNetWork(context)) {
                                ViewUtil.showToast(context, R.string.s_net_unconnect)
                                return
                            }
                            ToolUtil.goToWebsite(context, PublicConstant.titanAboutUs)
                            return
                        }
                    }
                    if (null != showItems && showItems!!.size == 2 && position == 1) {
                        if (showItems!![1].desc.equals(context.getString(R.string.s_about_us))) {
                            if (!CommonUtil.checkNetWork(context)) {
                                ViewUtil.showToast(context, R.string.s_net_unconnect)
                                return
                            }
                            ToolUtil.goToWebsite(context, PublicConstant.titanAboutUs)
                            return
                        }
                    }
                }
            }

            override fun onToggleClick(view: View, position: Int) {
            }

        })
    }

    override fun initData() {
        lastClickTime = 0L

        // The stored value is cast straight to Boolean.
        isDevelopType = pvSpCall.getSPValue(PublicConstant.SP_DEVELOP_TYPE, 4) as Boolean
        deviceType = DeviceConfig.deviceType ?: ""
        if (ViewUIConfig.isAllview) {
            // With isAllview, the raw type is replaced by its display name from the map, or by an
            // empty string when the map has no entry for it.
            deviceType = CustomConfig.deviceNameChangeShow[deviceType] ?: ""
        }
        initDataFromSp()

        updateShowItemList()
        initDataFromWatch()
    }

    private fun initDataFromSp() {

        // 设备当前版本
        var modelVersion: String? = pvSpCall.deviceVersion ?: ""

        // 获取真实的版本号
        LogUtil.i(TAG, "before---deviceVersion:$modelVersion")
        modelVersion = DiffUIFromDeviceTypeUtil.updateSettingInfoDeviceVersion(modelVersion, ViewUIConfig.isAllview)
        LogUtil.i(TAG, "after---deviceVersion:$modelVersion")
        // The firmware is shown only when the adjusted version is not empty and not "0.0".
        // Otherwise firmwareVersion keeps its previous value.
        isShowRealFirmware = !TextUtils.isEmpty(modelVersion) && modelVersion != "0.0"
        val versionHead = DiffUIFromDeviceTypeUtil.versionHead
        firmwareVersion = if (isShowRealFirmware) {
            versionHead + modelVersion!!
        } else {
            firmwareVersion
        }
        val version = pvSpCall.watchID
        // An empty watch id keeps the previous deviceId.
        deviceId = if (TextUtils.isEmpty(version)) {
            deviceId
        } else {
            version
        }

        var batteryPower = pvSpCall.getBatteryPower()
        // A negative reading is clamped, so -1 is shown as "0%".
        if (batteryPower < 0) {
            batteryPower = 0
        }
        this.batteryLevel = "$batteryPower%"

        // When no watch is bound, all three fields are cleared through the chained assignments.
        if (!ToolUtil.checkWatchBindState()) {//手表未绑定，不显示设备信息
            deviceId = ""
            firmwareVersion = deviceId
            batteryLevel = firmwareVersion
        }
    }

    /**
     * 更新界面显示的列表
     */
    private fun updateShowItemList() {
        initShowItemList()
        adapter?.addDatas(showItems)
    }

    /**
     * Battery power is requested only when the watch is bound, connected over Bluetooth and the
     * battery view is enabled. The reply comes back through onBluetoothSuccess.
     */
    private fun initDataFromWatch() {
        if (ToolUtil.checkWatchBindState()
                && ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            if (CustomConfig.isShowBatteryView) {
                pvBluetoothCall.getBatteryPower(pvBluetoothCallback)
            }
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingUI::class.java)
    }

    /**
     * Battery and version replies both reread the stored values and rebuild the list, and other
     * command types are ignored.
     */
    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_BATTERY_POWER,
            PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION -> {
                initDataFromSp()
                updateShowItemList()
            }
            else -> {
            }
        }
    }

    /**
     * MAX_NUM is the number of counted taps needed for developer mode, and TIME_INTERVAL is the
     * longest gap in milliseconds between counted taps.
     */
    companion object {
        private var TAG = SettingInfoUI::class.java.simpleName
        private var MAX_NUM = 50
        private var TIME_INTERVAL = 1000
    }

    override fun getID(): String {
        return ID.SETTING_INFO
    }
}
