package cn.selnorex.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import cn.selnorex.bluetooth.implement.MBluetooth
import java.util.ArrayDeque

/**
 * The link state of one watch: its GATT connection, the write characteristic, the command
 * queue and the payload of the last answer it gave.
 */
class BluetoothVar(val mac: String) {
    var gatt: BluetoothGatt? = null
    var writeCharacteristic: BluetoothGattCharacteristic? = null
    var isConnected = false
    var isDiscovered = false
    var isAutoReconnect = true
    var customResponseByteArray: ByteArray = ByteArray(0)
    internal val queue = ArrayDeque<MBluetooth.Command>()
    internal var current: MBluetooth.Command? = null
    internal var timeout: Runnable? = null

    /** Command bytes of the frames sent or waiting, in order. */
    fun pending(): List<Int> = (listOfNotNull(current) + queue.toList()).map { it.cmd }
}
