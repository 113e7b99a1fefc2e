/*
 * Lists the advanced watch settings the bound model supports, each row opening its own screen.
 * initData builds the adapter rows and `rowScreens` together through one local helper. Because of
 * that, a row's position is also the index of its target screen. Row taps and toggle taps both
 * look up that index and switch screens through UIManager. Back always returns to SettingUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter

/**
 * The advanced watch settings: one row per setting the bound model has, each opening its screen.
 */
class SettingAdvancedSettingUI(context: Context) : BaseUI(context) {

    private var rv_setting: RecyclerView? = null
    /**
     * The adapter is created in init and receives its rows in initData, so init must run first.
     */
    private var adapter: SettingTypeRecyclerAdapter? = null
    /** The screen of each row, in the order of the rows. */
    private val rowScreens = mutableListOf<Class<out BaseUI>>()

    override fun getID(): String = ID.SETTING_ADVANCED_SETTING

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        adapter = SettingTypeRecyclerAdapter()
        rv_setting?.adapter = adapter
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // A position with no matching screen is ignored, so a stale or unmatched tap opens
                // nothing.
                rowScreens.getOrNull(position)?.let { UIManager.changeUI(it) }
            }

            override fun onToggleClick(v: View, position: Int) {
                // Toggle taps are treated exactly like row taps and open the setting's screen.
                onItemClick(v, position)
            }
        })
    }

    override fun initData() {
        val items = mutableListOf<ShowItem>()
        // The screens are cleared so a repeated initData does not append a second set after the
        // first.
        rowScreens.clear()
        // Adds the row and its screen together, or neither when `show` is false, so both lists
        // keep the same indexes.
        fun add(item: ShowItem, screen: Class<out BaseUI>, show: Boolean = true) {
            if (show) {
                items.add(item)
                rowScreens.add(screen)
            }
        }
        // The uiHandyTime flag decides the model-specific rows. When true, power-off and night
        // mode can show; when false, screen timeout and brightness show instead.
        val hybrid = DeviceConfig.uiHandyTime
        add(ViewUIConfigUtil.updateSettingAdvanceTimeFormat(-1), SettingAdvancedTimeFormatUI::class.java)
        add(ViewUIConfigUtil.updateSettingAdvanceInactivityAlert(-1), SettingAdvancedInactivityAlertUI::class.java)
        add(ViewUIConfigUtil.updateSettingAdvancePresetSleep(-1), SettingAdvancedPresetSleepUI::class.java)
        add(ViewUIConfigUtil.updateSettingAdvanceCaloriesType(-1), SettingAdvancedCaloriesTypeUI::class.java,
                DeviceConfig.getUiActiveCaloriesType())
        add(ViewUIConfigUtil.updateSettingAdvanceWeather(-1), SettingAdvancedWeatherUI::class.java)
        add(ViewUIConfigUtil.updateSettingAdvanceVibration(-1), SettingAdvancedVibration::class.java)
        add(ViewUIConfigUtil.updateSettingAdvanceSnooze(-1), SettingAdvancedSnoozeUI::class.java)
        add(ViewUIConfigUtil.updateSettingAdvancePower(-1), SettingAdvancedPowerOffModeUI::class.java, hybrid)
        add(ViewUIConfigUtil.updateSettingAdvanceNightMode(-1), SettingAdvancedNightModeUI::class.java,
                hybrid && DeviceConfig.isSupportProtocolSet)
        add(ViewUIConfigUtil.updateSettingAdvanceCalibration(-1), SettingAdvancedAutomaticTimeUI::class.java,
                DeviceConfig.uiAutomaticTime > 0)
        add(ViewUIConfigUtil.updateSettingAdvanceTimeOut(-1), SettingAdvancedScreenTimeOutUI::class.java, !hybrid)
        add(ViewUIConfigUtil.updateSettingAdvanceScreenBrightness(-1), SettingAdvancedScreenBrightnessUI::class.java, !hybrid)
        add(ViewUIConfigUtil.updateSettingAdvanceSos(-1), SettingSosUI::class.java)
        // The rows go to the adapter in the same order as `rowScreens`, which the click handler
        // relies on.
        adapter?.addDatas(items)
    }

    override fun goBack() {
        // Back always goes to the main settings screen.
        UIManager.changeUI(SettingUI::class.java)
    }
}
