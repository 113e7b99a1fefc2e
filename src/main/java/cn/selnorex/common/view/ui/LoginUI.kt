/*
 * Runs the sign-in screen, from building the form through to starting device pairing. init
 * inflates the layout, chooses which third-party login icons show, routes clicks to onClick and
 * registers with EventBus. initData then fills the email and password fields from stored
 * preferences and may sign in automatically. Email sign-in goes from login() through
 * pvServerCall.login to onServerSuccess or onServerFail, and third-party sign-in goes through
 * pvThirdPartyLoginShareCallback or, for WeChat, an EventBus WXLoginResult; both end in
 * ToolUtil.startPairProgress. The shared bundle field carries the account and password to and from
 * other screens, and onDestroy must undo init's EventBus registration.
 */
package cn.selnorex.common.view.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.bean.WXLoginResult
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfig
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
import cn.selnorex.server.ServerVal
import cn.selnorex.sp.implement.MSP
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 登录UI，包含第三方注册和登录。
 */
class LoginUI(context: Context) : BaseUI(context) {

    /**
     * Holds both sign-in fields; et_sign_email and et_sign_password are taken from it in init and
     * stay null until then.
     */
    private var eul_login: EditUnitLayout? = null
    private var et_sign_email: EditText? = null
    private var et_sign_password: EditText? = null
    /**
     * Its checked state mirrors pvSpCall.isSavePassword: initData sets it from the preference, and
     * a click writes it back.
     */
    private var cb_login_agree: CheckBox? = null

