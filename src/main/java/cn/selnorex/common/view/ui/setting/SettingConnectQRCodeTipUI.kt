/*
 * Tip screen between the Bluetooth tip and the QR scan. Next only asks for the camera permission,
 * and the scan screen opens from grantedCameraDetail. The bundle is handed on at each step, so the
 * choices made earlier in the flow travel with it.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

/**
 * Shows how to bring up the pairing QR code on the watch; with the camera granted, the scan
 * screen follows.
 */
class SettingConnectQRCodeTipUI(context: Context) : BaseUI(context) {

    override fun getID(): String = ID.SETTING_CONNECT_OPEN_DEVICE_QR_CODE_TIP

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_connect_qr_code_tip, null) as ViewGroup
        DiffUIFromCustomTypeUtil.updateConnectQRCodeTipeImage(context, middle?.findViewById<ImageView>(R.id.iv_setting_connect_tip))
        val btn_next: Button? = middle?.findViewById(R.id.btn_next)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next!!)
        setOnClickListener(btn_next)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_next) {
            // No navigation happens here; moving on to the scan screen happens only in
            // grantedCameraDetail.
            openPermissionCamera()
        }
    }

    /**
     * Passes the same bundle on to the scan screen, keeping the earlier bind choices.
     */
    override fun grantedCameraDetail() {
        UIManager.changeUI(SettingConnectQRCodePairNewUI::class.java, bundle)
    }

    override fun goBack() {
        UIManager.changeUI(SettingConnectOpenBluetoothTipUI::class.java, bundle)
    }
}
