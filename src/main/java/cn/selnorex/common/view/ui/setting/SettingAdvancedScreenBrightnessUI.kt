/*
 * Lets the user pick a watch screen brightness level from a list and send it to the watch over
 * Bluetooth. The current level is read from pvSpCall into screenBrightness, and a copy is kept in
 * lastScreenBrightness. Taps change only screenBrightness and redraw the list. goSave sends the
 * level only when the watch is connected and the value differs from the copy. A GET reply re-reads
 * the stored value, and a SET success closes the screen.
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

class SettingAdvancedScreenBrightnessUI(context:Context) : BaseUI(context) {
    private val TAG = "SettingAdvancedScreenBrightnessUI"
    /**
     * Rows rebuilt by initShowItemList, where the row index equals the brightness level.
     */
    private var showItems:MutableList<ShowItem>? = null
    private var adapter: SettingTypeRecyclerAdapter? = null
    /**
     * Level currently chosen on screen. It is the value goSave sends.
     */
    private var screenBrightness:Int = 0
    /**
     * Level as last loaded by updateView, used by goSave to detect an unchanged selection.
     */
    private var lastScreenBrightness:Int = 0

    init {
        showItems = mutableListOf()
    }

    override fun init() {
        // Builds rows before the adapter exists, so nothing is pushed to a view here.
        initShowItemList()
        initView()
    }

    override fun initData() {
        // Shows the stored level first, then asks the watch for its level if it is connected.
        updateView()
        initDataFromWatch()
    }

    private fun initDataFromWatch() {
        if(ToolUtil.checkWatchBluetoothConn(context,pvBluetoothCall)){
            pvBluetoothCall.getScreenBrightness(pvBluetoothCallback)
        }
    }

    private fun updateView() {
        // Overwrites any unsaved tap selection, and resets the unchanged baseline to the same
        // value.
        screenBrightness = pvSpCall.screenBrightness
        lastScreenBrightness = screenBrightness
        updateShowItemList()
    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java,false)
    }

    override fun goSave() {
        if(!ToolUtil.checkWatchBluetoothConn(context,pvBluetoothCall)
                || lastScreenBrightness == screenBrightness){
            goBack()
        }else{
            DialogUtil.showLoadingDialog(context,true)
            pvBluetoothCall.setScreenBrightness(pvBluetoothCallback,this.screenBrightness)
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if(bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_SCREEN_BRIGHTNESS){
            ViewUtil.showToastSuccess(context)
            goBack()
        }else if(bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_SCREEN_BRIGHTNESS){
            // Reloads from pvSpCall so the list and the baseline reflect the value read back.
            updateView()
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if(bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_SCREEN_BRIGHTNESS){
            ViewUtil.showToastFailed(context)
            // Keeps the user's unsaved choice on screen after the failed write.
            updateShowItemList()
        }
    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_SCREEN_BRIGHTNESS
    }

    private fun initShowItemList(){
        // Rows are appended after this call, so the list must start empty each rebuild to avoid
        // duplicated rows.
        showItems = ToolUtil.initList(showItems)
        // The "L28T" device type offers five levels (0–4) and others offer three (0–2). The second
        // ShowItem argument is 0 for the selected row and 1 otherwise.
        if("L28T" == DeviceConfig.getDeviceType()){
            showItems?.add(ShowItem(context.getString(R.string.s_darkest),
                    if(screenBrightness == 0) 0 else 1))
            showItems?.add(ShowItem(context.getString(R.string.s_dark),
                    if(screenBrightness == 1) 0 else 1))
            showItems?.add(ShowItem(context.getString(R.string.s_medium),
                    if(screenBrightness == 2) 0 else 1))
            showItems?.add(ShowItem(context.getString(R.string.s_bright),
                    if(screenBrightness == 3) 0 else 1))
            showItems?.add(ShowItem(context.getString(R.string.s_brightest),
                    if(screenBrightness == 4) 0 else 1))
        }else {
            showItems?.add(ShowItem(context.getString(R.string.s_weakest),
                    if(screenBrightness == 0) 0 else 1))
            showItems?.add(ShowItem(context.getString(R.string.s_medium),
                    if(screenBrightness == 1) 0 else 1))
            showItems?.add(ShowItem(context.getString(R.string.s_maximum),
                    if(screenBrightness == 2) 0 else 1))
        }
    }

    private fun initView() {
        middle = View.inflate(context,R.layout.ui_setting_custom,null) as ViewGroup
        val rv_setting :RecyclerView = ViewUtil.returnRecyclerView(context,middle!!)
        adapter = SettingTypeRecyclerAdapter()
        rv_setting.adapter = adapter
        //设置item加点击监听
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onToggleClick(v: View, position: Int) {
            }

            override fun onItemClick(v: View, position: Int) {
                // The tapped position is taken directly as the level. For example, on "L28T"
                // tapping the third row sets 2, marking "medium" as selected.
                screenBrightness = position
                updateShowItemList()
            }
        })
    }

    private fun updateShowItemList() {
        initShowItemList()
        // Rows built before initView cannot be shown yet, so updates are pushed only once the
        // adapter exists.
        if(adapter != null){
            if(adapter != null){
                adapter!!.addDatas(showItems)
            }
        }
    }
}
