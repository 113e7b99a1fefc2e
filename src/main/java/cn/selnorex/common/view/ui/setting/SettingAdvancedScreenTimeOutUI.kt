/*
 * Lets the user pick how long the watch screen stays on from a fixed set of values and writes the
 * choice to the watch. mSelectIndex indexes mTimeOutArray and is seeded from the stored
 * pvSpCall.brightScreenTime. When the protocol set is unsupported, it is refreshed from the watch.
 * Row contents come from DiffUIFromDeviceTypeUtil, which marks the selected index. Bluetooth
 * callbacks close the loading dialogs, reload the stored value when needed, and redraw the list.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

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
import cn.selnorex.presenter.util.LogUtil

class SettingAdvancedScreenTimeOutUI(context: Context) : BaseUI(context) {
    companion object {
        private var TAG = "SettingAdvancedScreenTimeOutUI"
    }

    private var rv_setting:RecyclerView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null

    private var showItems:MutableList<ShowItem> = mutableListOf()

    override fun init() {
        initView()
    }
    private fun initView() {
        middle = View.inflate(context,R.layout.ui_setting_custom,null) as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context,middle!!)
        adapter = SettingTypeRecyclerAdapter()
        rv_setting?.adapter = adapter
        //设置item加点击监听
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onToggleClick(v: View, position: Int) {
            }

            override fun onItemClick(v: View, position: Int) {
                // The tapped row index becomes the selection directly. goSave range-checks it
                // against mTimeOutArray, because the rows come from another helper.
                mSelectIndex = position
                updateShowItemList()
            }
        })

    }


    private fun updateShowItemList() {
        initShowItemList()
        if(adapter != null){
            if(adapter != null){
                adapter!!.addDatas(showItems)
            }
        }
    }

    private fun initShowItemList() {
        // Replaces the list with whatever the helper returns for the current selection.
        showItems = DiffUIFromDeviceTypeUtil.updateScreenTimeOutList(context, showItems, mSelectIndex)
    }

    /**
     * Allowed timeout values. The position in this array is what the list and mSelectIndex use.
     */
    private val mTimeOutArray = intArrayOf(5, 10, 15, 30 , 60, 300)
    /**
     * Defaults to index 2 (value 15) until a stored value matches.
     */
    private var mSelectIndex = 2

    override fun initData() {
        initDataFromSp()
        // Shows the stored choice before any watch reply arrives.
        updateShowItemList()
        initDataFromWatch()
    }

    private fun initDataFromSp() {
        val sp = pvSpCall.brightScreenTime
        val length = mTimeOutArray.size
        // Linear search for the stored value. For example, 30 gives index 3. If there is no match,
        // the index keeps its previous value.
        for (i in 0..length - 1) {
            if (sp == mTimeOutArray[i]) {
                mSelectIndex = i
                break
            }
        }
    }

    private fun initDataFromWatch() {
        // Reads from the watch only when the protocol set is unsupported and the watch is
        // connected. The loading dialog stays until a GET callback arrives.
        if (!DeviceConfig.isSupportProtocolSet()
                && ToolUtil.checkWatchBluetoothConn(context,pvBluetoothCall)) {
            showLoadingDialog(context,true)
            pvBluetoothCall.getBrightScreenTimeEx(pvBluetoothCallback)
        }

    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java)
    }

    override fun goSave() {
        if (!ToolUtil.checkWatchBluetoothConn(context,pvBluetoothCall)) {
            return
        }else if(mSelectIndex < 0 || mSelectIndex >= mTimeOutArray.size){
            return
        }
        showLoadingDialog(context,true)
        LogUtil.i(TAG,"set time:${mTimeOutArray[mSelectIndex]}")
        // Sends the value, not the index. For example, index 4 sends 60.
        pvBluetoothCall.setBrightScreenTimeEx(pvBluetoothCallback,mTimeOutArray[mSelectIndex])
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_BRIGHT_SCREEN_TIME) {
            LogUtil.i(TAG,"get_bright_screen_time success,time:${pvSpCall.brightScreenTime}")
            // Re-reads the stored value so the list matches what the watch reported.
            initDataFromSp()
            updateShowItemList()
            closeDialog()
            DialogUtil.closeDialog()
        }else if(bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_BRIGHT_SCREEN_TIME){
            LogUtil.i(TAG,"set_bright_screen_time success")
            closeDialog()
            DialogUtil.closeDialog()
            ViewUtil.showToastSuccess(context)
            goBack()
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_BRIGHT_SCREEN_TIME){
            LogUtil.i(TAG,"set_bright_screen_time failed")
            ViewUtil.showToastFailed(context)
            // Drops the unsaved selection and returns the list to the stored value.
            initDataFromSp()
            updateShowItemList()
            closeDialog()
            DialogUtil.closeDialog()
        }else if(bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_BRIGHT_SCREEN_TIME){
            LogUtil.i(TAG,"get_bright_screen_time failed")
            closeDialog()
        }
    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_SCREEN_TIME_OUT
    }
}