    /**
     * Passed to startPairProgress after a third-party sign-in succeeds; Facebook sets it true and
     * Google and Twitter set it false, while QQ and WeChat keep whatever the last click left.
     */
    private var isFacebookClick = false
    /**
     * PThirdPartyLoginShare is a Kotlin object, so this field and the direct call in
     * onActivityResult reach the same instance.
     */
    private val pvThirdPartyLoginShare = PThirdPartyLoginShare
    override fun init() {
        // Drops any cached user info before the form is built; login() clears it again before each
        // attempt.
        PublicVar.userInfo = null
        middle = View.inflate(context, R.layout.ui_login, null) as ViewGroup
        cb_login_agree = middle?.findViewById(R.id.cb_login_agree)
        eul_login = middle?.findViewById(R.id.eul_login)
        et_sign_email = eul_login?.editTextSignEmail
        et_sign_password = eul_login?.editTextSignPassword
        // middle was assigned from inflate on the line above, and the !! here and below rely on
        // that.
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(middle!!.findViewById<View>(R.id.btn_login))
        ViewUIConfig.isAllview()
        // Facebook is forced visible and the other four icons hidden; updateThridAppVisiblity and
        // the QQ rule below run later and can override this.
        middle?.findViewById<ImageView>(R.id.iv_sign_facebook)?.visibility = View.VISIBLE
        middle?.findViewById<ImageView>(R.id.iv_sign_google)?.visibility = View.GONE
        middle?.findViewById<ImageView>(R.id.iv_sign_twitter)?.visibility = View.GONE
        middle?.findViewById<ImageView>(R.id.iv_sign_wechat)?.visibility = View.GONE
        middle?.findViewById<ImageView>(R.id.iv_sign_qq)?.visibility = View.GONE
        DiffUIFromCustomTypeUtil.updateThirdLoginDrawable(context,
                middle!!.findViewById<ImageView>(R.id.iv_sign_facebook),
                middle!!.findViewById<ImageView>(R.id.iv_sign_twitter),
                middle!!.findViewById<ImageView>(R.id.iv_sign_google)
        )
        // Every view listed here is dispatched by id in onClick, so the two lists must stay in
        // step.
        setOnClickListener(middle?.findViewById(R.id.ll_login_main), middle?.findViewById(R.id.btn_login),
                middle?.findViewById(R.id.tv_login_forgot_password),
                middle?.findViewById(R.id.iv_sign_facebook), middle?.findViewById(R.id.iv_sign_twitter),
                middle?.findViewById(R.id.iv_sign_google), middle?.findViewById(R.id.iv_sign_wechat),
                middle?.findViewById(R.id.iv_sign_qq),
                cb_login_agree
        )
        DiffUIFromCustomTypeUtil.updateThridAppVisiblity(middle?.findViewById(R.id.ll_third_login))
        // 只有aigo应用显示QQ登录
        middle?.findViewById<ImageView>(R.id.iv_sign_qq)?.visibility = if (PublicConstant.aigoPackageName == GlobalApplication.context!!.packageName) View.VISIBLE else View.GONE
        et_sign_email?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // This also fires on programmatic setText, so initData must fill the email before the
            // password or the password is wiped.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 账号修改的时候要清空密码
                et_sign_password?.setText("")
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // EventBus throws if an already registered subscriber registers again, so the check lets
        // init run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * With a wxEntry whose errCode is 0, the returned code is exchanged through wechatLogin; a
     * missing wxEntry or any other errCode closes the dialog and toasts result.msg.
     */
    @Subscribe
    fun onWXLoginEvent(result: WXLoginResult) {
        result.wxEntry?.let {
            if (0 == it.errCode) {
                // Returning here skips closing the dialog, so the progress stays up while the
                // exchange runs.
                pvThirdPartyLoginShare.wechatLogin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", it.code, "authorization_code")
                return
            }
        }
        DialogUtil.closeDialog()
        ToastUtil.showToast(activity, result.msg)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cb_login_agree -> {
                pvSpCall.isSavePassword = cb_login_agree!!.isChecked
                AppUtil.closeInputMethod(context, cb_login_agree!!)
            }
            R.id.btn_login -> {
                LogUtil.i(TAG, "登录")
                login()
            }
            R.id.tv_login_forgot_password -> {
                LogUtil.i(TAG, "忘记密码")
                // Replacing the shared bundle hands the typed account and password to
                // ForgotPasswordUI; trim with it <= ' ' strips spaces and control characters at
                // both ends.
                bundle = Bundle()
                bundle?.putString(PublicConstant.BUNDLE_ACCOUNTID, et_sign_email?.text.toString().trim { it <= ' ' })
                bundle?.putString(PublicConstant.BUNDLE_ACCOUNT_PASSWORD, et_sign_password?.text.toString().trim { it <= ' ' })
                UIManager.changeUI(ForgotPasswordUI::class.java, bundle, false)
            }
            R.id.iv_sign_facebook -> {
                isFacebookClick = true
                // Only Facebook opens a progress dialog before starting; the callback's fail,
                // cancel and not-installed branches close a dialog whichever provider was used.
                DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_loading), false, false, false)
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_FACEBOOK, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.iv_sign_qq -> {

                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_QQ, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.iv_sign_google -> {
                isFacebookClick = false
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_GOOGLE, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.iv_sign_wechat -> {

                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_WECHAT, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.iv_sign_twitter -> {
                isFacebookClick = false
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_TWITTER, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)

            }
            R.id.ll_login_main -> {
                AppUtil.closeInputMethod(context, et_sign_email!!)
            }

            else -> {
            }
        }
    }

    override fun initData() {
        PublicVar.thirdPartyLogin=false
        // When the stored isModifyPassworded flag is true, it is reset and the saved password
        // emptied, so the field below starts blank.
        if (pvSpCall.getSPValue("isModifyPassworded", 4) as Boolean) {
            PSP.setSPValue("isModifyPassworded", false)
            pvSpCall.password = ""
        }
        eul_login?.setShowType(EditUnitLayout.TYPE_SIGN)
        val email = pvSpCall.email
        val password = pvSpCall.password
        val isSavePassword = pvSpCall.isSavePassword
        if (et_sign_email != null) {
            var email_str = ""
            if (!TextUtils.isEmpty(email)) {
                email_str = if (!email!!.endsWith("User")) email else ""
            }
            et_sign_email?.setText(email_str)
        }
        if (et_sign_password != null) {
            // The password is shown only when saving is on and one is stored; it must follow the
            // email's setText because the watcher clears the password on every email change.
            et_sign_password?.setText(if (isSavePassword && !TextUtils.isEmpty(password)) password else "" as CharSequence)
        }
        // With an email but no password, focus moves to the password field.
        if (!TextUtils.isEmpty(email)) {
            if (TextUtils.isEmpty(password)) {
                et_sign_password?.isFocusable = true
                et_sign_password?.isFocusableInTouchMode = true
                et_sign_password?.requestFocus()
            }
        }
        cb_login_agree?.isChecked = isSavePassword
        // Auto sign-in needs autoLogin plus non-empty stored email, password and PSP.nickName;
        // login() reads the fields, so it sends what was just filled in rather than the stored
        // values.
        if (pvSpCall.autoLogin && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(PSP.nickName)) {
            login()
        }
        // An incoming bundle overrides the stored values; setting its account clears the password
        // through the watcher, so the password is refilled only if the bundle carries one, and
        // nulling the bundle makes this run once.
        if (bundle != null) {
            val accountId = bundle?.getString(PublicConstant.BUNDLE_ACCOUNTID)
            val accountPassword = bundle?.getString(PublicConstant.BUNDLE_ACCOUNT_PASSWORD)
            if (!TextUtils.isEmpty(accountId)) {
                et_sign_email?.setText(accountId)
            }
            if (!TextUtils.isEmpty(accountPassword)) {
                et_sign_password?.setText(accountPassword)
            }
            bundle = null
        }

        AppUtil.closeInputMethod(context, et_sign_email!!)
    }


    /**
     * Dropping the bundle keeps stale account data from being reapplied; the context must be an
     * Activity for the exit prompt.
     */
    override fun goBack() {
        bundle = null
        AppUtil.closeInputMethod(context, et_sign_email!!)
        ViewUtil.showExitApp(context as Activity)
    }

    override fun goSave() {
        // For the techFusionPackageName package, registration waits until the register policy is
        // accepted: PolicyUI opens with type REGISTER and nothing else happens.
        if (PublicConstant.techFusionPackageName == GlobalApplication.context!!.packageName && !MSP.isAgreePolicyRegister()) {
            val bundle = Bundle()
            bundle.putInt(PolicyUI.KEY_TYPE, PolicyUI.REGISTER)
            UIManager.changeUI(PolicyUI::class.java, bundle)
            return
        }
        // Otherwise the typed account and password travel to RegisterUI in the shared bundle.
        bundle = Bundle()
        bundle?.putString(PublicConstant.BUNDLE_ACCOUNTID, et_sign_email?.text.toString().trim { it <= ' ' })
        bundle?.putString(PublicConstant.BUNDLE_ACCOUNT_PASSWORD, et_sign_password?.text.toString().trim { it <= ' ' })
        UIManager.changeUI(RegisterUI::class.java, bundle)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when (requestType) {
            PVServerCallback.RequestType.LOGIN -> {
                Log.e(TAG, "登录成功:" + PSP.userName)
                // An empty userName after LOGIN sends the user to set up a profile name, or to the
                // edit-user-info policy first for techFusionPackageName when it is not yet
                // accepted.
                if (TextUtils.isEmpty(PSP.userName)) {
                    if (PublicConstant.techFusionPackageName == GlobalApplication.context!!.packageName && !MSP.isAgreePolicyEditUserInfo()) {
                        val bundle = Bundle()
                        bundle.putInt(PolicyUI.KEY_TYPE, PolicyUI.EDIT_USER_INFO)
                        UIManager.changeUI(PolicyUI::class.java, bundle)
                    } else {
                        pvSpCall.setSPValue(PublicConstant.SP_FIRST_REGISTER, false)
                        UIManager.changeUI(MyProfileNameUI::class.java, initBundle(), false)
                    }
                } else {
                    pvSpCall.isSyncUserInfoToWatch = false
                    PublicVar.thirdPartyLogin = false
                    // Known users go straight to pairing; pvServerCallback is passed along, so its
                    // GET_PAIR_DEVICE result comes back to this method.
                    ToolUtil.startPairProgress(context, et_sign_email, et_sign_password, false,pvSpCall,pvServerCall,pvServerCallback)
                }
            }
            PVServerCallback.RequestType.GET_PAIR_DEVICE -> {
                DialogUtil.closeDialog()
                ToolUtil.pairDevice(context, pvSpCall)
                LogUtil.i(TAG, "获取设备信息成功.pvSpCall.watchID:" + pvSpCall.watchID)
                // The background network task starts only when pairing left a non-empty watchID.
                if (!TextUtils.isEmpty(pvSpCall.watchID)) {
                    ToolUtil.setConnectNetBackgroundTask(true)
                }
            }
            else -> {}
        }
    }

    /**
     * Reuses the shared bundle or creates one, calls deletePhoneFile, then adds a UserInfo with
     * thirdPartyLogin false and the email and password from PSP for MyProfileNameUI.
     */
    private fun initBundle(): Bundle? {
        if (null == bundle) {
            bundle = Bundle()
        }
        val userInfo = UserInfo()
        AppUtil.deletePhoneFile(context, pvSpCall)
        val email = PSP.email
        val password = PSP.password
        userInfo.thirdPartyLogin = false
        userInfo.email = email
        userInfo.password = password
        bundle?.putSerializable(PublicConstant.USER_INFO, userInfo)
        return bundle
    }


    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        DialogUtil.closeDialog()
        // The dialog is always closed first; wrong-password and unknown-account codes go to
        // BaseUI's handling, other LOGIN and GET_PAIR_DEVICE failures show a generic tip, and
        // other request types do nothing more.
        if (requestType == PVServerCallback.RequestType.LOGIN) {
            LogUtil.i(TAG, "登录失败: $errorCode")
            if (errorCode == ServerVal.CODE_WRONG_PASSWORD || errorCode == ServerVal.CODE_ACCOUNT_UNKNOWN) {
                super.onServerFail(requestType, errorCode)
            } else {
                DialogUtil.showTipDialog(context as Activity, R.string.s_login_failed)
            }
        } else if (requestType == PVServerCallback.RequestType.GET_PAIR_DEVICE) {
            LogUtil.i(TAG, "获取设备信息失败")
            DialogUtil.showTipDialog(context as Activity, R.string.s_login_failed)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are forwarded to PThirdPartyLoginShare after the base handling, so
        // sign-in flows that return through an activity result reach it.
        PThirdPartyLoginShare.onActivityResult(requestCode, resultCode, data)
    }

    override fun getID(): String {
        return ID.LOGIN
    }

    private fun login() {
        PublicVar.userInfo = null
        // The email is trimmed but the password is not, so spaces inside or around the password
        // are sent as typed; only its length is logged.
        var email = et_sign_email?.text.toString().trim { it <= ' ' }
        val password = et_sign_password?.text.toString()
        LogUtil.i(TAG, "密码长度:" + password.length)
        AppUtil.closeInputMethod(context, et_sign_email!!)
        // The request is sent only if the format check passes and showNetResult returns true;
        // otherwise no progress dialog opens.
        if (!ToolUtil.checkEmailAndPasswordType(context, email, password)) return
        if (ToolUtil.showNetResult(context)) {
            DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_loading), false, false, false)
            pvServerCall.login(email, password, pvServerCallback)
        }
    }

    override fun onActivityResume() {
        super.onActivityResume()
        // Handler() binds to the calling thread's looper, and the keyboard is closed 100 ms later
        // rather than at once.
        Handler().postDelayed({ AppUtil.closeInputMethod(context, middle!!) }, 100)
    }

    companion object {
        private var TAG = "LoginUI"
    }

    private val pvThirdPartyLoginShareCallback = object : PVThirdPartyLoginShareCallback {
        // Marks the session as third-party before joining the same pairing path as email sign-in,
        // passing isFacebookClick.
        override fun onLoginSuccess(isNew: Boolean) {
            PublicVar.thirdPartyLogin=true
            ToolUtil.startPairProgress(context, et_sign_email, et_sign_password, isFacebookClick,pvSpCall,pvServerCall,pvServerCallback)
        }

        override fun onLoginFail(type: Int) {
            DialogUtil.closeDialog()
            ToastUtil.showToast(context as Activity, context.getString(R.string.s_failed))
        }

        override fun onLoginCancel(type: Int) {
            DialogUtil.closeDialog()
        }

        override fun onWXAppunInstalled(type: Int) {
            DialogUtil.closeDialog()
            // Type 3 gets the WeChat-not-installed message, and any other type the QQ one.
            if (3 == type) {
                ToastUtil.showToast(context as Activity, context.getString(R.string.s_wechat_uninstalled))
            } else {
                ToastUtil.showToast(context as Activity, context.getString(R.string.s_no_install_mobileqq))
            }
        }
    }
}
