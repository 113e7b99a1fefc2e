/*
 * Lets the user pick between pounds-and-miles and kilograms, then saves the pick to the server
 * and, for most watch types, to the watch. unitType holds the current pick, and lastUnitType holds
 * the value read when the screen opened; goSave compares the two to decide whether anything must
 * be sent. Results arrive through the Bluetooth and server callbacks. For W06S and X23P only the
 * server result ends the save, for other types the watch result does, and a failed write flips
 * unitType back and redraws the rows.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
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
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

class SettingUnitTypeUI(context:Context) : BaseUI(context) {
    private val TAG = "SettingUnitTypeUI"

    private var rv_setting: RecyclerView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null
    private var showItems: MutableList<ShowItem>? = mutableListOf()
    /**
     * Row 0 (pounds and miles) sets this to 1 and row 1 (kilograms) sets it to 0. Values loaded
     * from storage are whatever getUnit returns.
     */
    private var unitType = 0
    /**
     * This snapshot is taken in initData and is not updated after a watch read, so goSave compares
     * against the stored value from when the screen opened.
     */
    private var lastUnitType = 0

    override fun init() {
        // At this point unitType is still 0, so the first rows carry 1 and 0. They reach the
        // adapter only when initData calls updateShowItemList, because the adapter is created
        // later, in initView.
        initShowItemList()
        initView()
    }

    override fun initData() {
        unitType = pvSpCall.getUnit()
        lastUnitType = unitType
        updateShowItemList()
        initDataFromWatch()
    }

    private fun initDataFromWatch() {
        // Returns before touching the watch when the protocol-set flag is on, which leaves the
        // stored unit in place.
        if (DeviceConfig.isSupportProtocolSet) {
            return
        }
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            // W06S and X23P skip reading the unit from the watch
            when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                "W06S", "X23P" -> {
                }
                else -> {
                    DialogUtil.showLoadingDialog(context, true)
                    // The reply comes back as GET_UNIT in onBluetoothSuccess or onBluetoothFail,
                    // and both of these close this dialog.
                    pvBluetoothCall.getUnit(pvBluetoothCallback)
                }
            }
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingUI::class.java, false)
    }

    override fun goSave() {
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            // With no change, nothing is sent and the screen closes at once. A disconnected watch
            // leaves the screen as it is.
            if (lastUnitType != unitType) {
                DialogUtil.showLoadingDialog(context, true)
                val userInfo = PublicVar.getUserInfo(pvSpCall)
                userInfo.unit = unitType

                // The server save runs for every device type, but only W06S and X23P act on its
                // result in onServerSuccess and onServerFail. Other types rely on the setUnit
                // reply instead.
                ToolUtil.saveUserInfoToServer(context, userInfo, false, pvServerCall, pvServerCallback, false)
                when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                    "W06S", "X23P" -> {}
                    else -> pvBluetoothCall.setUnit(pvBluetoothCallback, unitType)
                }
                LogUtil.i(TAG, "63--6f 60: currentCaloriesType: " + unitType)
            } else {
                LogUtil.i(TAG, "设置unit类型成功")
                goBack()
            }
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // The dialog closes for every command type, including the ones ignored below.
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_UNIT, PVBluetoothCallback.BluetoothCommandType.SET_TIME_FORMAT_UNIT_DATE_FORMAT_BATTERY_SHOW -> {
                ViewUtil.showToastSuccess(context)
                LogUtil.i(TAG, "设置unit类型成功")
                goBack()
            }

            PVBluetoothCallback.BluetoothCommandType.GET_UNIT -> {
                // The new value is re-read from storage rather than taken from the callback.
                initDataFromSp()
                LogUtil.i(TAG, "获取unit类型成功")
                updateShowItemList()
            }
            else -> {
            }
        }
    }

    private fun initDataFromSp() {
        unitType = pvSpCall.getUnit()
        LogUtil.i(TAG, "63--6f 60: currentCaloriesType: " + unitType)
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_UNIT,
            PVBluetoothCallback.BluetoothCommandType.SET_TIME_FORMAT_UNIT_DATE_FORMAT_BATTERY_SHOW,
            PVBluetoothCallback.BluetoothCommandType.GET_UNIT -> {
                LogUtil.i(TAG, "设置unit类型失败")
                DialogUtil.closeDialog()
                ViewUtil.showToastFailed(context)
                // For a failed write, flips unitType: 1 becomes 0, and any other value becomes 1.
                // The list is then redrawn.
                if (bluetoothCommandType != PVBluetoothCallback.BluetoothCommandType.GET_UNIT) {
                    unitType = if (unitType == 1) 0 else 1
                }
                // For a failed GET_UNIT, unitType is kept and only the rows are redrawn. For a
                // failed write, picking row 0 when the value was 0 gives 1, and the flip restores
                // 0.
                updateShowItemList()
            }
            else -> {
            }
        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when (requestType) {
            PVServerCallback.RequestType.ACCOUNT_EDIT -> if ("X23P" == DiffUIFromDeviceTypeUtil.returnDeviceType() || "W06S" == DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                ViewUtil.showToastSuccess(context)
                LogUtil.i(TAG, "设置unit类型成功")
                goBack()
            }
            else -> {
            }
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        when (requestType) {
            PVServerCallback.RequestType.ACCOUNT_EDIT -> if ("X23P" == DiffUIFromDeviceTypeUtil.returnDeviceType() || "W06S" == DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                DialogUtil.closeDialog()
                ViewUtil.showToastFailed(context)
                // This is the same flip as the Bluetooth failure path, so with only 0 and 1 in
                // play the rows return to the value from before the save.
                unitType = if (unitType == 1) 0 else 1
                updateShowItemList()
            }
            else -> {
            }
        }
    }

    override fun getID(): String {
        return ID.SETTING_UNIT_TYPE
    }

    private fun initShowItemList() {
        showItems = ToolUtil.initList(showItems)
        // The row values are complements: unitType 1 gives pounds 0 and kilograms 1, and any other
        // unitType gives pounds 1 and kilograms 0.
        showItems?.add(ShowItem(context.getString(R.string.s_pounds_and_miles), if (unitType == 1) 0 else 1))
        showItems?.add(ShowItem(context.getString(R.string.s_kilograms2), if (unitType == 1) 1 else 0))
    }

    private fun initView() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        adapter = SettingTypeRecyclerAdapter()
        rv_setting?.adapter = adapter
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onToggleClick(v: View, position: Int) {}
            override fun onItemClick(v: View, position: Int) {
                // Only changes the local pick; nothing is sent until goSave runs.
                unitType = if (position == 0) 1 else 0
                updateShowItemList()
            }
        })
    }

    private fun updateShowItemList() {
        initShowItemList()
        adapter?.addDatas(showItems)
    }
}
