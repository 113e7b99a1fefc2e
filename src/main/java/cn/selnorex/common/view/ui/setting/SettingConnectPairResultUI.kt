/*
 * Shows the outcome of a pairing attempt, which the previous screen passes in the bundle. init
 * finds the views and initData fills them from the result. Next and the back key both run goNext.
 * On failure goNext restarts the bind flow; on success it moves forward.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

/**
 * The end of binding: on success Next sets the hands (watches with hands) or finishes; on failure
 * Try again starts the bind flow over.
 */
class SettingConnectPairResultUI(context: Context) : BaseUI(context) {

    private var iv_result: ImageView? = null
    private var tv_result: TextView? = null
    private var btn_next: Button? = null
    /**
     * Set in initData and read later by goNext to pick the next screen.
     */
    private var isSuccess = false

    override fun getID(): String = ID.SETTING_CONNECT_PAIR_RESULT

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_connect_pair_result, null) as ViewGroup
        iv_result = middle?.findViewById(R.id.iv_setting_connect_pair_result)
        tv_result = middle?.findViewById(R.id.tv_setting_connect_pair_result)
        btn_next = middle?.findViewById(R.id.btn_next)
        setOnClickListener(btn_next)
    }

    override fun initData() {
        // A missing bundle or a missing key counts as a failure.
        isSuccess = bundle?.getBoolean(PublicConstant.BUNDLE_PAIR_RESULT) ?: false
        DiffUIFromCustomTypeUtil.updatePairResultUIBG(context, iv_result, isSuccess)
        tv_result?.setText(if (isSuccess) R.string.s_pairing_success else R.string.s_pairing_failed)
        ViewUtil.showButtonSuccessOrFailed(btn_next, isSuccess)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_next) {
            goNext()
        }
    }

    private fun goNext() {
        if (!isSuccess) {
            DiffUIFromCustomTypeUtil.goNextStartBindUI()
        } else if (DeviceConfig.uiAutomaticTime > 0) {
            UIManager.changeUI(SettingAdvancedAutomaticTimeUI::class.java, null, false)
        } else {
            UIManager.changeUI(SettingAllSetUI::class.java, null, false)
        }
    }

    /**
     * Back does the same as Next, so from a result the user never returns to the pairing screens.
     */
    override fun goBack() {
        goNext()
    }
}
