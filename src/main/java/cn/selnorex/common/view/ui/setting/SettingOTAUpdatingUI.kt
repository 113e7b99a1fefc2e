/*
 * Runs a firmware update screen. initData resets state, arms a 90-second watchdog and checks the
 * dfu name and server path set, then after 2 seconds starts either a nordic or apollo update
 * through pvOtaCall. Progress reports fill the bar, and updateResult ends the OTA services,
 * reconnects the watch and passes the result to proUpdateResult. On success, proUpdateResult waits
 * for a connection and reads the device version; onBluetoothSuccess then uploads that version and
 * opens the result screen through showUpdateResult. isUpdateOnDestroy, set by onDestroy, stops
 * late callbacks from acting after teardown.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.ota.OtaApolloCommand
import cn.selnorex.ota.OtaManager
import cn.selnorex.ota.implement.MOta
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 固件升级界面
 */
class SettingOTAUpdatingUI(context: Context) : BaseUI(context) {
    /**
     * Set by updateResult to its result, only while this screen is the current UI.
     */
    var mUpdateResult: Boolean = false
    private var pb_setting_ota_updating: ProgressBar? = null
    /**
     * Handler() with no looper argument binds to the creating thread's looper. The watchdog,
     * delayed start and version retries are all posted here, so one
     * removeCallbacksAndMessages(null) cancels every pending step.
     */
    var mHandler: Handler = object : Handler() {}
    private var iv_setting_ota_update_ing: ImageView? = null
    /**
     * Reset to false by initData and set true by onDestroy. proUpdateResult and the
     * GATT-discovered runnable return early while it is true.
     */
    private var isUpdateOnDestroy: Boolean = false
    /**
     * One-shot poll for a connection after a successful update; cancelled and nulled in onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Cleared when an update starts and set by showUpdateResult once a result screen is opened.
     */
    private var isUpdated: Boolean = false
    private var btn_finish: Button? = null

    companion object {
        private var TAG = "SettingOTAUpdatingUI"
    }

