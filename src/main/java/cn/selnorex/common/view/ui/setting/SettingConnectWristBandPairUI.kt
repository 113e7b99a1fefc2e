/*
 * Lists the BLE devices the scan reports and binds the one the user taps. initData clears the
 * state, subscribes to the event bus and starts the scan. A tap stops the scan, stores the MAC and
 * name, shows a loading dialog and asks pvBluetoothCall to connect. The connected bus message then
 * schedules the bind order one second later. A BIND_SUCCESS or BIND_FAIL result, or Bluetooth
 * going off, ends in showPairResult, which unsubscribes and drops any pending order. Back undoes
 * the same steps and also disconnects.
 */
package cn.selnorex.common.view.ui.setting

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack
import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Binds a band by hand: lists the watches that the Bluetooth scan finds; a tap connects to one and,
 * once connected, sends the bind order. The result opens the pair result screen.
 */
class SettingConnectWristBandPairUI(context: Context) : BaseUI(context) {

    companion object {
        private const val TAG = "SettingConnectWristBandPairUI"
        /**
         * Delay in milliseconds, as postDelayed reads it, between the connected message and
         * sending the bind order.
         */
        private const val BIND_DELAY = 1000L
    }

    /**
     * Kept index for index with the adapter's rows. Both get an entry under the same check, so a
     * tapped row position picks the matching device.
     */
    private val devices = mutableListOf<BluetoothDevice>()
    private var adapter: ArrayAdapter<String>? = null
    private var tv_tip: TextView? = null
    /**
     * Empty until a row is tapped. While it is empty, the connected message is ignored and back
     * sends no disconnect.
     */
    private var mac = ""
    private var deviceName = ""
    /**
     * Main-looper handler that holds only the delayed bind order, so
     * removeCallbacksAndMessages(null) cancels it.
     */
    private val bindHandler = Handler(Looper.getMainLooper())

    override fun getID(): String = ID.SETTING_CONNECT_OPEN_DEVICE_WRIST_BAND

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_connect_wrist_band_pair, null) as ViewGroup
        tv_tip = middle?.findViewById(R.id.tv_tip)
        val lv_devices: ListView? = middle?.findViewById(R.id.lv_setting_connect_devices)
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, mutableListOf())
        lv_devices?.adapter = adapter
        lv_devices?.setOnItemClickListener { _, _, position, _ -> connect(devices[position]) }
    }

    override fun initData() {
        // Both lists are cleared together so their positions stay aligned when the screen is shown
        // again.
        devices.clear()
        adapter?.clear()
        mac = ""
        tv_tip?.setText(R.string.s_searching_watch)
        setEventBus(true)
        pvBluetoothScanCall.startScan(object : IBluetoothScanResultCallBack {
            override fun onLeScan(device: BluetoothDevice, rssi: Int) {
                // Scan results are handled on the UI thread, the same thread where row taps read
                // the lists.
                activity.runOnUiThread {
                    // Devices without a name are skipped, and an address already in the list is
                    // not added a second time.
                    if (TextUtils.isEmpty(device.name) || devices.any { it.address == device.address }) return@runOnUiThread
                    devices.add(device)
                    adapter?.add(device.name + "  " + device.address)
                }
            }

            override fun onStopScan(isTimeOut: Boolean) {
                activity.runOnUiThread {
                    // The tip changes only when nothing was found; a timeout and a plain stop are
                    // treated alike.
                    if (devices.isEmpty()) tv_tip?.setText(R.string.s_no_watch_found)
                }
            }
        })
    }

    private fun connect(device: BluetoothDevice) {
        // The scan is stopped first, so no more rows are added while the connection is being made.
        pvBluetoothScanCall.stopScan()
        mac = device.address
        deviceName = device.name ?: ""
        LogUtil.i(TAG, "connect: $deviceName $mac")
        DialogUtil.showLoadingDialog(context, false)
        pvBluetoothCall.connect(mac)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: String?) {
        if (msg == "cn.selnorex.bluetooth.connected" && !TextUtils.isEmpty(mac)) {
            bindHandler.postDelayed({
                DiffNotUIFromDeviceTypeUtil.sendBindDeviceProtocolOrder(mac, DiffUIFromDeviceTypeUtil.returnDeviceType(),
                        DeviceConfig.isP01TW, pvBluetoothCall, pvBluetoothCallback!!)
            }, BIND_DELAY)
        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.BIND_SUCCESS
                || bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.BIND_FAIL) {
            showPairResult(isSuccess)
        }
    }

    override fun onBluetoothOff() {
        showPairResult(false)
    }

    private fun showPairResult(isSuccess: Boolean) {
        setEventBus(false)
        bindHandler.removeCallbacksAndMessages(null)
        ToolUtil.showPairResult(context, bundle, isSuccess, true, mac, deviceName, "", "", "",
                pvSpCall, pvDbCall, pvBluetoothCall)
    }

    override fun onPause() {
        pvBluetoothScanCall.stopScan()
        super.onPause()
    }

    override fun goBack() {
        setEventBus(false)
        bindHandler.removeCallbacksAndMessages(null)
        pvBluetoothScanCall.stopScan()
        if (!TextUtils.isEmpty(mac)) {
            pvBluetoothCall.disConnect(mac)
        }
        UIManager.changeUI(SettingConnectOpenBluetoothTipUI::class.java, bundle)
    }
}
