/*
 * Screen where the user enters an account email and asks the server for a password reset. init
 * inflates the layout, takes the email field from the EditUnitLayout and wires the button.
 * initData then fills in the email, from the bundle's account id when a bundle is given, else from
 * stored preferences. A click checks the email, hides the keyboard and, when the network is
 * reachable, shows a loading dialog and sends the request. Success is reported through
 * onServerSuccess, which empties the stored password and returns to LoginUI.
 */
package cn.selnorex.common.view.ui

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import cn.selnorex.bluetooth.util.LogUtil
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.widget.EditUnitLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

/**
 * 忘记密码界面
 */
class ForgotPasswordUI : BaseUI {


    //-------------私有成员------------

    private var et_sign_email: EditText? = null//输入邮箱

    private var currentEmail: String? = null//当前邮箱

    //-------------构造函数------------
    constructor(context: Context) : super(context)

    /**
     * UIManager posts this ID on EventBus after switching to this screen.
     */
    override fun getID(): String {
        return ID.FORGOT_PASSWORD
    }

    /**
     * Field lookups go through middle, after setMiddle has been given the inflated layout.
     */
    override fun init() {
        val forgot = View.inflate(context, R.layout.ui_forgot_password, null)
        setMiddle(forgot as ViewGroup)
        val eul_forgot_password: EditUnitLayout? = middle?.findViewById(R.id.eul_forgot_password)
        val btn_forgot_password: Button? = middle?.findViewById(R.id.btn_forgot_password)
        DiffUIFromCustomTypeUtil.updateRedButtonDrawable(btn_forgot_password)
        eul_forgot_password?.showType = EditUnitLayout.TYPE_FORGOT_PASSWORD
        et_sign_email = eul_forgot_password?.editTextSignEmail
        setOnClickListener(btn_forgot_password)
    }

    override fun initData() {
        // A non-null bundle without BUNDLE_ACCOUNTID yields null, leaving the field empty rather
        // than using the stored email.
        currentEmail = if (bundle == null) {
            pvSpCall.email
        } else {
            bundle?.getString(PublicConstant.BUNDLE_ACCOUNTID)
        }
        et_sign_email?.setText(currentEmail) }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_forgot_password -> {
                LogUtil.i(TAG, "重置我的密码")
                currentEmail = et_sign_email?.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(currentEmail)) {
                    ViewUtil.showToast(context, R.string.s_email_null)
                    return
                }
                // Reached only for a non-empty value, so the format check always receives text.
                if (!currentEmail?.let { FormatUtil.checkEmailFormat(it) }!!) {
                    ViewUtil.showToast(context, R.string.s_email_wrong)
                    return
                }
                AppUtil.closeInputMethod(context, et_sign_email!!)
                val isNetConnect = ToolUtil.showNetResult(context)
                if (isNetConnect) {
                    DialogUtil.showLoadingDialog(context, true)
                    // The result comes back through pvServerCallback to onServerSuccess below.
                    pvServerCall.forgetPassword(currentEmail, 111,
                            pvServerCallback)
                }
            }
        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        // Other request types are ignored.
        if (requestType == PVServerCallback.RequestType.FORGET_PASSWORD) {
            LogUtil.i(TAG, "忘记密码请求成功")
            ViewUtil.showToast(context, R.string.s_email_sended)
            pvSpCall.password = ""
            // The false flag only stops LoginUI from being cached if it has to be built now; this
            // screen's bundle is handed on.
            UIManager.changeUI(LoginUI::class.java, bundle, false)
        }
    }

    /**
     * Back navigation goes to login the same way as a success, without sending any request.
     */
    override fun goBack() {
        UIManager.changeUI(LoginUI::class.java, bundle, false)
    }

    companion object {
        private var TAG = "ForgotPasswordUI"
    }
}
