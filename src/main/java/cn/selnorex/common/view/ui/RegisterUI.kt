/*
 * Shows the sign-up screen, where a user either registers with email and password or signs in
 * through Google, Twitter or Facebook. init inflates the layout and wires the click targets, and
 * initData resets the form each time the screen is shown. Email registration goes from onClick's
 * checks to pvServerCall.register, and its REGISTER success runs doRegister, which stores a new
 * UserInfo in the bundle and moves on to the next screen. Third-party sign-in goes through
 * PThirdPartyLoginShare, whose callback starts pairing, and the GET_PAIR_DEVICE success then calls
 * ToolUtil.pairDevice.
 */
package cn.selnorex.common.view.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.ImageView
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.profile.MyProfileNameUI
import cn.selnorex.common.view.ui.setting.PolicyUI
import cn.selnorex.common.view.ui.widget.EditUnitLayout
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PThirdPartyLoginShare
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShareCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.sp.implement.MSP
import org.litepal.LitePal

/**
 * 注册页面
 */
class RegisterUI(context: Context) : BaseUI(context) {

    /**
     * The view fields stay null until init looks them up, so any method that force-unwraps them
     * must run after init.
     */
    private var cb_register_agree: CheckBox? = null
    private var et_sign_email: EditText? = null
    private var et_sign_password: EditText? = null
    private var eul_register: EditUnitLayout? = null
    private var tv_register_policy_website: TextView? = null
    private var userInfo: UserInfo? = null
    /**
     * Set by each third-party icon click before login starts, and read later in onLoginSuccess, so
     * it records which provider the most recent attempt used.
     */
    private var isFacebookClick:Boolean = false

        //分享/三方登录
        private val pvThirdPartyLoginShare = PThirdPartyLoginShare

        //分享/三方登录回调
        private val pvThirdPartyLoginShareCallback:PVThirdPartyLoginShareCallback = object : PVThirdPartyLoginShareCallback {
            // Marks the session as third-party and hands the form fields, the Facebook flag and
            // the shared server callback to ToolUtil.startPairProgress.
            override fun onLoginSuccess(isNew:Boolean) {
                PublicVar.setThirdPartyLogin(true)
                ToolUtil.startPairProgress(context, et_sign_email, et_sign_password, isFacebookClick, pvSpCall, pvServerCall, pvServerCallback)
            }

            override fun onLoginCancel(type: Int) {
                DialogUtil.closeDialog()
            }

            override fun onLoginFail(type: Int) {
                DialogUtil.closeDialog()
                DialogUtil.showTipDialog(context as Activity, R.string.s_failed)
            }

            // A type of 3 shows the WeChat-missing message, and any other type shows the
            // QQ-missing message.
            override fun onWXAppunInstalled(type: Int) {
                DialogUtil.closeDialog()
                if (3 == type) {
                    ToastUtil.showToast(context as Activity, context.getString(R.string.s_wechat_uninstalled))
                } else {
                    ToastUtil.showToast(context as Activity, context.getString(R.string.s_no_install_mobileqq))
                }
            }
        }

    companion object {
        private val TAG = "RegisterUI"
    }

