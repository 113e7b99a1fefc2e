/*
 * Lets the user add or edit an SMS template made of content text and a default toggle, then saves
 * it to the server. initData reads a serialized SMSTemplateInfo from the bundle. If one is there,
 * the screen is in edit mode and fills the text field and toggle from it. goSave ignores empty
 * content; otherwise it closes the keyboard, shows progress and sends an add or update request
 * with the toggle turned into 1 or 0. On success the screen switches back to the template list, on
 * failure it shows a toast, and it removes itself from UIManager when paused.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ToggleButton

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.model.SMSTemplateInfo
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType
import cn.selnorex.server.mode.base.BaseResponse

class SettingAddOrUpdateSMSTemplateUI(context: Context) : BaseUI(context) {
    private var mEditSMSContent :EditText ?= null
    private var mIsEdit :Boolean = false
    /**
     * Template being edited; its id is passed to updateSMSTemplate, so edit mode depends on this
     * being set.
     */
    private var mTemplateInfo :SMSTemplateInfo ?= null
    private var mToggleSetDefault :ToggleButton ?= null

    override fun getID(): String {
        return ID.SETTING_ADD_SMS_TEMPLATE
    }

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_add_sms_template, null) as ViewGroup

        mEditSMSContent = middle?.findViewById(R.id.edit_sms_content)
        mToggleSetDefault = middle?.findViewById(R.id.toggle_set_default)
    }

    override fun initData() {
        super.initData()
        if (bundle != null){
            // The cast is to a nullable type, so a bundle without this entry gives null and
            // selects add mode.
            mTemplateInfo = bundle?.getSerializable(PublicConstant.SMS_TEMPLATE_INFOS) as SMSTemplateInfo?

            if (mTemplateInfo != null){
                mIsEdit = true
                TitleManager.centerTextView?.setText(R.string.s_edit_sms_template)
                mEditSMSContent?.setText(mTemplateInfo?.content)
                // The toggle is set to the stored default flag of the template.
                mToggleSetDefault?.isChecked = mTemplateInfo?.isDefault!!
            }else{
                mIsEdit = false
                TitleManager.centerTextView?.setText(R.string.s_add_sms_template)
            }
        }else{
            // With no bundle at all, the mode is add and the title is not changed here.
            mIsEdit = false
        }
    }

    override fun onPause() {
        super.onPause()
        UIManager.deleteUI(this.javaClass)
    }

    override fun goBack() {
        super.goBack()
        UIManager.changeUI(SettingSMSTemplateUI::class.java)
    }

    override fun goSave() {
        super.goSave()
        val content = mEditSMSContent?.text.toString().trim()
        val isSetDefault = mToggleSetDefault?.isChecked
        // Empty or whitespace-only content returns silently, with no toast and no request.
        if (TextUtils.isEmpty(content)){
            return
        }
        AppUtil.closeInputMethod(context, mEditSMSContent!!)
        if (ToolUtil.showNetResult(context, true)){
            DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false, false)

            if (!mIsEdit){
                // The toggle state is sent as an int: checked gives 1, unchecked gives 0.
                pvServerCall.addSMSTemplate(pvSpCall.userInfoId, content, if (isSetDefault!!) 1 else 0, pvServerCallback)
            }else{
                pvServerCall.updateSMSTemplate(pvSpCall.userInfoId, mTemplateInfo?.id!!, content, if (isSetDefault!!) 1 else 0,pvServerCallback)
            }
        }
    }

    /**
     * Add and update successes are handled the same way. The screen switches straight to
     * SettingSMSTemplateUI instead of going through goBack, so super.goBack is not called on this
     * path.
     */
    override fun onServerSuccess(requestType: RequestType, baseResponse: BaseResponse?) {
        when(requestType){
            RequestType.ADD_SMS_TEMPLATE,
            RequestType.UPDATE_SMS_TEMPLATE->{
                ViewUtil.showToastSuccess(context)
                UIManager.changeUI(SettingSMSTemplateUI::class.java)
            }
            else -> {}
        }

    }

    /**
     * Closes the progress dialog from goSave and shows a failure toast; the user stays on this
     * screen with the text kept.
     */
    override fun onServerFail(requestType: RequestType, errorCode: Int) {
        DialogUtil.closeDialog()
        when(requestType){
            RequestType.ADD_SMS_TEMPLATE,
            RequestType.UPDATE_SMS_TEMPLATE->{
                ViewUtil.showToastFailed(context)
            }
            else -> {}
        }
    }

}
