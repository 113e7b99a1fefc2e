/*
 * First bind screen. Next opens the Bluetooth tip with this screen's bundle. Back chooses where to
 * return by checking the name that UIManager keeps of the previous screen.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI

/**
 * First screen of binding a watch: asks the user to charge the watch and keep it close, then
 * goes on to the Bluetooth tip.
 */
class SettingConnectStartTipUI(context: Context) : BaseUI(context) {

    override fun getID(): String = ID.SETTING_CONNECT_START_TIP

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_connect_start_tip, null) as ViewGroup
        val btn_next: Button? = middle?.findViewById(R.id.btn_next)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next!!)
        setOnClickListener(btn_next)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_next) {
            UIManager.changeUI(SettingConnectOpenBluetoothTipUI::class.java, bundle)
        }
    }

    override fun goBack() {
        // Returns to SettingUI only when lastUI equals SettingUI's simple class name. An empty
        // lastUI, or any other value, sends the user to ActivityUI.
        UIManager.changeUI(if (!TextUtils.isEmpty(UIManager.lastUI) && UIManager.lastUI == SettingUI::class.java.simpleName)
            SettingUI::class.java else ActivityUI::class.java)
    }
}
