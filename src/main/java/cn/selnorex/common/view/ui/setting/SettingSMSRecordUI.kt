/*
 * Shows the user's sent SMS records in a list whose per-row switch can be flipped locally.
 * initData sends one query covering DateUtil.getPreMonthStartTime(3) up to the current day's end,
 * with PublicConstant.MAX_SMS_RECORD_COUNT as the count argument. The reply arrives in
 * onServerSuccess, which rebuilds the list only while the screen is resumed. Flipping a switch
 * changes only the in-memory record and is never sent back. Pausing removes this UI from
 * UIManager, and going back switches to SettingSosUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.adapter.SMSRecordAdapter
import cn.selnorex.common.model.SMSRecordInfo
import cn.selnorex.common.utils.DateUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType.QUERY_SMS_RECORD
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.sos.QuerySMSRecordResponse

class SettingSMSRecordUI(context: Context) : BaseUI(context) {

    companion object {
        private val TAG = SettingSMSRecordUI::class.java.simpleName
    }

    private var mListSMSRecord: ListView? = null

    override fun init() {
        setMiddle(View.inflate(context, R.layout.ui_setting_sms_record, null) as ViewGroup)
        mListSMSRecord = middle?.findViewById(R.id.list_sms_record)
    }

    override fun initData() {
        super.initData()
        // The query is sent only when ToolUtil.showNetResult returns true; otherwise the list
        // keeps its current adapter.
        if (ToolUtil.showNetResult(context, true)) {
            val startTime = DateUtil.getPreMonthStartTime(3)
            val endTime = DateUtil.currDayEndTime
            pvServerCall.querySMSRecord(pvSpCall.getUserInfoId(), startTime, endTime, PublicConstant.MAX_SMS_RECORD_COUNT, pvServerCallback)
        }
    }

    // 根据服务器请求结果更新界面
    private fun reloadListFromNet(response: BaseResponse?) {
        // Any other response type, or a null sosSmsVos, leaves the list exactly as it was.
        if (response is QuerySMSRecordResponse) {
            response.sosSmsVos?.let {
                // 修改数据
                val list = mutableListOf<SMSRecordInfo>()
                it.forEach {
                    // Every record starts with isOpen false, so switch states reset whenever a new
                    // reply rebuilds the list.
                    val recordInfo = SMSRecordInfo(it.messageReceiverName, it.updateTime, it.sosUserEmergencyContactSmsValue, false)
                    list.add(recordInfo)
                }
                // 更新adapter
                val adapter = SMSRecordAdapter(context, list)
                // A fresh adapter is set per reply, and the click listener below captures that
                // same adapter instance.
                mListSMSRecord?.adapter = adapter
                mListSMSRecord?.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        // The returned item is the same object held in the adapter's list, so
                        // flipping its isOpen changes the adapter's data directly before the
                        // redraw.
                        val smsRecord = parent.getItemAtPosition(position) as SMSRecordInfo
                        //开关取反
                        smsRecord.isOpen = !smsRecord.isOpen
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Because the UI is deleted on pause, the next visit builds a new instance and queries
        // again.
        UIManager.deleteUI(javaClass)
    }

    override fun getID(): String {
        return ID.SETTING_SMS_RECORD
    }

    override fun goBack() {
        super.goBack()
        UIManager.changeUI(SettingSosUI::class.java)
    }


    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when (requestType) {
            QUERY_SMS_RECORD//获取短信记录
            -> {
                LogUtil.i(TAG, "获取短信记录成功")
                // A reply that arrives after the user has left the screen is dropped.
                if (mIsResume) {
                    reloadListFromNet(baseResponse)
                }
            }
            else -> {
            }
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        when (requestType) {
            QUERY_SMS_RECORD //获取短信记录
            -> {
                // On failure the error is only logged and the list keeps its previous contents.
                LogUtil.i(TAG, "获取短信记录失败")
            }
            else -> {
            }
        }
    }
}
