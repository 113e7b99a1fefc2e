package cn.selnorex.ota.util

import android.content.Context

/** Application context of the update module, set once by GlobalApplication. */
object OtaAppContext {
    var context: Context? = null

    fun init(context: Context?) {
        this.context = context?.applicationContext ?: context
    }
}
