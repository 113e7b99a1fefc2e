/*
 * Lets the user pick one of two power-off behaviours for the watch, held in the integer mode and
 * shown as two rows whose values are opposites. Taps only toggle mode locally and redraw the list.
 * goSave sends mode with setPowerOffMode, and the result either returns to the advanced settings
 * screen or restores the stored value. initData reads the stored mode, pushes the rows to the
 * adapter and, where the device needs it, queries the watch; a successful answer reloads the mode
 * from preferences.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

class SettingAdvancedPowerOffModeUI(context: Context) : BaseUI(context) {
    private val TAG: String = "SettingAdvancedPowerOffModeUI"

    private var showItems: MutableList<ShowItem>? = mutableListOf()

    private var adapter: SettingTypeRecyclerAdapter? = null

    private var rv_setting: RecyclerView? = null

    //关机模式
    private var mode = 0

    override fun init() {
        // This runs before the stored mode is read, so these rows use mode 0; the adapter only
        // receives rows in updateView.
        initShowItemList()
        initView()
    }

    private fun initShowItemList() {
        // Each rebuild passes the current list through ToolUtil.initList and appends both rows to
        // whatever it returns.
        showItems = ToolUtil!!.initList(showItems)
        // The first row carries mode itself and the second its opposite: 0 when mode is above
        // zero, else 1, so mode 1 gives the values (1, 0).
        showItems?.add(ShowItem(context.getString(R.string.s_hands_running), mode))
        showItems?.add(ShowItem(context.getString(R.string.s_hands_running_activity_tracking), if (mode > 0) 0 else 1))
    }

    private fun initView() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        if (adapter == null) adapter = SettingTypeRecyclerAdapter()
        rv_setting?.adapter = adapter
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // A tap on any row toggles mode regardless of position: a positive value becomes
                // 0, and 0 or a negative value becomes 1. Nothing is sent until goSave.
                mode = if (mode > 0) 0 else 1
                updateView()
            }

            override fun onToggleClick(v: View, position: Int) {
            }
        })
    }

    private fun updateView() {
        initShowItemList()
        // Rebuilds the rows from the current mode and hands the whole list to the adapter.
        adapter?.addDatas(showItems)
    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_POWER_OFF_MODE
    }

    override fun initData() {
        initDataFromSp()
        updateView()
        initDataFromWatch()
    }

    private fun initDataFromSp() {
        mode = pvSpCall!!.getPowerOffMode()
    }

    private fun initDataFromWatch() {
        if (!DeviceConfig.isSupportProtocolSet && ToolUtil!!.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            showLoadingDialog(context, true)
            pvBluetoothCall!!.getPowerOffMode(pvBluetoothCallback)
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java)
    }

    override fun goSave() {
        if (ToolUtil!!.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            showLoadingDialog(context, true)
            // Sends the locally chosen mode; the loading dialog is closed in onBluetoothResult or
            // onBluetoothFail.
            pvBluetoothCall!!.setPowerOffMode(pvBluetoothCallback, mode)
        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_POWER_OFF_MODE -> {
                LogUtil.i(TAG, "设置关机模式: $isSuccess")
                ViewUtil.showToastResult(context, isSuccess)
                if (isSuccess) {
                    UIManager.changeUI(SettingAdvancedSettingUI::class.java)
                } else {
                    // On failure the stored mode is reloaded and redrawn, so the rows drop the
                    // unsaved toggle.
                    initDataFromSp()
                    updateView()
                }
                closeDialog()
                DialogUtil.closeDialog()
            }
            PVBluetoothCallback.BluetoothCommandType.GET_POWER_OFF_MODE -> {
                // Only a successful query reloads from preferences and closes the dialogs here.
                if (isSuccess) {
                    initDataFromSp()
                    updateView()
                    LogUtil.i(TAG, "获取关机模式成功")
                    closeDialog()
                    DialogUtil.closeDialog()
                }
            }
            else -> {
            }
        }
    }

    /**
     * A failed command closes both dialog helpers after the BaseUI handling has run.
     */
    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        super.onBluetoothFail(bluetoothCommandType)
        closeDialog()
        DialogUtil.closeDialog()
    }
}
