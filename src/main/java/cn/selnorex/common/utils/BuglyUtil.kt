package cn.selnorex.common.utils

import android.content.Context
import android.text.TextUtils
import cn.selnorex.common.GlobalApplication
import cn.selnorex.presenter.implement.PSP
import com.tencent.bugly.crashreport.CrashReport

/** Puts who is logged in and which watch is bound into Bugly's crash reports. */
object BuglyUtil {

    /** The account (the email) as the report's user; the password only tells the login kind and is not kept. */
    fun recordLoginInfo(context: Context, email: String?, password: String?) {
        CrashReport.setUserId(context, email ?: "")
        CrashReport.putUserData(context, "login_type", if (TextUtils.isEmpty(password)) "third_party" else "password")
    }

    fun recordDeviceInfo() {
        val context = GlobalApplication.context ?: return
        CrashReport.putUserData(context, "device_type", PSP.deviceType ?: "")
        CrashReport.putUserData(context, "watch_id", PSP.watchID ?: "")
        CrashReport.putUserData(context, "device_version", PSP.deviceVersion ?: "")
    }
}
