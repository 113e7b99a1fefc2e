package cn.selnorex.thirdpartyloginshare

import android.content.Context

/** The application context the sign-in and share module works with (set by GlobalApplication). */
object ThirdPartLoginShareAppContext {
    var context: Context? = null
        private set

    fun init(context: Context?) {
        this.context = context?.applicationContext ?: context
    }
}
