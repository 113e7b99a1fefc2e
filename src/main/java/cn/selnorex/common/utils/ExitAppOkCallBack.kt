package cn.selnorex.common.utils

import android.app.Activity

/** "Keep the app running in the background?" answered OK: the screens close, the watch link and services stay. */
class ExitAppOkCallBack(private val activity: Activity) : DialogUtil.DialogOkCallBack {
    override fun onClickOK() {
        AppUtil.onlyMainActivityExit(activity, false, false)
        activity.moveTaskToBack(true)
    }
}
