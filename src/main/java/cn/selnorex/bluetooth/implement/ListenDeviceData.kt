package cn.selnorex.bluetooth.implement

import cn.selnorex.bluetooth.interfaces.IListenDeviceDataCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the frames that the watch sends on its own, through the notify characteristic 0x8002,
 * to every registered listener.
 */
object ListenDeviceData {
    private val listeners = CopyOnWriteArrayList<IListenDeviceDataCallback>()

    fun listen8002(callback: IListenDeviceDataCallback) {
        listeners.addIfAbsent(callback)
    }

    fun remove8002(callback: IListenDeviceDataCallback) {
        listeners.remove(callback)
    }

    fun onDeviceData(bytes: ByteArray) {
        for (l in listeners) l.getDeviceData(bytes)
    }
}