    override fun init() {
        setMiddle(View.inflate(context, R.layout.ui_setting_ota_updating, null) as ViewGroup)

        pb_setting_ota_updating = middle?.findViewById(R.id.pb_setting_ota_updating)
        iv_setting_ota_update_ing = middle?.findViewById(R.id.iv_setting_ota_update_ing)
        btn_finish = middle?.findViewById(R.id.btn_finish)
        btn_finish?.setOnClickListener(this)
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, middle?.findViewById<View>(R.id.tv_show_text0) as TextView, middle?.findViewById<View>(R.id.tv_show_text1) as TextView)
        DiffUIFromCustomTypeUtil.updateOTAProgressBG(context, pb_setting_ota_updating)
        // Drops any OTA callbacks registered before this screen was built.
        pvOtaCall.clearCallback()
    }

    override fun initData() {
        // Clears earlier posts so a repeated initData does not leave a second watchdog or a second
        // start pending.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                // The watchdog fails the update only if no progress arrived at all. With progress
                // still 0 at 90,000 ms it calls proUpdateResult(false), which opens the failure
                // screen. Any nonzero progress makes it do nothing except clear the handler.
                if (pb_setting_ota_updating != null && pb_setting_ota_updating?.progress as Int == 0) {
                    LogUtil.e(TAG, "$TAG" + "响应超时")
                    proUpdateResult(false)
                }

                mHandler.removeCallbacksAndMessages(null)
            }
        }, (1000 * 90).toLong())

        if (PublicConstant.aigoPackageName == GlobalApplication.context!!.packageName && "P02AGZ" == DeviceConfig.getDeviceType()) {
            iv_setting_ota_update_ing?.setImageResource(R.mipmap.aigo_ota_start_bw01)
        } else {
            DiffUIFromCustomTypeUtil.updateOTAStartBG(context, iv_setting_ota_update_ing)
        }
        btn_finish?.visibility = View.GONE
        pb_setting_ota_updating?.visibility = View.VISIBLE
        setEventBus(true)
        // Keeps the display on during the update; onPause clears the flag.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Allows apollo commands to run again after a previous onDestroy set stop to true.
        OtaApolloCommand.setStop(false)
        // Background network work stays off during the update; proUpdateResult and the
        // GATT-discovered handler turn it back on.
        ToolUtil.setConnectNetBackgroundTask(false)
        isUpdateOnDestroy = false

        DialogUtil.closeDialog()
        pb_setting_ota_updating?.progress = 0

        isUpdated = false
        pvBluetoothScanCall.stopScan()
        val dfuName = DeviceConfig.getDfuName()
        val serverOTAPathVersion = PublicVar.otaPathVersion
        LogUtil.e(TAG, "dfuName:" + dfuName)
        LogUtil.i(TAG, "serverOTAPathVersion: ${serverOTAPathVersion?.toString()}")
        // Without a dfu name or a server path set there is nothing to flash, so the screen shows a
        // failure toast and leaves at once.
        if (TextUtils.isEmpty(dfuName) || serverOTAPathVersion == null) {
            ToastUtil.showToast(R.string.s_failed)
            LogUtil.e(TAG, "dfuName or serverOTAPathVersion is null")
            goFailedBack()
            return
        }

        //延迟开始升级
        mHandler.postDelayed(object : Runnable {
            // Runs 2 s after initData. If updateOTA rejects the path set, a further 3 s later the
            // incorrect-file toast and the failure screen are shown.
            override fun run() {
                if (DiffNotUIFromDeviceTypeUtil.updateOTA(serverOTAPathVersion)) {
                    val isDrawerLocked = false
                    ViewUtil.setDrawerLockMode(isDrawerLocked)
                    val picturePathArray = serverOTAPathVersion.picturePathArray
                    // An empty apolloPath with a nonempty nordicPath selects the nordic channel.
                    // That channel receives only the first picture path, or "" when the array is
                    // null or empty. If both paths are empty, control falls through to
                    // updateApollo with an empty apolloPath.
                    if (TextUtils.isEmpty(serverOTAPathVersion.apolloPath)) { //说明是nordic升级，走的是nordic通道
                        if (!TextUtils.isEmpty(serverOTAPathVersion.nordicPath)) {
                            pvOtaCall.update(dfuName, serverOTAPathVersion.touchPanelPath, serverOTAPathVersion.heartRatePath, serverOTAPathVersion.freeScalePath,
                                    if (picturePathArray != null && picturePathArray.size > 0) picturePathArray[0] else "",
                                    "", serverOTAPathVersion.nordicPath, iUpdateProgressCallBack, pvBluetoothCallback)
                            return
                        }
                    }
                    // The apollo channel receives the whole picture array instead of only its
                    // first entry.
                    pvOtaCall.updateApollo(dfuName, serverOTAPathVersion.touchPanelPath, serverOTAPathVersion.heartRatePath, picturePathArray,
                            "", serverOTAPathVersion.apolloPath, iUpdateProgressCallBack, pvBluetoothCallback)
                } else {
                    LogUtil.e(TAG, "DiffNotUIFromDeviceTypeUtil.updateOTA is false")
                    try {
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                ToastUtil.showToast(R.string.s_downloaded_upgrade_file_incorrect)
                                showUpdateResult(false)
                            }
                        }, 3000)
                    } catch (e: Exception) {
                    }

                }
            }
        }, 2 * 1000)
    }

    /**
     * Both branches return to SettingUI when it was the last UI, otherwise to ActivityUI, and
     * remove this screen. Only the branch where the check returns false also disables background
     * network work and stops scanning.
     */
    fun goFailedBack() {
        if (ToolUtil.checkWatchBluetoothConnType(context, pvBluetoothCall, false)) {
            UIManager.changeUI(if (UIManager.getLastUI() == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java)
            UIManager.deleteUI(SettingOTAUpdatingUI::class.java)
        } else {
            ToolUtil.setConnectNetBackgroundTask(false)
            pvBluetoothScanCall.stopScan()

            UIManager.changeUI(if (UIManager.getLastUI() == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java)
            UIManager.deleteUI(SettingOTAUpdatingUI::class.java)
        }
    }

    private val iUpdateProgressCallBack = object : IUpdateProgressCallBack {
        override fun curUpdateProgress(curPackage: Int) {
            pb_setting_ota_updating?.progress = curPackage
        }

        // The bar's max is the package count, and curUpdateProgress reports in the same units. For
        // example, progress 50 with a max of 200 shows a quarter done.
        override fun curUpdateMax(totalPackage: Int) {
            LogUtil.i(TAG, "升级完成--:totalPackage" + totalPackage)
            pb_setting_ota_updating?.max = totalPackage
        }

        // OTA services, callbacks and every pending handler post are torn down unconditionally.
        // The rest runs only when the current UI's simple class name matches this screen. The
        // Bluetooth-off event also calls this with false.
        override fun updateResult(result: Boolean) {
            OtaManager.endService()
            getPvOtaCall().clearCallback()
            MOta.endService()
            mHandler.removeCallbacksAndMessages(null)
            LogUtil.e(TAG, "updateResult : $result")

            val currentUI = UIManager.getCurrentUI()
            if (currentUI != null) {
                if (currentUI.javaClass.simpleName == SettingOTAUpdatingUI::class.java.simpleName) {
                    mUpdateResult = result
                    // For this one device type the Bluetooth service is restarted, and the
                    // connection follows in the START_SERVICE_SUCCESS handler. All other types
                    // enable auto-reconnect and connect straight to the stored MAC.
                    if ("L38I_OEM1_Portronics" == pvSpCall.getDeviceType()) {
                        pvBluetoothCall.startService()
                    } else {
                        pvBluetoothCall.setIsAutoReconnect(pvSpCall.getMAC(), true)
                        pvBluetoothCall.connect(pvSpCall.getMAC())
                    }
                    // Clears the stored "OTA updating" flag whatever the result.
                    pvSpCall.setSPValue(PublicConstant.SP_OTA_UPDATEING, false)
                    LogUtil.i(TAG, "升级结果: $result")
                    pvOtaCall.clearCallback()
                    proUpdateResult(result)
                }
            }
        }
    }

    /**
     * The finish button is shown only after a successful update. Pressing it clears
     * existNewVersion and returns to the previous screen.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_finish -> {
                PublicVar.existNewVersion = false
                UIManager.changeUI(if (UIManager.getLastUI() == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java)
                UIManager.deleteUI(SettingOTAUpdatingUI::class.java)
            }
        }
    }

    /**
     * Success does not open the result screen directly: it first needs the device version, read
     * once the watch is connected. Failure goes straight to showUpdateResult(false). On success
     * the caller's stack trace is logged.
     */
    fun proUpdateResult(result: Boolean) {
        LogUtil.e(TAG, "显示OTA结果")
        if(result) {
            cn.selnorex.bluetooth.util.LogUtil.e(TAG, Log.getStackTraceString(Throwable("proUpdateResult")))
        }
        // After onDestroy no UI change or network toggling happens.
        if (isUpdateOnDestroy) return
        ToolUtil.setConnectNetBackgroundTask(true)
        if (result) {
            btn_finish?.visibility = View.VISIBLE
            pb_setting_ota_updating?.visibility = View.INVISIBLE

            LogUtil.i(TAG, "升级成功,现在获取版本号")
            // Timer.schedule with only a delay runs the task once. If the watch is still
            // disconnected at 2 s, the version read depends on the ACTION_GATT_DISCOVERED handler
            // instead.
            if (PBluetooth.isConnect()) {
                DiffUIFromDeviceTypeUtil.getDeviceVersionAfterOTA(pvBluetoothCall, pvBluetoothCallback!!)
            } else {
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        if (PBluetooth.isConnect()) {
                            if (timer != null) {
                                timer?.cancel()
                            }
                            DiffUIFromDeviceTypeUtil.getDeviceVersionAfterOTA(pvBluetoothCall, pvBluetoothCallback!!)
                        }
                    }
                }, 2 * 1000L)
            }
        } else {
            showUpdateResult(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(bean: UIModuleCallBackInfo?) {
        LogUtil.e(TAG, "onCallBackHandle")
        if (bean == null || TextUtils.isEmpty(bean.msgType)) {
            return
        }

        when (bean.msgType) {
            "MSG_TYPE_BLUETOOTH_OFF" -> {
                LogUtil.e(TAG, ">>>>>>>>>>>>>>>>>蓝牙关闭")
                iUpdateProgressCallBack.updateResult(false)
            }
        }
    }

    override fun onPause() {
        LogUtil.i(TAG, "onPause 执行了")
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    /**
     * isUpdateOnDestroy is set before the services end, so results, timer ticks and handler posts
     * arriving afterwards are ignored. setStop(true) halts apollo commands until the next
     * initData.
     */
    override fun onDestroy() {
        LogUtil.e(TAG, "onDestroy")
        super.onDestroy()
        setEventBus(false)
        if (timer != null) {
            timer?.cancel()
        }
        timer = null

        isUpdateOnDestroy = true
        OtaManager.endService()
        getPvOtaCall().clearCallback()

        mHandler.removeCallbacksAndMessages(null)
        OtaApolloCommand.setStop(true)
        LogUtil.i(TAG, "onDestroy 执行了")
    }

    /**
     * Either version command succeeding means the watch restarted on new firmware. The stored
     * version is uploaded for the watch ID and user, and the success screen opens.
     */
    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION_EX ||
                bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION) {   //获取设备版本号成功
            val deviceVersion = pvSpCall.getDeviceVersion()
            pvServerCall.updateDeviceVersion(listOf(pvSpCall.getWatchID()), pvSpCall.getUserInfoId(),
                    deviceVersion, pvServerCallback)
            PublicVar.existNewVersion = false
            showUpdateResult(true)
        }
    }

    /**
     * If the extended version query fails, a plain GET_DEVICE_VERSION is sent after 2 s. Failures
     * of the plain query repeat it every 2 s until it succeeds or the handler is cleared. A
     * failure to enter update mode ends with the failure screen.
     */
    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION_EX) {
            LogUtil.i(TAG, "获取版本号(05)失败,重新获取版本号(01)")
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    pvBluetoothCall.getDeviceVersion(pvBluetoothCallback)
                }
            }, 2 * 1000L)
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION) {
            try {
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        pvBluetoothCall.getDeviceVersion(pvBluetoothCallback)
                    }
                }, 2 * 1000L)
            } catch (e: Exception) {
            }

        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.ENTER_UPDATE_MODE) {
            LogUtil.e(TAG, "进入OTA模式失败")
            showUpdateResult(false)
        }
    }

    override fun getID(): String {
        return ID.SETTING_OTA_UPDATING
    }

    /**
     * The result screen receives "dfuResult" and "lastUI" in the bundle. existNewVersion is set to
     * !result, so after a failure the new version still counts as available. Queued Bluetooth
     * commands are cleared after switching screens.
     */
    fun showUpdateResult(result: Boolean) {
        isUpdated = true
        val bundle = Bundle()
        bundle.putBoolean("dfuResult", result)
        bundle.putString("lastUI", UIManager.getLastUI())
        PublicVar.existNewVersion = !result
        LogUtil.i(TAG, "191 existNewVersion is " + PublicVar.existNewVersion)
        UIManager.changeUI(SettingOTAResultUI::class.java, bundle, false)
        UIManager.deleteUI(SettingOTAUpdatingUI::class.java)
        pvBluetoothCall.clearSendCommand()
        OtaManager.endService()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventBusMsg(message: BluetoothMessage?) {
        if (message == null || TextUtils.isEmpty(message.msgType)) {
            return
        }
        when (message.msgType) {
            "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED" -> {
                LogUtil.e(TAG, "handEventBusMsg 响应超时")
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        if (isUpdateOnDestroy) return
                        ToolUtil.setConnectNetBackgroundTask(true)
                        DiffUIFromDeviceTypeUtil.getDeviceVersionAfterOTA(pvBluetoothCall, pvBluetoothCallback!!)
                    }
                }, 2 * 1000L)
            }

            "cn.selnorex.bluetooth.START_SERVICE_SUCCESS" -> {
                //自动连接
                pvBluetoothCall.connect(pvSpCall.getMAC())
            }
        }
    }
}
