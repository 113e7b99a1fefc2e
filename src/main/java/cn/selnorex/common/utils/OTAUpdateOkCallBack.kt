package cn.selnorex.common.utils

import android.app.Activity
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.setting.SettingOTAUpdatingUI

/** "Update the firmware?" answered OK: the update screen sends the new image to the watch. */
class OTAUpdateOkCallBack(private val activity: Activity) : DialogUtil.DialogOkCallBack {
    override fun onClickOK() {
        DialogUtil.closeDialog()
        if (!activity.isFinishing) {
            UIManager.changeUI(SettingOTAUpdatingUI::class.java)
        }
    }
}
