package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

/**
 * Asks the user to switch Bluetooth on (and grants location, which BLE scanning needs), then
 * opens the QR-code tip or the hand pairing as the bind kind says.
 */
class SettingConnectOpenBluetoothTipUI(context: Context) : BaseUI(context) {

    override fun getID(): String = ID.SETTING_CONNECT_OPEN_BLUETOOTH_TIP

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_connect_open_bluetooth_tip, null) as ViewGroup
        DiffUIFromCustomTypeUtil.updateOpenBluetoothTipImage(context, middle?.findViewById<ImageView>(R.id.iv_setting_connect_tip))
        val btn_next: Button? = middle?.findViewById(R.id.btn_next)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next!!)
        setOnClickListener(btn_next)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_next
                && ToolUtil.checkBluetoothStatus(context, context.getString(R.string.s_bluetooth_not_supported))) {
            openPermissionLocation()
        }
    }

    override fun grantedLocationDetail() {
        DiffUIFromCustomTypeUtil.changeBindPage(bundle)
    }

    override fun goBack() {
        val startUI = DiffUIFromCustomTypeUtil.returnBackStartBindUI()
        // Where this screen is the first of the flow, back leaves the flow.
        if (startUI == SettingConnectOpenBluetoothTipUI::class.java) {
            DiffUIFromCustomTypeUtil.goBackStartBindUI()
        } else {
            UIManager.changeUI(startUI, bundle)
        }
    }
}
