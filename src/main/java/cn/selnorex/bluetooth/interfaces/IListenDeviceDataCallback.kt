package cn.selnorex.bluetooth.interfaces

/** Receives every frame the watch sends on its own (not as the answer to a command). */
interface IListenDeviceDataCallback {
    fun getDeviceData(bytes: ByteArray?)
}
