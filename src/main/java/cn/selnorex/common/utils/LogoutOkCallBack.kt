package cn.selnorex.common.utils

import android.app.Activity
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.LoginUI

/** "Log out now?" answered OK: the stored login and the watch are let go, the login screen follows. */
class LogoutOkCallBack(private val activity: Activity) : DialogUtil.DialogOkCallBack {
    override fun onClickOK() {
        AppUtil.onlyMainActivityExit(activity, false, true)
        UIManager.clearAllUI()
        UIManager.changeUI(LoginUI::class.java, null, false)
    }
}
