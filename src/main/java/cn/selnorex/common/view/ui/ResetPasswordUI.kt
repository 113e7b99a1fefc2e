package cn.selnorex.common.view.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import cn.selnorex.bluetooth.util.LogUtil
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.LogoutOkCallBack
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.setting.SettingUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

/**
 * 修改密码界面: the current password, the new one and its repeat (Settings > System > Change
 * password). The server keeps the new one; the app then logs out to the login screen, where it
 * signs in.
 */
class ResetPasswordUI : BaseUI {

    private var et_reset_password_old: EditText? = null//当前密码
    private var et_reset_password_new: EditText? = null//新密码
    private var et_reset_password_repeat: EditText? = null//重复新密码

    constructor(context: Context) : super(context)

    override fun getID(): String {
        return ID.RESET_PASSWORD
    }

    override fun init() {
        setMiddle(View.inflate(context, R.layout.ui_reset_password, null) as ViewGroup)
        et_reset_password_old = middle?.findViewById(R.id.et_reset_password_old)
        et_reset_password_new = middle?.findViewById(R.id.et_reset_password_new)
        et_reset_password_repeat = middle?.findViewById(R.id.et_reset_password_repeat)
        val btn_reset_password: Button? = middle?.findViewById(R.id.btn_reset_password)
        DiffUIFromCustomTypeUtil.updateRedButtonDrawable(btn_reset_password)
        setOnClickListener(btn_reset_password)
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_reset_password) return
        LogUtil.i(TAG, "修改密码")
        val oldPassword = et_reset_password_old?.text.toString()
        val newPassword = et_reset_password_new?.text.toString()
        if (!ToolUtil.checkPasswordType(context, oldPassword) || !ToolUtil.checkPasswordType(context, newPassword)) return
        if (newPassword != et_reset_password_repeat?.text.toString()) {
            ViewUtil.showToast(context, R.string.s_password_not_same)
            return
        }
        AppUtil.closeInputMethod(context, et_reset_password_old)
        if (ToolUtil.showNetResult(context)) {
            DialogUtil.showLoadingDialog(context, true)
            pvServerCall.modifyPassword(oldPassword, newPassword, pvServerCallback)
        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        if (requestType == PVServerCallback.RequestType.MODIFY_PASSWORD) {
            LogUtil.i(TAG, "修改密码成功")
            // LoginUI clears the stored (old) password once when it reads this flag.
            pvSpCall.setSPValue("isModifyPassworded", true)
            ViewUtil.showToastSuccess(context)
            // As log out does: the session ends and the login screen asks for the new password.
            LogoutOkCallBack(context as Activity).onClickOK()
        }
    }

    override fun goBack() {
        AppUtil.closeInputMethod(context, et_reset_password_old)
        UIManager.changeUI(SettingUI::class.java)
    }

    companion object {
        private var TAG = "ResetPasswordUI"
    }
}
