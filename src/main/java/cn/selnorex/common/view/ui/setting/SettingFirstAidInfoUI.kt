/*
 * Edits the first-aid name and phone number, which are kept together as one JSON value in
 * preferences. initData fills the fields from that value. Save checks both, stores them and leaves
 * through goBack.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.model.FirstAidInfo
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

import com.google.gson.Gson

/**
 * The SOS first-aid info: the wearer's name and a phone number to call, stored with Save; the SOS
 * menu's red dot goes once it is set.
 */
class SettingFirstAidInfoUI(context: Context) : BaseUI(context) {

    private var edit_name: EditText? = null
    private var edit_phone_num: EditText? = null

    override fun getID(): String = ID.SETTING_FIRST_AID

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_first_aid_info, null) as ViewGroup
        edit_name = middle?.findViewById(R.id.edit_name)
        edit_phone_num = middle?.findViewById(R.id.edit_phone_num)
    }

    override fun initData() {
        val value = pvSpCall.getSPValue(PublicConstant.FIRST_AID_INFO, 1) as String?
        val info = if (TextUtils.isEmpty(value)) null else Gson().fromJson(value, FirstAidInfo::class.java)
        edit_name?.setText(info?.name ?: "")
        // The phone number is read back from the model's phoneName property.
        edit_phone_num?.setText(info?.phoneName ?: "")
    }

    override fun goSave() {
        val name = edit_name?.text.toString().trim()
        val phone = edit_phone_num?.text.toString().trim()
        // The name is checked before the phone. Each failure shows a toast and keeps the screen
        // open without saving.
        if (TextUtils.isEmpty(name)) {
            ViewUtil.showToast(context, R.string.s_input_name)
            return
        }
        // The number must pass AppUtil.isChinaPhone; an empty number goes to the same check.
        if (!AppUtil.isChinaPhone(phone)) {
            ViewUtil.showToast(context, R.string.s_input_correct_phone_num)
            return
        }
        pvSpCall.setSPValue(PublicConstant.FIRST_AID_INFO, Gson().toJson(FirstAidInfo(name, phone)))
        ViewUtil.showToastSuccess(context)
        goBack()
    }

    override fun goBack() {
        // The keyboard is closed through edit_name before leaving, on both Save and back.
        AppUtil.closeInputMethod(context, edit_name!!)
        UIManager.changeUI(SettingSosUI::class.java)
    }
}
