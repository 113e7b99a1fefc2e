package cn.selnorex.bluetooth

import android.content.Context

/**
 * Application context and log switch of the Bluetooth module, set once by GlobalApplication.
 */
object BluetoothAppContext {
    var context: Context? = null
    var isPrintfLog: Boolean = false

    fun init(context: Context?, isPrintfLog: Boolean) {
        this.context = context?.applicationContext ?: context
        this.isPrintfLog = isPrintfLog
    }
}
