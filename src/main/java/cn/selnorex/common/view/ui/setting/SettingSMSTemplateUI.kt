/*
 * Lists the user's SMS templates from a JSON string cached in shared preferences and refreshes
 * that cache from the server each time the screen opens. resetData draws the cached list first,
 * then queries the server. While mIsResumeChild is true, onServerSuccess overwrites the cache with
 * the server's templates and redraws the list from it. goSave switches the adapter in and out of
 * edit mode and swaps the title button to match. Outside edit mode, tapping a row opens
 * SettingAddOrUpdateSMSTemplateUI with that template, while the add button opens it with no
 * template.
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
import cn.selnorex.common.adapter.SMSTemplateAdapter
import cn.selnorex.common.model.SMSTemplateInfo
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType.QUERY_SMS_TEMPLATE
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.sos.QuerySMSTemplateResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 短信模板界面
 */
class SettingSMSTemplateUI(context: Context) : BaseUI(context) {

    companion object {
        private val TAG = SettingSMSTemplateUI::class.java.simpleName
    }

    private var mTextAddSMSTemplate: TextView? = null
    private var mListSMSTemplate: ListView? = null
    private var mAdapter: SMSTemplateAdapter? = null
    private var mInfos: MutableList<SMSTemplateInfo>? = null
    /**
     * Set true in initData and false in onPause; it stops late server replies from touching the
     * cache or the list.
     */
    private var mIsResumeChild = false

    override fun getID(): String {
        return ID.SETTING_SMS_TEMPLATE
    }

    override fun init() {
        setMiddle(View.inflate(context, R.layout.ui_setting_sms_template, null) as ViewGroup)
        mListSMSTemplate = middle?.findViewById(R.id.list_sms_template)
        mTextAddSMSTemplate = middle?.findViewById(R.id.text_add_sms_template)
        // The non-null assertion requires the layout to contain text_add_sms_template; init must
        // run before any click handling.
        setOnClickListener(mTextAddSMSTemplate!!)
    }

    override fun initData() {
        super.initData()
        mIsResumeChild = true
        resetData()
    }

    // 重置页面其它数据
    fun resetData() {
        // The cached list is drawn first so the screen has content before the server reply
        // arrives.
        reloadList()
        // 刷新短信模板
        if (ToolUtil.showNetResult(context, true)) {
            pvServerCall.querySMSTemplate(pvSpCall.getUserInfoId(), pvServerCallback)
        }
    }

    override fun onPause() {
        super.onPause()
        mIsResumeChild = false
    }

    override fun goBack() {
        super.goBack()
        UIManager.changeUI(SettingSosUI::class.java)
    }

    override fun goSave() {
        super.goSave()
        // 变更编辑和保存按钮
        mAdapter?.let {
            // isEditMode holds the state before the toggle. Leaving edit mode (true) shows
            // TYPE_EDIT and recomputes the add button; entering edit mode shows TYPE_SAVE and
            // leaves the button alone.
            var isEditMode = it.isEditMode
            TitleManager.updateShowRightType(if (isEditMode) PublicConstant.TYPE_EDIT else PublicConstant.TYPE_SAVE)
            mAdapter?.isEditMode = !isEditMode
            it.notifyDataSetChanged()
            if (isEditMode) {
                // Only an exact match with the maximum hides the add button; any other count shows
                // it.
                if (mAdapter?.count == PublicConstant.MAX_SMS_TEMPLATE_COUNT) {
                    mTextAddSMSTemplate?.visibility = View.GONE
                } else {
                    mTextAddSMSTemplate?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.text_add_sms_template//添加短信模板
            -> UIManager.changeUI(SettingAddOrUpdateSMSTemplateUI::class.java)
        }
    }

    // 重置列表
    private fun reloadList() {
        // 从SP中取数据
        val value = pvSpCall.getSPValue(PublicConstant.SMS_TEMPLATE_INFOS, 1) as String?
        mInfos = if (!TextUtils.isEmpty(value)) {
            Gson().fromJson(value, object : TypeToken<MutableList<SMSTemplateInfo>>() {}.type)
        } else {
            mutableListOf()
        }
        // Equality only: the add button is hidden just when the list holds exactly
        // MAX_SMS_TEMPLATE_COUNT entries.
        if ((mInfos?.size == PublicConstant.MAX_SMS_TEMPLATE_COUNT)) {
            mTextAddSMSTemplate?.visibility = View.GONE
        } else {
            mTextAddSMSTemplate?.visibility = View.VISIBLE
        }
        // 条数不超过最少条数时 隐藏保存按钮
        if (mInfos!!.size <= PublicConstant.MIN_SMS_TEMPLATE_COUNT) {
            TitleManager.getSaveView(false)?.visibility = View.GONE
        } else {
            TitleManager.getSaveView(false)?.visibility = View.VISIBLE
        }
        // 刷新数据
        mAdapter = SMSTemplateAdapter(context, mInfos!!, this)
        mListSMSTemplate?.adapter = mAdapter
        mListSMSTemplate?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val smsTemplateInfo = parent.getItemAtPosition(position) as SMSTemplateInfo
            // The != true check also treats a null adapter as not editing, so the editor still
            // opens.
            if (mAdapter?.isEditMode != true) {
                UIManager.changeUI(SettingAddOrUpdateSMSTemplateUI::class.java,
                        Bundle().apply { putSerializable(PublicConstant.SMS_TEMPLATE_INFOS, smsTemplateInfo) })
            }
        }
    }

    // 请求服务器后保存列表数据
    private fun saveSMSTemplateFromNet(response: BaseResponse?) {
        if (response is QuerySMSTemplateResponse) {
            // A null template list stores an empty string, which reloadList then turns into an
            // empty list.
            if(response.sosUserEmergencyContactSmsTemplateVos == null) {
                pvSpCall.setSPValue(PublicConstant.SMS_TEMPLATE_INFOS, "")
                return
            }
            val list = mutableListOf<SMSTemplateInfo>()
            response.sosUserEmergencyContactSmsTemplateVos.forEach {
                val id = it.emergencyContactSmsTemplateId
                val value = it.emergencyContactSmsTemplateValue
                // Only a value of 1 marks a template as default; any other value gives false.
                val isDefault = it.isDefault == 1
                val template = SMSTemplateInfo(id, value, isDefault)
                list.add(template)
            }
            // 保存到SP
            pvSpCall.setSPValue(PublicConstant.SMS_TEMPLATE_INFOS, Gson().toJson(list))
        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when (requestType) {
            QUERY_SMS_TEMPLATE//刷新短信模板
                -> {
                // A reply after onPause is ignored, leaving the cache as it was.
                if (mIsResumeChild) {
                    saveSMSTemplateFromNet(baseResponse)
                    reloadList()
                }
            }

            else -> {
            }
        }
    }

    /**
     * Failures are ignored; the list drawn from the cache stays on screen.
     */
    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {}
}
