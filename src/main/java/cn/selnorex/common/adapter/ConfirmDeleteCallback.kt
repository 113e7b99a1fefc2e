/*
 * Handles the OK press of an SMS template delete-confirmation dialog. It proceeds only when
 * ToolUtil.showNetResult returns true: it then shows a progress dialog and asks PServer to delete
 * the listener's item for the current user id. On the BaseResponse success path, the item is
 * removed from the adapter's list, the list is redrawn, and the remaining templates are saved as
 * JSON under SMS_TEMPLATE_INFOS. The DeleteClickListener supplies both the adapter and the item.
 */
package cn.selnorex.common.adapter

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

import com.google.gson.Gson

class ConfirmDeleteCallback(private val listener: DeleteClickListener) : DialogUtil.DialogOkCallBack {
    override fun onClickOK() {
        if (ToolUtil.showNetResult(listener.adapter.context, true)) {
            DialogUtil.showProgressDialog(listener.adapter.context, listener.adapter.context.getString(R.string.s_loading), false, false, false)
            PServer.deleteSMSTemplate(PSP.getUserInfoId(), listener.itemInfo.id, object : PVServerCallback {
                override fun onSuccess(o: Any?, requestType: PVServerCallback.RequestType?) {

                }

                override fun onSuccess(requestType: PVServerCallback.RequestType) {

                }

                override fun onSuccess(baseResponse: BaseResponse, requestType: PVServerCallback.RequestType) {
                    ViewUtil.showToastSuccess(listener.adapter.context)
                    // mObjects is the same list that SMSTemplateAdapter hands to the ArrayAdapter
                    // constructor, so removing the item here is what makes the row disappear on
                    // notifyDataSetChanged.
                    listener.adapter.mObjects.remove(listener.itemInfo)
                    listener.adapter.notifyDataSetChanged()

                    PSP.setSPValue(PublicConstant.SMS_TEMPLATE_INFOS, Gson().toJson(listener.adapter.mObjects))
                    // Once the count falls to MIN_SMS_TEMPLATE_COUNT, edit mode is switched off so
                    // delete icons are hidden on the next bind, and the settings UI is reset.
                    if (listener.adapter.mObjects.size == PublicConstant.MIN_SMS_TEMPLATE_COUNT) {
                        listener.adapter.isEditMode = false
                        listener.adapter.mUI.resetData()
                    }
                }

                override fun onFail(requestType: PVServerCallback.RequestType, responseCode: Int, message: String) {
                    ViewUtil.showToastFailed(listener.adapter.context)
                }

                override fun onFail(requestType: PVServerCallback.RequestType?, message: String?) {

                }
            })
        }
    }

}
