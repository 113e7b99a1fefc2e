/*
 * Deletes an emergency contact on the server after the user confirms a dialog, then applies the
 * removal locally. It checks the network, shows a progress dialog and sends the request. On
 * success it removes the item from the adapter's list, refreshes the list and saves what remains
 * as JSON in shared preferences. If the list is now empty, it clears the saved value, leaves edit
 * mode, hides the title's save view and resets the screen.
 */
package cn.selnorex.common.adapter

import android.view.View

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

import com.google.gson.Gson

class DeleteContactCallback(private val listener: EmergencyItemClickListener) : DialogUtil.DialogOkCallBack {
    override fun onClickOK() {
        // If the network check fails, it returns before any dialog or request.
        if (!ToolUtil.showNetResult(listener.adapter.context, true)) return
        DialogUtil.showProgressDialog(listener.adapter.context, listener.adapter.context.getString(R.string.s_loading), false, false, false)
        // The listener's itemInfo must be set here, because the !! throws on null.
        PServer.deleteEmergencyContact(PSP.getUserInfoId(), listener.itemInfo!!.id, object : PVServerCallback {
            // Only the BaseResponse success overload and the response-code failure overload act;
            // the other overloads ignore their results.
            override fun onSuccess(requestType: PVServerCallback.RequestType) {
            }

            override fun onSuccess(obj: Any?, requestType: PVServerCallback.RequestType?) {
            }

            override fun onSuccess(baseResponse: BaseResponse, requestType: PVServerCallback.RequestType) {
                ViewUtil.showToastSuccess(listener.adapter.context)
                listener.adapter.mObjects.remove(listener.itemInfo!!)
                listener.adapter.notifyDataSetChanged()
                if (listener.adapter.mObjects.size != 0) PSP.setSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, Gson().toJson(listener.adapter.mObjects)) else {
                    PSP.setSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, "")
                    listener.adapter.isEditMode = false
                    TitleManager.getSaveView(false)?.visibility = View.GONE
                    listener.adapter.mUI.resetData()
                }
            }

            override fun onFail(requestType: PVServerCallback.RequestType?, message: String?) {
            }

            override fun onFail(requestType: PVServerCallback.RequestType, responseCode: Int, message: String) {
                ViewUtil.showToastFailed(listener.adapter.context)
            }
        })
    }
}
