/*
 * Shows a settings screen where the user picks a snooze length of 1 to 20 minutes and sends it to
 * the connected watch. On data load it builds the wheel choices, shows the stored value, and, when
 * the watch is connected and protocol sets are unsupported, asks the watch for its current value.
 * The selection lives in curMin, which refreshView fills from stored preferences and the wheel
 * dialog changes only on confirm. Bluetooth results come back through onBluetoothSuccess and
 * onBluetoothFail, which close the loading dialogs and either refresh the view or leave the
 * screen.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.dialog.WheelCustomDialog
import cn.selnorex.common.view.ui.widget.WheelLinearLayout
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

/**
 * 高级设置-贪睡
 */
class SettingAdvancedSnoozeUI(context: Context) : BaseUI(context) {
    /**
     * Label that shows curMin; update writes to it and stays a no-op while it is null.
     */
    private var tv_item_value: TextView? = null;
    /**
     * Wheel entries "1" to "20"; the entry at index i shows minute i+1, which showHeartFrequency
     * relies on when it passes curMin - 1 as the start index.
     */
    private var minList: MutableList<String>? = null;
    private var curMin = 1;

    companion object {
        private var TAG: String = SettingAdvancedSnoozeUI::class.java.simpleName;
    }

    override fun init() {
        val view = View.inflate(context,R.layout.ui_setting_advanced_setting_snooze,null);
        setMiddle(view as ViewGroup);
        tv_item_value= middle?.findViewById(R.id.tv_item_value_c) as TextView?;
        // Throws if the value label was not found, since it is force-unwrapped here.
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context,middle?.findViewById(R.id.tv_show_text) as TextView,tv_item_value!!, middle?.findViewById(R.id.tv_item_value_min) as TextView);
        setOnClickListener(middle?.findViewById(R.id.ll_parent));
    }

    override fun onClick(v: View) {
        // Opens the minute wheel whenever the row registered in init is tapped.
        showHeartFrequency();
    }

    override fun initData() {
        // Local values go first so the screen shows something before the watch answers.
        getDataFromSp();
        getDataFromWatch();
    }

    /*返回设置页面*/
    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java);
    }

    /*保存设置*/
    override fun goSave() {
        if(ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)){
            showLoadingDialog(context,true);
            // curMin is sent as it stands, so a wheel pick that was never confirmed with OK is not
            // sent.
            pvBluetoothCall.setSnoozeTime(pvBluetoothCallback,curMin);
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        when(bluetoothCommandType){
            PVBluetoothCallback.BluetoothCommandType.SET_SNOOZE->{
                ViewUtil.showToastSuccess(context);
                closeDialog();
                DialogUtil.closeDialog();
                goBack();
            }
            PVBluetoothCallback.BluetoothCommandType.GET_SNOOZE->{
                // Re-reads the stored snooze time instead of using any value from the callback.
                refreshView();
                closeDialog();
                DialogUtil.closeDialog();
            }
            else -> {}
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        closeDialog();
        DialogUtil.closeDialog();
        // Only a failed save shows a failure toast; a failed read just closes the dialogs and
        // keeps the stored value.
        when(bluetoothCommandType){
            PVBluetoothCallback.BluetoothCommandType.SET_SNOOZE->{
                ViewUtil.showToastFailed(context);
            }
            else -> {}
        }
    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_SNOOZE;
    }

    /**
     * 初始化贪睡时长列表
     */
    private fun getDataFromSp() {
        // Builds the list only when it is missing or empty, so repeated initData calls do not add
        // duplicates.
        if(minList == null || (minList != null && minList?.size == 0)) {
            minList = ArrayList();
            // Twenty passes with i from 0 to 19 give the strings "1" to "20".
            for (i in 0..19) {
                minList?.add("" + (i + 1).toString());
            }
        }
        refreshView();
    }

    fun getDataFromWatch() {
        if(!DeviceConfig.isSupportProtocolSet() && ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)){
            showLoadingDialog(context,true);
            pvBluetoothCall.getSnoozeTime(pvBluetoothCallback);
        }
    }

    /**
     * 刷新数据
     */
    private fun refreshView() {
        curMin = pvSpCall.snoozeTime;
        // Clamps into the wheel's range, for example 25 becomes 20 and 0 or a negative value
        // becomes 10, while 7 stays 7.
        if(curMin > 20) {
            curMin = 20;
        } else if(curMin <= 0) {
            curMin = 10;
        }
        update();
    }

    /**
     * 底部选择界面
     */
    private fun showHeartFrequency() {
        LogUtil.i(TAG,"curMin: $curMin");
        // The start index is curMin - 1, so curMin 5 starts the wheel on "5".
        DialogUtil.showWheelCustomDialog(context as Activity,null,0,minList,curMin - 1,null,0,object :WheelCustomDialog.OnWheelDialogStatusClickListener{
            // Holds the scrolled value until OK; cancelling leaves curMin unchanged.
            private var tempCurMin = curMin;

            override fun onOkWheelStatusClick() {
                curMin = tempCurMin;
                update();
            }

            override fun endSelect(v: View, id: Int, text: String) {
                // Only the centre column's selection is kept, and its text is parsed as the minute
                // count.
                when(v.tag as Int){
                    WheelLinearLayout.CENTER_TAG ->{
                        tempCurMin = Integer.parseInt(text);
                    }
                }
            }
        });
    }

    fun update(){
        tv_item_value?.text = curMin.toString();
    }

    override fun onDestroy() {
        super.onDestroy();
    }
}
