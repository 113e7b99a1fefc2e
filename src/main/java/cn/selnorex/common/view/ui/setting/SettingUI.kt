/*
 * Settings screen with two tabs that share one adapter. isDeviceType picks the tab. refreshList
 * rebuilds both row lists from ViewUIConfigUtil and the bind state, then gives the adapter the
 * current one. It runs when the screen is shown, on a tab switch and after the auto-sync toggle.
 * Taps go to onDeviceItemClick, which works by position, or to onSystemItemClick, which works by
 * the row's type.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.ResetPasswordUI
import cn.selnorex.common.view.ui.activity.AboutUsActivity
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter

/**
 * The settings hub with two tabs. Device: sync, bind or unbind, units (SOS without a watch),
 * phone book, second time zone, hand calibration, notifications, watch faces and the advanced
 * settings. System: change password, info, about and help pages, feedback and log out.
 */
class SettingUI(context: Context) : BaseUI(context) {

    private var rv_setting: RecyclerView? = null
    private var btn_setting_system: TextView? = null
    private var btn_system_device: TextView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null
    private val deviceList = mutableListOf<ShowItem>()
    private val systemList = mutableListOf<ShowItem>()
    /**
     * True shows the device rows and false the system rows; the row taps and the toggle read it to
     * pick their handling.
     */
    private var isDeviceType = true

    override fun getID(): String = ID.SETTING

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting, null) as ViewGroup
        btn_setting_system = middle?.findViewById(R.id.btn_setting_system)
        btn_system_device = middle?.findViewById(R.id.btn_system_device)
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        adapter = SettingTypeRecyclerAdapter()
        rv_setting?.adapter = adapter
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                if (isDeviceType) onDeviceItemClick(position) else onSystemItemClick(position)
            }

            override fun onToggleClick(v: View, position: Int) {
                // Only the auto-sync row (device list, first row) has a toggle.
                if (isDeviceType && position == 0) {
                    pvSpCall.autoSyncSwitch = !pvSpCall.autoSyncSwitch
                    ToolUtil.setConnectNetBackgroundTask(pvSpCall.autoSyncSwitch)
                    refreshList()
                }
            }
        })
        setOnClickListener(btn_setting_system, btn_system_device)
    }

    override fun initData() {
        refreshList()
    }

    private fun refreshList() {
        // The bind state decides how the device list is filled. It is read again on every refresh,
        // so binding or unbinding shows on the next call.
        val isShowAll = ToolUtil.checkWatchBindState()
        ViewUIConfigUtil.updateSettingDeviceList(deviceList,
                ViewUIConfigUtil.updateSyncShowItem(isShowAll, pvSpCall.autoSyncSwitch), isShowAll)
        ViewUIConfigUtil.updateSettingSystemList(systemList)
        ViewUtil.setSettingSwitchButtonToggleBackground(context, btn_setting_system, btn_system_device, isDeviceType)
        adapter?.addDatas(if (isDeviceType) deviceList else systemList)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The btn_setting_system id selects the device tab and btn_system_device the system
            // tab. Any other view returns before refreshing.
            R.id.btn_setting_system -> isDeviceType = true
            R.id.btn_system_device -> isDeviceType = false
            else -> return
        }
        refreshList()
    }

    /** Positions follow ViewUIConfigUtil.updateSettingDeviceList, which always adds 13 rows. */
    private fun onDeviceItemClick(position: Int) {
        // Read on every tap, so rows 0 to 2 act on the bind state at that moment.
        val isBind = ToolUtil.checkWatchBindState()
        when (position) {
            // Row 0 starts binding only when no watch is bound. When a watch is bound, a tap here
            // does nothing, and the row's toggle is handled in onToggleClick.
            0 -> if (!isBind) DiffUIFromCustomTypeUtil.goNextStartBindUI()
            // With a watch bound, row 1 unbinds once the dialog is confirmed; with no watch bound,
            // it starts binding.
            1 -> if (isBind) {
                ViewUtil.showUnbindDialog(context as Activity, pvSpCall.deviceName ?: "", object : DialogUtil.DialogOkCallBack {
                    override fun onClickOK() {
                        AppUtil.proUnpair(context, pvSpCall)
                    }
                })
            } else {
                DiffUIFromCustomTypeUtil.goNextStartBindUI()
            }
            // Row 2 opens the unit settings when a watch is bound and SOS setup when none is.
            2 -> UIManager.changeUI(if (isBind) SettingUnitTypeUI::class.java else SettingSosUI::class.java)
            3 -> UIManager.changeUI(SettingPhoneBookUI::class.java)
            5 -> UIManager.changeUI(SettingSecondTimeZoneUI::class.java)
            6 -> UIManager.changeUI(SettingAdvancedAutomaticTimeUI::class.java)
            7 -> UIManager.changeUI(SettingNotificationUI::class.java)
            // Rows 4, 8, 9 and 12 have no case here and do nothing. Row 10 opens the L38 band
            // faces only when uiWatchFaceType is exactly "L38".
            10 -> UIManager.changeUI(if (DeviceConfig.uiWatchFaceType == "L38") SettingBandFaceL38UI::class.java
                    else SettingWatchFacesUI::class.java)
            11 -> UIManager.changeUI(SettingAdvancedSettingUI::class.java)
        }
    }

    /** Rows are told apart by the type ViewUIConfigUtil.updateSettingSystemList gives them. */
    private fun onSystemItemClick(position: Int) {
        // A position outside the list is ignored.
        val item = systemList.getOrNull(position) ?: return
        when (item.type) {
            0 -> UIManager.changeUI(ResetPasswordUI::class.java)
            1 -> UIManager.changeUI(SettingInfoUI::class.java)
            // Types 2 and 3 both open AboutUsActivity and are told apart only by the text of the
            // row's own descId.
            2, 3 -> AboutUsActivity.Constants.starActivity(context, PublicConstant.titanAboutUs, context.getString(item.descId))
            4 -> DiffUIFromCustomTypeUtil.updateChangeFeedBackUI(context, pvSpCall)
            5 -> ViewUtil.Logout(context as Activity)
        }
    }

    override fun goBack() {
        // Back hands off to ViewUtil.showExitApp instead of opening another screen.
        ViewUtil.showExitApp(context as Activity)
    }
}
