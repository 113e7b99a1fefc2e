/*
 * Last screen of binding a watch. Finish and the back key both run goBack, which opens ActivityUI,
 * so the user cannot step back into the bind flow from here. The SOS button opens SettingSosUI
 * instead.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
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
 * The watch is bound and set: the user can set up SOS now or go to the home screen.
 */
class SettingAllSetUI(context: Context) : BaseUI(context) {

    override fun getID(): String = ID.SET_ALL_SET

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_all_set, null) as ViewGroup
        val btn_finish: Button? = middle?.findViewById(R.id.btn_finish)
        val btn_sos: Button? = middle?.findViewById(R.id.btn_setting_all_set_sos)
        // Only the Finish button is passed to updateBlueButtonDrawable; the SOS button is left as
        // the layout defines it.
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_finish!!)
        setOnClickListener(btn_finish, btn_sos)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_finish -> goBack()
            R.id.btn_setting_all_set_sos -> UIManager.changeUI(SettingSosUI::class.java)
        }
    }

    override fun goBack() {
        UIManager.changeUI(ActivityUI::class.java, null, false)
    }
}
