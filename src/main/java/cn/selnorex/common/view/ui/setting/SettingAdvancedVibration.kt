/*
 * Shows a four-row vibration strength picker and keeps the chosen row index in type, which is
 * converted to and from a device strength level. init builds the rows and the RecyclerView.
 * initData first loads the stored level so the list shows something at once. Then, on devices
 * without protocol-set support and with a live watch connection, it asks the watch for its level.
 * goSave sends the level for the current type, and the Bluetooth callbacks either redraw after a
 * get or close the screen after a successful set.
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

/**
 * 震动ui
 */
class SettingAdvancedVibration(context: Context) : BaseUI(context) {
    /**
     * 选择的震动类型
     */
    private var type: Int = 0
    private val TAG = SettingAdvancedVibration::class.java.simpleName
    private var showItems: MutableList<ShowItem>? = ArrayList()

    private var rv_setting: RecyclerView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null

    /**
     * Rows are built before the view exists, so the adapter is still null here; the rows reach it
     * later through updateShowItemList in initData.
     */
    override fun init() {
        initShowItemList()
        initView()
    }

    override fun initData() {
        //需要先从sp中读取，再从手表中读取
        initDataFromSp()
        // The stored level is drawn immediately; a later watch reply can refresh it again through
        // onBluetoothSuccess.
        updateShowItemList()
        initDataFromWatch()
    }

    private fun initDataFromWatch() {
        if (!DeviceConfig.isSupportProtocolSet()) {
            if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                pvBluetoothCall.getShockStrength(pvBluetoothCallback)
            }
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java)
    }

    override fun goSave() {
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            // Sends the level for the selected row: type 1 (standard) sends 75, and type 3 (off)
            // sends 0.
            pvBluetoothCall.setShockStrength(pvBluetoothCallback, returnLevel(type))
            DialogUtil.showLoadingDialog(context, true)
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.SET_SHOCK_STRENGTH) {
            ViewUtil.showToastSuccess(context)
            LogUtil.i(TAG, "设置Advanced类型成功 type: $type")
            goBack()
        } else if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.GET_SHOCK_STRENGTH) {
            // No value is read from the reply in this method; type is rebuilt from the stored
            // level before the rows are redrawn.
            initDataFromSp()
            LogUtil.i(TAG, "获取Advanced类型成功 type: $type")
            updateShowItemList()
        }
    }

    private fun initDataFromSp() {
        val shockStrength = pvSpCall.getShockStrength()
        type = returnType(shockStrength)
        LogUtil.i(TAG, "63--6f 60: Advanced: " + shockStrength)
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.SET_SHOCK_STRENGTH) {
            LogUtil.i(TAG, "设置Advanced类型失败")
            ViewUtil.showToastFailed(context)
            // type is not reverted, so the list keeps showing the row the user picked. GET
            // failures fall through and leave the stored value in place.
            updateShowItemList()
        }
    }

    override fun getID() = ID.SETTING_ADVANCED_SETTING_VIBRATION

    /**
     * Rows sit at positions 0 to 3 as weak, standard, strong and off, the same indices returnLevel
     * and returnType use, so a click position can be stored directly as type.
     */
    private fun initShowItemList() {
        showItems = ToolUtil.initList(showItems)
        showItems?.add(ShowItem(context.getString(R.string.s_weak), ToolUtil.returnToggleType(type, 0)))
        showItems?.add(ShowItem(context.getString(R.string.s_standard), ToolUtil.returnToggleType(type, 1)))
        showItems?.add(ShowItem(context.getString(R.string.s_strong), ToolUtil.returnToggleType(type, 2)))
        showItems?.add(ShowItem(context.getString(R.string.s_off), ToolUtil.returnToggleType(type, 3)))
    }

    private fun initView() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        adapter = SettingTypeRecyclerAdapter()

        rv_setting?.adapter = adapter

        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onToggleClick(v: View, position: Int) {
            }

            override fun onItemClick(v: View, position: Int) {
                // The tapped position only becomes the pending type; nothing is sent to the watch
                // until goSave.
                type = position
                updateShowItemList()
            }
        })
    }

    private fun updateShowItemList() {
        // The rows are rebuilt on every call so each row's toggle state follows the current type.
        initShowItemList()
        adapter?.let {
            adapter!!.addDatas(showItems)
        }
    }

    /**
     * 根据传入的类型值获取对应的震动等级
     *
     * @param typeChoose int
     * @return int
     */
    private fun returnLevel(typeChoose: Int): Int {
        // Any type outside 0–2, including 3 (off), yields level 0.
        var returnLevel = 0
        when (typeChoose) {
            0 -> returnLevel = 50
            1 -> returnLevel = 75
            2 -> returnLevel = 100
        }
        return returnLevel
    }

    /**
     * 根据传入的等级值获取对应的震动类型
     *
     * @param level int
     * @return int
     */
    private fun returnType(level: Int): Int {
        // Unknown levels, including 0 from an off setting, map to 3 (off). Both 50 and 55 count as
        // weak, so a stored 55 shows as weak and is saved back as 50.
        var returnType = 3
        when (level) {
            55, 50 -> returnType = 0
            75 -> returnType = 1
            100 -> returnType = 2
        }
        return returnType
    }
}
