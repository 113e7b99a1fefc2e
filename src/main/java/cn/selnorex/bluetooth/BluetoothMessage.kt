package cn.selnorex.bluetooth

/**
 * Link events posted on EventBus: msgType is one of the ACTION_* / START_SERVICE_SUCCESS strings
 * below, mac the watch concerned.
 */
class BluetoothMessage @JvmOverloads constructor(var msgType: String?, var mac: String? = null) {
    companion object {
        const val ACTION_GATT_DISCOVERED = "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED"
        const val ACTION_GATT_DISCONNECTED = "cn.selnorex.bluetooth.ACTION_GATT_DISCONNECTED"
        const val START_SERVICE_SUCCESS = "cn.selnorex.bluetooth.START_SERVICE_SUCCESS"
    }
}
