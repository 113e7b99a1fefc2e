/*
 * Shows a two-row list for choosing the calories type and writes the choice to the watch over
 * Bluetooth. The choice is held as the Boolean currentCaloriesType, with pos set from it; both are
 * loaded from stored preferences and changed when a row is clicked. updateShowItemList rebuilds
 * the rows from that Boolean and hands them to the adapter, so it must run after every change to
 * the Boolean. initData draws the stored value first and may then ask the watch for its type. The
 * watch's reply is handled by reloading from storage, and goSave sends the current Boolean,
 * returning to advanced settings on success.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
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
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.util.LogUtil

/**
 * 卡路里类型UI
 */

class SettingAdvancedCaloriesTypeUI(context: Context) : BaseUI(context) {
    private val TAG = "SettingAdvancedCaloriesTypeUI"

    /**
     * True marks the first row (active calories) as selected and false marks the second; it is
     * also the value sent in goSave.
     */
    private var currentCaloriesType: Boolean = false
    private var adapter : SettingTypeRecyclerAdapter ?= null
    private var pos :Int = 0
    private var showItems :MutableList<ShowItem> = ArrayList()


    private fun initShowItemList() {
        showItems = ToolUtil.initList(showItems)
        // The second ShowItem argument marks the selected row. For example, true gives the first
        // row 1 and the second 0, and false gives the reverse. Only the first row has its
        // visibility taken from DeviceConfig.getUiActiveCaloriesType().
        showItems.add(ShowItem(context.getString(R.string.s_active_calories), if (currentCaloriesType) 1 else 0).apply {
            showView = DeviceConfig.getUiActiveCaloriesType()
        })
        showItems.add(ShowItem(context.getString(R.string.s_active_resting_calories), if (!currentCaloriesType) 1 else 0))
    }
    override fun init() {
        initView()

    }

    /**
     * Stored value first, then draw, then the watch query, so the list has content before any
     * Bluetooth reply arrives.
     */
    override fun initData() {
        initDataFromSp()
        updateShowItemList()
        initDataFromWatch()
    }
    private fun initDataFromSp() {
        currentCaloriesType = pvSpCall.caloriesType
        // pos is 1 when the stored type is true and 0 when it is false; row clicks are compared
        // against it.
        pos = if(currentCaloriesType) 1 else 0
        LogUtil.i(TAG, "63--6f 60: currentCaloriesType: $currentCaloriesType")
    }
    private fun initDataFromWatch() {
        // The watch is queried only when DeviceConfig.isSupportProtocolSet() is false and the
        // connection check passes; otherwise the stored value alone is shown.
        if (!DeviceConfig.isSupportProtocolSet() &&  ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            showLoadingDialog(context, true)
            pvBluetoothCall.getCaloriesType(pvBluetoothCallback)
        }
    }
    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)
    }

    /**
     * Sends the Boolean, not pos. Nothing is sent, and no dialog is shown, if the connection check
     * fails.
     */
    override fun goSave() {
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            showLoadingDialog(context, true)
            pvBluetoothCall.setCaloriesType(pvBluetoothCallback, currentCaloriesType)
            LogUtil.i(TAG, "63--6f 60: currentCaloriesType: $currentCaloriesType")
        }
    }

    /**
     * Both dialog kinds are closed first for every command type, so none is left open whatever the
     * result.
     */
    override fun onBluetoothResult(bluetoothCommandType: BluetoothCommandType, isSuccess: Boolean) {
        closeDialog()
        DialogUtil.closeDialog()
        when(bluetoothCommandType){
            BluetoothCommandType.GET_CALORIES_TYPE->{
                LogUtil.i(TAG, "获取卡路里类型, isSuccess: $isSuccess")
                // The list is redrawn from the stored preference rather than from this callback,
                // which carries only a success flag.
                initDataFromSp()
                updateShowItemList()
                closeDialog()
                DialogUtil.closeDialog()

            }
            BluetoothCommandType.SET_CALORIES_TYPE->{
                ViewUtil.showToastResult(context, isSuccess)
                LogUtil.i(TAG, "设置卡路里类型 isSuccess: $isSuccess")
                // Only a successful set leaves the screen; this goBack goes straight to
                // SettingAdvancedSettingUI without calling super.
                if(isSuccess){
                    goBack()
                }else{
                    // A failed set re-reads the stored selection and redraws, so the list again shows
                    // the previous type.
                    initDataFromSp()
                    // Reloading also resets pos from the stored value, so later clicks are
                    // compared against the restored state.
                    updateShowItemList()
                    closeDialog()
                    DialogUtil.closeDialog()
                }
            }

            else -> {}
        }
    }


    /**
     * After the base handling, a Bluetooth failure only closes dialogs; the selection and list
     * stay as they are.
     */
    override fun onBluetoothFail(bluetoothCommandType: BluetoothCommandType) {
        super.onBluetoothFail(bluetoothCommandType)
        closeDialog()
        DialogUtil.closeDialog()
    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_CALORIES_TYPE
    }

  /**
   * Rebuilds the whole two-row list and passes it to addDatas. Before initView creates the
   * adapter, this only rebuilds showItems.
   */
  private fun updateShowItemList() {
      initShowItemList()
      adapter?.addDatas(showItems)
  }
    private fun initView() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        middle?.let {
            val recyclerView = ViewUtil.returnRecyclerView(context, it)
            adapter = SettingTypeRecyclerAdapter()
            recyclerView.adapter = adapter
        }

        adapter?.let {
            it.setOnItemClickListener(object : OnMemberItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    // A click whose position differs from pos flips the Boolean, since there are
                    // only two types, and updates pos. Redrawing then moves the selection mark.
                    if (pos != position){
                        pos = position
                        currentCaloriesType = !currentCaloriesType
                        updateShowItemList()
                    }
                }
                // Toggle clicks do nothing on this screen.
                override fun onToggleClick(v: View, position: Int) {
                }
            })
        }
    }
}
