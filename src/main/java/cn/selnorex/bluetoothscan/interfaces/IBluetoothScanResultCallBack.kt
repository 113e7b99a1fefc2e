package cn.selnorex.bluetoothscan.interfaces

import android.bluetooth.BluetoothDevice

interface IBluetoothScanResultCallBack {
    /** A watch was seen (once per scan result). */
    fun onLeScan(device: BluetoothDevice, rssi: Int)

    /** The scan ended: true when it ran out of time, false when stopped. */
    fun onStopScan(isTimeOut: Boolean)
}
