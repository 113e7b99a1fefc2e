/*
 * Shows the outcome of a firmware update: a success or failure image, a title, and a matching
 * button style, with a way back to the screen that opened it. init inflates the layout, styles the
 * views and registers the button for clicks. initData then reads "dfuResult" and "lastUI" from the
 * bundle and renders the result. A successful update also uploads the device version when the
 * network check passes. goBack returns to SettingUI only when it was the recorded caller, and the
 * server callback overrides leave the upload result unhandled.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

/**
 * Description : 固件升级结果页面
 */
class SettingOTAResultUI : BaseUI {
  /**
   * Simple class name of the screen that opened this one, read from the bundle and compared in
   * goBack to pick the return target.
   */
  private var lastUIName: String? = null
  /**
   * Stays false until initData reads it, so every styling choice below picks the failure variant
   * by default.
   */
  private var dfuResult: Boolean = false
  private var iv_setting_ota_result_img: ImageView? = null
  private var iv_setting_ota_result_text: TextView? = null
  private var btn_next: Button? = null

  constructor(context: Context) : super(context) {}

  override fun init() {
    // middle must be assigned first, because every findViewById below searches inside it.
    middle = View.inflate(context, R.layout.ui_setting_ota_result, null) as ViewGroup
    iv_setting_ota_result_img = middle?.findViewById(R.id.iv_setting_ota_result_img) as ImageView?
    iv_setting_ota_result_text = middle?.findViewById(R.id.iv_setting_ota_result_text) as TextView?
    btn_next = middle?.findViewById(R.id.tv_setting_ota_result_next) as Button?
    DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(*arrayOf<View>(btn_next!!))
    DiffUIFromCustomTypeUtil.updateTitleTextColor(context, *arrayOf<TextView>(iv_setting_ota_result_text!!))
    setOnClickListener(*arrayOf<View>(btn_next!!))
  }

  /**
   * The next button is the only view registered for clicks, so any click leaves this screen.
   */
  override fun onClick(v: View) {
    goBack()
  }

  override fun initData() {
    // Without a bundle nothing is read and the views keep their layout defaults.
    if (bundle == null) {
      return
    }
    dfuResult = bundle?.getBoolean("dfuResult")!!
    lastUIName = bundle?.getString("lastUI")
    showResultView()
  }

  private fun showResultView() {
    //升级安装结果图片和标题
    if (PublicConstant.aigoPackageName == GlobalApplication.context!!.packageName && "P02AGZ" == DeviceConfig.getDeviceType()) {
      iv_setting_ota_result_img?.setImageBitmap(BitmapFactory
          .decodeResource(context.resources,
              if (dfuResult) R.mipmap.aigo_ota_success else R.mipmap.aigo_ota_fail))
    } else {
      DiffUIFromCustomTypeUtil.updateOTAResultUIBG(context, iv_setting_ota_result_img!!, dfuResult)
    }
    iv_setting_ota_result_text
        ?.setText(if (dfuResult) R.string.s_good_update_complete_capital else R.string.s_oups_update_failed_capital)
    ViewUtil.showButtonSuccessOrFailed(btn_next, dfuResult)
    //上传版本号
    if (dfuResult && ToolUtil.showNetResult(context, false)) {
      pvServerCall.uploadDeviceVersion(pvServerCallback)
    }
  }

  override fun goBack() {
    var returnClass: Class<out BaseUI?>? = ActivityUI::class.java
    // For example, lastUI "SettingUI" returns to SettingUI, while null or any other name falls
    // back to ActivityUI.
    if (lastUIName == SettingUI::class.java.simpleName) {
      returnClass = SettingUI::class.java
    }
    UIManager.changeUI(returnClass!!)
  }

  override fun getID(): String? = ID.SETTING_OTA_RESULT

  override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {}
  override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {}
}
