package cn.selnorex.common.utils

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import cn.selnorex.common.R

/** Asks the user to switch location on (weather and watch search need it) and opens the system setting. */
class CheckGPSStatusRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        DialogUtil.showChooseGrayGoogleDialog(activity, R.string.s_permission_location, R.string.s_permission_location_open,
                object : DialogUtil.DialogOkCallBack {
                    override fun onClickOK() {
                        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                })
    }
}
