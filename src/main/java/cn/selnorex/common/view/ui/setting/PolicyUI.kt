/*
 * Shows one of three policy texts and records the user's agreement before registering, editing the
 * profile or syncing. The bundle's KEY_TYPE, read in initData, sets `type`. That field picks the
 * text shown, the flag stored and the screen opened on Agree, and also where Back goes. Disagree
 * stores nothing and acts as Back.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.LoginUI
import cn.selnorex.common.view.ui.RegisterUI
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.profile.MyProfileNameUI
import cn.selnorex.sp.implement.MSP

/**
 * Asks for the user's agreement to the privacy policy before registering (REGISTER), editing the
 * profile (EDIT_USER_INFO) or syncing data (SYNC_DATA). The link opens the policy page; agreeing
 * is stored and the flow goes on, disagreeing goes back.
 */
class PolicyUI(context: Context) : BaseUI(context) {

    companion object {
        /**
         * This is the bundle key whose int value selects REGISTER, EDIT_USER_INFO or SYNC_DATA.
         */
        const val KEY_TYPE = "policy_key_type"
        const val REGISTER = 0
        const val EDIT_USER_INFO = 1
        const val SYNC_DATA = 2
    }

    /**
     * Any value other than EDIT_USER_INFO or SYNC_DATA behaves as REGISTER, both for the text and
     * for Agree.
     */
    private var type = REGISTER
    private var tv_policy_content: TextView? = null

    override fun getID(): String = ID.KEY_POLICK

    override fun init() {
        middle = View.inflate(context, R.layout.ui_policy, null) as ViewGroup
        tv_policy_content = middle?.findViewById(R.id.tv_policy_content)
        val tv_policy_website: TextView? = middle?.findViewById(R.id.tv_policy_website)
        // Underlines the link text so it reads as a link.
        tv_policy_website?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        val btn_agree: Button? = middle?.findViewById(R.id.btn_policy_agree)
        val btn_disagree: Button? = middle?.findViewById(R.id.btn_policy_disagree)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_agree!!)
        setOnClickListener(tv_policy_website, btn_agree, btn_disagree)
    }

    override fun initData() {
        // With no bundle or no key, the screen acts as the register policy.
        type = bundle?.getInt(KEY_TYPE, REGISTER) ?: REGISTER
        tv_policy_content?.setText(when (type) {
            EDIT_USER_INFO -> R.string.s_policy_edit_user_info
            SYNC_DATA -> R.string.s_policy_sync_data
            else -> R.string.s_policy_register
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the policy page for the current build's customer type through
            // DiffUIFromCustomTypeUtil.
            R.id.tv_policy_website -> DiffUIFromCustomTypeUtil.updateRegisterPolicyWebsite(context)
            R.id.btn_policy_agree -> {
                when (type) {
                    EDIT_USER_INFO -> {
                        MSP.setAgreePolicyEditUserInfo(true)
                        // The incoming bundle is handed on to the name step, as it is to
                        // RegisterUI below. SYNC_DATA passes no bundle.
                        UIManager.changeUI(MyProfileNameUI::class.java, bundle, false)
                    }
                    SYNC_DATA -> {
                        MSP.setAgreePolicySyncData(true)
                        UIManager.changeUI(ActivityUI::class.java, null, false)
                    }
                    else -> {
                        MSP.setAgreePolicyRegister(true)
                        UIManager.changeUI(RegisterUI::class.java, bundle, false)
                    }
                }
            }
            // Disagreeing stores no flag and leaves the same way as Back.
            R.id.btn_policy_disagree -> goBack()
        }
    }

    override fun goBack() {
        // The sync policy returns to the activity screen. Register and edit-profile policies both
        // return to LoginUI.
        UIManager.changeUI(if (type == SYNC_DATA) ActivityUI::class.java else LoginUI::class.java, null, false)
    }
}
