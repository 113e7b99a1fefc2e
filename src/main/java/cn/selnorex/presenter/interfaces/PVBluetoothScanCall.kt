package cn.selnorex.presenter.interfaces

import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack

/** BLE scan for watches, as the pairing and update screens use it. */
interface PVBluetoothScanCall {
    fun startScan(callBack: IBluetoothScanResultCallBack)

    fun stopScan()
}
