/*
 * Shows a two-row list for choosing a 12-hour or 24-hour clock and sends the choice to the watch.
 * The is12h field holds the choice; initShowItemList rebuilds both rows from it, and updateView
 * passes the rows to the adapter. initData reads the stored format, shows it, and then, when
 * protocol sets are unsupported and the watch is connected, asks the watch for its setting. The
 * request type depends on the device type. Save and read results arrive in the Bluetooth
 * callbacks, which either re-read the stored format or leave the screen.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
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
import cn.selnorex.presenter.util.LogUtil

/**
 * 高级设置-时间格式
 * 注意：针对L28T要发送获取时间单位的协议
 */
class SettingAdvancedTimeFormatUI(context: Context) : BaseUI(context) {
    private var rv_setting: RecyclerView? = null;
    private var adapter: SettingTypeRecyclerAdapter ?= null;
    private var showItems: MutableList<ShowItem> = ArrayList();
    /**
     * A value of 0 marks the 12-hour row with 0 and the 24-hour row with 1, and any positive value
     * reverses those marks.
     */
    private var is12h:Int = 0;

    companion object {
        private var TAG: String = SettingAdvancedTimeFormatUI::class.java.simpleName;
    }

    override fun init() {
        initShowItemList();
        initView();
    }

    private fun initShowItemList() {
        showItems = ToolUtil.initList(showItems);
        // The 12-hour row takes is12h as its value, so with is12h 1 this row gets 1 and the next
        // row gets 0.
        showItems?.add(ShowItem("12 "+context.getString(R.string.s_h), is12h));
        showItems?.add(ShowItem("24 "+context.getString(R.string.s_h),
                if(is12h > 0) {
                    0;
                } else {
                    1;
                }));
    }

    private fun initView(){
        val view = View.inflate(context,R.layout.ui_setting_custom,null);
        setMiddle(view as ViewGroup);
        rv_setting = ViewUtil.returnRecyclerView(context,middle!!);
        adapter = SettingTypeRecyclerAdapter();
        rv_setting?.adapter = adapter;
        adapter?.setOnItemClickListener(object :OnMemberItemClickListener{
            override fun onItemClick(v: View, position: Int) {
                // Stores the tapped row position directly in is12h and rebuilds both rows from it.
                this@SettingAdvancedTimeFormatUI.is12h = position;
                updateView();
            }

            override fun onToggleClick(v: View, position: Int) {
            }

        })
    }

    private fun updateView(){
        // The rows are rebuilt from is12h on every refresh, so their marks always follow the
        // current field value.
        initShowItemList();
        if(adapter != null) {
            adapter?.addDatas(showItems);
        }
    }

    override fun initData() {
        initDataFromSp();
        // Renders the stored format before the watch query, so the list is filled while the
        // loading dialog is up.
        updateView();
        initDataFromWatch();
    }

    private fun initDataFromSp() {
        is12h = ToolUtil.returnIs12h(pvSpCall);
        LogUtil.i(TAG,"pvSpCall.getTimeFormat(): "+pvSpCall.getTimeFormat()+",is12h: $is12h");
    }

    private fun initDataFromWatch() {
        if(!DeviceConfig.isSupportProtocolSet() && ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)){
            showLoadingDialog(context,true);
            // L28T devices are asked for the time-unit format; every other device type is asked
            // for the time surface setting.
            when(DiffUIFromDeviceTypeUtil.returnDeviceType()){
                "L28T"-> {
                    //获取单位
                    pvBluetoothCall.getTimeUnitFormat(pvBluetoothCallback);
                }else->{
                pvBluetoothCall.getTimeSurfaceSetting(pvBluetoothCallback);
                }
            }
        }
    }

    /*返回设置页面*/
    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java);
    }

    /*保存设置*/
    override fun goSave() {
        if(ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)){
            //统一设置
            DiffNotUIFromDeviceTypeUtil.updateTimeSurfaceSettingOrder(is12h,pvSpCall,pvBluetoothCall,pvBluetoothCallback!!);
            // The loading dialog opens after the command is sent, and the success or failure
            // callback closes it.
            showLoadingDialog(context,true);
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        when(bluetoothCommandType){
            PVBluetoothCallback.BluetoothCommandType.SET_TIME_SURFACE_SETTING,
            PVBluetoothCallback.BluetoothCommandType.SET_TIME_FORMAT_UNIT_DATE_FORMAT_BATTERY_SHOW,
            PVBluetoothCallback.BluetoothCommandType.SET_DATE_TIME->{
                LogUtil.i(TAG,"设置时间格式成功");
                closeDialog();
                DialogUtil.closeDialog();
                ViewUtil.showToastSuccess(context);
                goBack();
            }
            PVBluetoothCallback.BluetoothCommandType.GET_TIME_SURFACE_SETTING,
            PVBluetoothCallback.BluetoothCommandType.GET_TIME_UNIT_FORMAT->{
                // Re-reads the stored format and redraws the list instead of taking a value from
                // the callback.
                initDataFromSp();
                updateView();
                closeDialog();
                DialogUtil.closeDialog();
            }
            else -> {}
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        closeDialog();
        DialogUtil.closeDialog();
        // A failed read or SET_DATE_TIME only closes the dialogs.
        when(bluetoothCommandType){
            PVBluetoothCallback.BluetoothCommandType.SET_TIME_SURFACE_SETTING,
            PVBluetoothCallback.BluetoothCommandType.SET_TIME_FORMAT_UNIT_DATE_FORMAT_BATTERY_SHOW->{
                LogUtil.i(TAG,"设置时间格式失败");
                DialogUtil.closeDialog();
                // After a failed save, the stored format is reloaded so the list drops the unsaved
                // choice.
                initDataFromSp();
                updateView();
            }
            else -> {}
        }
    }


    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_TIME_FORMAT;
    }
}
