/*
 * Runs at most one BLE scan at a time, held in the single callBack slot. startScan first ends any
 * running scan, stores the new callback, arms a main-thread timeout and starts the system scanner.
 * Results then go to that callback until stop clears the slot, removes the timeout, stops the
 * scanner and reports once through onStopScan. scanFor builds a callback that ends the scan on the
 * main thread as soon as one given address is seen.
 */
package cn.selnorex.presenter.implement

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.selnorex.bluetoothscan.BluetoothScanAppContext
import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack
import cn.selnorex.presenter.interfaces.PVBluetoothScanCall
import cn.selnorex.presenter.util.LogUtil

/**
 * One BLE scan at a time through Android's BluetoothLeScanner; it stops by itself after
 * SCAN_TIME_MS and then tells the callback onStopScan(true).
 */
object PBluetoothScan : PVBluetoothScanCall {
    private const val TAG = "PBluetoothScan"
    const val SCAN_TIME_MS = 30_000L

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Non-null only while a scan runs; stop uses it as a guard, so a second stop or a late timeout
     * does nothing.
     */
    private var callBack: IBluetoothScanResultCallBack? = null
    private val timeout = Runnable { stop(true) }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            callBack?.onLeScan(result.device, result.rssi)
        }

        override fun onScanFailed(errorCode: Int) {
            LogUtil.e(TAG, "scan failed: $errorCode")
            stop(false)
        }
    }

    /**
     * Null when there is no context, no adapter, or Bluetooth is off; startScan then reports
     * onStopScan(false) without scanning.
     */
    private fun scanner() =
        (BluetoothScanAppContext.context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)
            ?.adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner

    override fun startScan(callBack: IBluetoothScanResultCallBack) {
        // Ends a previous scan first, which reports onStopScan(false) to its callback, so two
        // callbacks never share scanCallback.
        stop(false)
        val scanner = scanner()
        if (scanner == null) {
            callBack.onStopScan(false)
            return
        }
        this.callBack = callBack
        handler.postDelayed(timeout, SCAN_TIME_MS)
        scanner.startScan(scanCallback)
    }

    override fun stopScan() = stop(false)

    private fun stop(isTimeOut: Boolean) {
        val cb = callBack ?: return
        // Cleared before onStopScan is called, so a callback that starts a new scan from inside
        // onStopScan keeps its new slot afterwards.
        callBack = null
        handler.removeCallbacks(timeout)
        try {
            scanner()?.stopScan(scanCallback)
        } catch (e: IllegalStateException) {
            LogUtil.e(TAG, "stopScan: ${e.message}")
        }
        cb.onStopScan(isTimeOut)
    }

    /** Scans until the watch with this MAC is seen, then stops and calls found. */
    fun scanFor(mac: String, found: () -> Unit) = startScan(object : IBluetoothScanResultCallBack {
        override fun onLeScan(device: BluetoothDevice, rssi: Int) {
            if (device.address == mac) {
                handler.post {
                    // Checked again on the main handler. Several results for the same address can
                    // be queued, and only the first one that still finds this callback in place
                    // stops the scan and calls found.
                    if (callBack === this) {
                        stopScan()
                        found()
                    }
                }
            }
        }

        override fun onStopScan(isTimeOut: Boolean) = LogUtil.i(TAG, "scan for $mac ended, time out: $isTimeOut")
    })
}
