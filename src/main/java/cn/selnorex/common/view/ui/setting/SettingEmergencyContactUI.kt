/*
 * Lists the SOS emergency contacts, which are stored as one JSON array in preferences. resetData
 * parses that array into an EmergencyAdapter and wires the row taps. The title's right button
 * switches the adapter between view mode and edit mode. Add opens the add/edit screen with no
 * bundle, and a row tap opens it with the tapped contact.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.adapter.EmergencyAdapter
import cn.selnorex.common.model.EmergencyInfo
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The SOS emergency contacts, as the server calls keep them in preferences. Add and a tap open
 * the add/edit screen; in edit mode (title button) each row can be deleted.
 */
class SettingEmergencyContactUI(context: Context) : BaseUI(context) {

    private var mTextAdd: TextView? = null
    private var mList: ListView? = null
    private var mAdapter: EmergencyAdapter? = null

    override fun getID(): String = ID.SETTING_EMERGENCY_CONTACT

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_emergency_contact, null) as ViewGroup
        mList = middle?.findViewById(R.id.list_emergency_contact)
        mTextAdd = middle?.findViewById(R.id.text_add_emergency_contact)
        setOnClickListener(mTextAdd)
    }

    override fun initData() {
        super.initData()
        resetData()
    }

    /** Shows the stored contacts (also after the last one was deleted). */
    fun resetData() {
        // Reads the stored JSON. A null or empty string gives an empty list rather than being
        // parsed by Gson.
        val value = pvSpCall.getSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, 1) as String?
        val infos: MutableList<EmergencyInfo> = if (!TextUtils.isEmpty(value)) {
            Gson().fromJson(value, object : TypeToken<MutableList<EmergencyInfo>>() {}.type)
        } else {
            mutableListOf()
        }
        // With no contacts the title's right button is hidden, so edit mode cannot be entered on
        // an empty list.
        TitleManager.getSaveView(false)?.visibility = if (infos.isEmpty()) View.GONE else View.VISIBLE
        // A new adapter is built on every call, replacing the old one along with its edit state.
        mAdapter = EmergencyAdapter(context, infos, this)
        mList?.adapter = mAdapter
        mList?.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            if (mAdapter?.isEditMode == true) return@OnItemClickListener
            val info = parent.getItemAtPosition(position) as EmergencyInfo
            val bundle = Bundle()
            bundle.putBoolean(PublicConstant.IS_UPDATE_EMERGENCY_CONTACT, true)
            // The contact is sent as JSON with IS_UPDATE_EMERGENCY_CONTACT set to true; the Add
            // path sends no bundle at all.
            bundle.putString(PublicConstant.EMERGENCY_CONTACT, Gson().toJson(info))
            UIManager.changeUI(SettingAddOrUpdateEmergencyContactUI::class.java, bundle)
        }
    }

    override fun goSave() {
        super.goSave()
        mAdapter?.let {
            val isEditMode = it.isEditMode
            // The title is set from the mode being left. Leaving edit mode shows the edit label,
            // and entering it shows the save label. For example, isEditMode false gives TYPE_SAVE
            // and then true.
            TitleManager.updateShowRightType(if (isEditMode) PublicConstant.TYPE_EDIT else PublicConstant.TYPE_SAVE)
            it.isEditMode = !isEditMode
            it.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.text_add_emergency_contact) {
            UIManager.changeUI(SettingAddOrUpdateEmergencyContactUI::class.java)
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingSosUI::class.java)
    }
}