    override fun init() {
        //引入布局
        val view = View.inflate(context, R.layout.ui_register, null)
        // Stores the inflated root in the inherited middle field, and every later findViewById
        // call searches it.
        middle = view as ViewGroup

        cb_register_agree = middle?.findViewById(R.id.cb_register_agree) as CheckBox?
        eul_register = middle?.findViewById(R.id.eul_register) as EditUnitLayout?
        tv_register_policy_website = middle?.findViewById(R.id.tv_register_policy_website) as TextView?
        tv_register_policy_website?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_register_policy_website?.paint?.isAntiAlias = true

        // These edit texts belong to EditUnitLayout, so reading and clearing them here works on
        // that widget's inputs.
        et_sign_email = eul_register?.editTextSignEmail
        et_sign_password = eul_register?.editTextSignPassword
        //引入底色渐变的drawable
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(middle!!.findViewById<View>(R.id.btn_register))
        //引入三方登录图标的Drawable
        DiffUIFromCustomTypeUtil.updateThirdLoginDrawable(context, middle!!.findViewById<ImageView>(R.id.iv_sign_facebook), middle!!.findViewById<ImageView>(R.id.iv_sign_twitter), middle!!.findViewById<ImageView>(R.id.iv_sign_google))

        // Each view passed here sends its clicks to onClick, which chooses the action by view id.
        setOnClickListener(middle?.findViewById(R.id.ll_register_main), middle?.findViewById(R.id.tv_register_policy_website), middle?.findViewById(R.id.btn_register),
            middle?.findViewById(R.id.iv_sign_facebook), middle?.findViewById(R.id.iv_sign_twitter), middle?.findViewById(R.id.iv_sign_google), cb_register_agree)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_register_main -> AppUtil.closeInputMethod(context, et_sign_email!!)
            R.id.cb_register_agree -> {
                // Toggling the agreement box also writes its state as the save-password setting.
                pvSpCall.setIsSavePassword(cb_register_agree?.isChecked!!)
                AppUtil.closeInputMethod(context, cb_register_agree!!)
            }
            R.id.btn_register -> {
                val email = et_sign_email?.text.toString().trim { it <= ' ' }
                val password = et_sign_password?.text.toString()
                AppUtil.closeInputMethod(context, et_sign_email!!)
                // Checks run in order: format, then agreement, then length. The first one that
                // fails stops the click, and each shows its own message except the format check,
                // which leaves its feedback to ToolUtil.
                if (!ToolUtil.checkEmailAndPasswordType(context, email, password)) {
                    return
                }
                if (!cb_register_agree?.isChecked!!) {
                    ViewUtil.showToast(context, R.string.s_agree_protocol)
                    return
                }

                // The length check runs on the trimmed email, so 256 characters is rejected and
                // 255 is allowed.
                if (email.length > 255){
                    ViewUtil.showToast(context, R.string.s_email_length_long)
                    return
                }

                // The request is sent only when showNetResult returns true. The loading dialog
                // opened here is closed by onServerSuccess or onServerFail.
                if (ToolUtil.showNetResult(context)) {
                    DialogUtil.showLoadingDialog(context, false)
                    pvServerCall.register(email, password, 111, pvServerCallback)
                }
            }
            R.id.iv_sign_google -> {
                isFacebookClick = false

                //谷歌登录
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_GOOGLE, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.iv_sign_twitter -> {
                isFacebookClick = false

                //twitter登录
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_TWITTER, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.iv_sign_facebook -> {
                isFacebookClick = true

                //facebook登录
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_FACEBOOK, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.tv_register_policy_website -> {
                DiffUIFromCustomTypeUtil.updateRegisterPolicyWebsite(context)
                LogUtil.i(TAG, "注册:服务协议")
            }
            else -> {
            }
        }
    }

    /**
     * Runs each time the screen is shown: both inputs are cleared, and the agreement box is
     * unchecked only when no bundle was passed, so returning with a bundle keeps its checked
     * state.
     */
    override fun initData() {
        //设置非三方登录状态
        PublicVar.setThirdPartyLogin(false)
        eul_register?.setShowType(EditUnitLayout.TYPE_SIGN)
        et_sign_email?.setText("")
        et_sign_password?.setText("")
        if (bundle != null) {
            // The cast yields null when the bundle has no USER_INFO entry.
            userInfo = bundle?.getSerializable(PublicConstant.USER_INFO) as UserInfo?
        } else {
            userInfo = null
            cb_register_agree?.isChecked = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed on to the third-party login helper after the base
        // handling, which lets provider sign-in flows that return through an activity result
        // finish.
        pvThirdPartyLoginShare.onActivityResult(requestCode, resultCode, data)
    }

    override fun goBack() {
        LogUtil.i(TAG, "注册:取消注册")
        // Shows an extra toast only when the app's package name equals this fixed value.
        if ("com.example.partnerapp" == PSP.packgeName) {
            ViewUtil.showToast(context, R.string.s_register_back)
        }
        userInfo = null
        AppUtil.closeInputMethod(context, et_sign_email!!)
        // When no user name is saved, auto-login is turned off and the UI stack is cleared before
        // going to LoginUI, so back navigation cannot return to an older screen.
        if (TextUtils.isEmpty(PSP.getUserName())){
            PSP.setAutoLogin(false)
            UIManager.clearAllUI()
        }
        UIManager.changeUI(LoginUI::class.java, bundle, false)
    }

    /**
     * Unlike goBack, this goes to LoginUI without passing the bundle.
     */
    override fun goSave() {
        UIManager.changeUI(LoginUI::class.java)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        DialogUtil.closeDialog()
        when (requestType) {
            // doRegister reads the email and password again from the inputs, so they must still
            // hold what was submitted when this success arrives.
            PVServerCallback.RequestType.REGISTER -> {
                ViewUtil.showToast(context, R.string.s_registered_successfully)
                PublicVar.setThirdPartyLogin(false)
                doRegister()
            }
            // This success comes from the pairing flow that onLoginSuccess starts, not from email
            // registration.
            PVServerCallback.RequestType.GET_PAIR_DEVICE -> {
                LogUtil.i(TAG, "获取设备信息成功")
                DialogUtil.closeDialog()
                ToolUtil.pairDevice(context, pvSpCall)
            }
            else -> {
                DialogUtil.closeDialog()
            }
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        // Every failure closes the dialog and shows its message. A failed registration also turns
        // auto-login off.
        super.onServerFail(requestType, errorCode)
        if (requestType == PVServerCallback.RequestType.REGISTER) {
            LogUtil.i(TAG, "注册失败")
            pvSpCall.setAutoLogin(false)
        }
    }

    override fun getID(): String {
        return ID.REGISTER
    }

    /**
     * Clears the UI stack and resets the device type and database to their defaults before
     * building the new user, so no earlier account state carries over.
     */
    private fun doRegister() {
        UIManager.clearAllUI()
        ToolUtil.setDeviceTypeConfig("")
        LitePal.useDefault()
        userInfo = UserInfo()
        AppUtil.deletePhoneFile(context,pvSpCall)

        val email = et_sign_email?.text.toString().trim { it <= ' ' }
        val password = et_sign_password?.text.toString()

        // The new UserInfo gets the same trimmed email and untrimmed password that were sent to
        // register.
        userInfo?.isThirdPartyLogin = false
        userInfo?.email = email
        userInfo?.password = password
        pvSpCall.setSPValue(PublicConstant.SP_FIRST_REGISTER,false)

        // Puts userInfo into the field bundle before navigation. The PolicyUI branch passes a new
        // local bundle that holds only the policy type, so only MyProfileNameUI receives
        // USER_INFO.
        initBundle()
        // The force unwrap throws if GlobalApplication.context is null. The policy screen is shown
        // only for this package, and only while the edit-user-info policy has not been accepted.
        if (PublicConstant.techFusionPackageName.equals(GlobalApplication.context!!.packageName) && !MSP.isAgreePolicyEditUserInfo()) {
            val bundle = Bundle()
            bundle.putInt(PolicyUI.KEY_TYPE, PolicyUI.EDIT_USER_INFO)
            UIManager.changeUI(PolicyUI::class.java, bundle)
        } else {
            UIManager.changeUI(MyProfileNameUI::class.java, bundle, false)
        }
    }

    /**
     * Creates the bundle if it does not exist yet, and otherwise overwrites any USER_INFO it
     * already holds with the current userInfo.
     */
    private fun initBundle() {
        if (null == bundle) {
            bundle = Bundle()
        }
        bundle?.putSerializable(PublicConstant.USER_INFO, userInfo)
    }
}
