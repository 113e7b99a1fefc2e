/*
 * Lets the user add a new emergency contact or edit an existing one, then saves it to the server.
 * initData reads a flag from the bundle to choose the mode. In edit mode it also parses the
 * contact JSON from the bundle, keeps its id and fills both fields. goSave checks the name and
 * phone number, closes the keyboard, shows a progress dialog and sends an add or update request
 * based on that mode. The server callbacks then either return to the contact list or show a
 * failure toast, and the screen removes itself from UIManager when paused.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.model.EmergencyInfo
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

import com.google.gson.Gson

class SettingAddOrUpdateEmergencyContactUI(context :Context):BaseUI(context){
    override fun getID(): String {
        return ID.SETTING_ADD_EMERGENCY_CONTACT
    }
    private var mEditName :EditText ?= null
    private var mEditPhoneNum :EditText ?= null
    /**
     * Chooses update over add in goSave; it is set only by initData.
     */
    private var mIsEdit :Boolean = false
    /**
     * Id of the contact being edited, which is sent with the update request; it stays 0 in add
     * mode.
     */
    private var mSosId :Int = 0

    override fun init() {
        middle = View.inflate(context,R.layout.ui_setting_add_emergency_contact,null) as ViewGroup

        mEditName = middle?.findViewById(R.id.edit_name)
        mEditPhoneNum = middle?.findViewById(R.id.edit_phone_num)
    }

    override fun initData() {
        super.initData()
        // The flag defaults to false, so a missing bundle or missing key means add mode.
        var b: Boolean    = false
        if (bundle != null) {
            b = bundle!!.getBoolean(PublicConstant.IS_UPDATE_EMERGENCY_CONTACT)
        }
        if(b){
            mIsEdit = b
            TitleManager.centerTextView?.setText(R.string.s_edit_emergency_contact)
            val s : String? = bundle?.getString(PublicConstant.EMERGENCY_CONTACT)
            // The JSON string stored under EMERGENCY_CONTACT is parsed into an EmergencyInfo whose
            // id and fields drive the edit.
            val emergencyContactInfo = Gson().fromJson<EmergencyInfo>(s, EmergencyInfo::class.java)
            mSosId = emergencyContactInfo.id
            loadDataToView(emergencyContactInfo)
        }else{
            mIsEdit = false
            TitleManager.centerTextView?.setText(R.string.s_add_emergency_contact_title)
        }
    }
      private fun loadDataToView(emergencyInfo : EmergencyInfo){
         mEditName?.setText(emergencyInfo.name)
         mEditPhoneNum?.setText(emergencyInfo.phoneNum)
       }
    override fun goBack() {
        super.goBack()
        UIManager.changeUI(SettingEmergencyContactUI::class.java)
    }

    override fun goSave() {
        super.goSave()
        // Both inputs are trimmed, so text made only of spaces counts as empty in the checks
        // below.
        val name = mEditName?.text.toString().trim()
        val phoneNum = mEditPhoneNum?.text.toString().trim()
        // The checks run in order: empty name, empty phone, then phone format. The first one that
        // fails shows its toast and returns before any request is made.
        if (TextUtils.isEmpty(name)){
            ViewUtil.showToast(context, R.string.s_input_name)
            return
        }
        if (TextUtils.isEmpty(phoneNum)){
            ViewUtil.showToast(context, R.string.s_input_phone)
            return
        }
        if (!AppUtil.isChinaPhone(phoneNum)){
            ViewUtil.showToast(context, R.string.s_input_correct_phone_num)
            return
        }
        AppUtil.closeInputMethod(context, mEditName!!)
        // The progress dialog and the request happen only when ToolUtil.showNetResult returns
        // true; otherwise nothing is sent.
        if (ToolUtil.showNetResult(context, true)){
            DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false, false)
            if(mIsEdit){
                pvServerCall.updateEmergencyContact(pvSpCall.userInfoId, mSosId, name, phoneNum, pvServerCallback)
            }else{
                pvServerCall.addEmergencyContact(pvSpCall.userInfoId, name, phoneNum, pvServerCallback)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        UIManager.deleteUI(javaClass)
    }
  /**
   * Both request types end the same way: a success toast, then goBack, which switches to
   * SettingEmergencyContactUI.
   */
  override fun onServerSuccess(requestType: RequestType, baseResponse: BaseResponse?) {
      when (requestType) {
          RequestType.ADD_EMERGENCY_CONTACT -> {
              ViewUtil.showToastSuccess(context)
              goBack()
          }
          RequestType.UPDATE_EMERGENCY_CONTACT ->{
              ViewUtil.showToastSuccess(context)
              goBack()
          }
          else -> {}
      }
  }

  /**
   * Closes the progress dialog opened in goSave, then shows a failure toast; the screen and its
   * inputs stay so the user can save again.
   */
  override fun onServerFail(requestType: RequestType, errorCode: Int) {
      DialogUtil.closeDialog()
      when (requestType) {
          RequestType.ADD_EMERGENCY_CONTACT -> {
              ViewUtil.showToastFailed(context)
          }
          RequestType.UPDATE_EMERGENCY_CONTACT->{
              ViewUtil.showToastFailed(context)
          }
          else -> {}
      }
  }

}
