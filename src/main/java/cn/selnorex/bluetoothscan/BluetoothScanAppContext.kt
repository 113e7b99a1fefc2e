package cn.selnorex.bluetoothscan

import android.content.Context

/** Application context of the scan module, set once by GlobalApplication. */
object BluetoothScanAppContext {
    var context: Context? = null

    fun init(context: Context?) {
        this.context = context?.applicationContext ?: context
    }
}
