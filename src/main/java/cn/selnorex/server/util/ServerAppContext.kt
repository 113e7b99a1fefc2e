/*
 * Holds the server module's context and sets up its logging: init either shuts LogUtil down or
 * gives it a printer that sends each level to the matching logcat call. The context stays null
 * until init runs.
 */
package cn.selnorex.server.util

import android.content.Context
import android.util.Log
import cn.selnorex.server.interfaces.ILogPrintfCall

/** The application context of the server module; with printing on, its LogUtil prints to logcat. */
object ServerAppContext {
    var context: Context? = null
        private set

    fun init(context: Context?, isPrintfLog: Boolean) {
        // Falls back to the given context when it has no application context, so a null argument
        // leaves context null.
        this.context = context?.applicationContext ?: context
        if (!isPrintfLog) {
            LogUtil.onDestroy()
            return
        }
        LogUtil.init(object : ILogPrintfCall {
            override fun iPrintf(tag: String, msg: String) { Log.i(tag, msg) }
            override fun wPrintf(tag: String, msg: String) { Log.w(tag, msg) }
            override fun ePrintf(tag: String, msg: String) { Log.e(tag, msg) }
            override fun vPrintf(tag: String, msg: String) { Log.v(tag, msg) }
        })
    }
}
