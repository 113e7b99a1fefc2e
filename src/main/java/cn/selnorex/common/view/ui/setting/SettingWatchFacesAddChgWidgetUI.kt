/*
 * Shows eight widget toggles in a four-column grid and turns the choice into the widget layout
 * string. initData marks a widget as chosen when its x value in
 * SettingWatchFacesAddChgUI.widgetOrder isn't 255. Taps only flip in-memory flags, and goSave
 * writes the chosen positions into a fresh order before returning to the add screen. Widget i maps
 * to values 2i and 2i+1 and to POSITIONS pair i, so the names, the icons and POSITIONS must stay
 * in the same order.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.R
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.DialWidget
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.DialRecyclerAdapter

/**
 * Picks the widgets shown on the photo face: heart rate, steps, calories, distance, date, weather,
 * battery and active time, each at its own place on the 240 px face. Save keeps the layout for
 * the face being made.
 */
class SettingWatchFacesAddChgWidgetUI(context: Context) : BaseUI(context) {

    /**
     * EMPTY_ORDER is 16 copies of 255 followed by 0,0: 18 values, two for each of the eight
     * widgets, then the two styles.
     */
    companion object {
        /** Where each widget sits (x, y), in the watch's order of widgets. */
        private val POSITIONS = intArrayOf(60, 170, 120, 195, 180, 170, 60, 70, 120, 45, 180, 70, 120, 20, 120, 220)
        /** Every widget hidden, face style 0 and hand style 0. */
        val EMPTY_ORDER = (List(16) { 255 } + listOf(0, 0)).joinToString(",")
    }

    /**
     * Built once in init, in POSITIONS order; isClick holds whether a widget is chosen.
     */
    private val widgets = mutableListOf<DialWidget>()
    private var adapter: DialRecyclerAdapter? = null

    override fun getID(): String = ID.SETTING_WATCH_FACES_ADD_CHG_WIDGET

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        val rv: RecyclerView? = middle?.findViewById(R.id.rv_activity_show)
        rv?.layoutManager = GridLayoutManager(context, 4)
        // names, normal and selected are read by the same index, so they must have the same length
        // and order.
        val names = intArrayOf(R.string.s_heart_rate, R.string.s_step, R.string.s_calories, R.string.s_distance,
                R.string.s_date, R.string.s_weather, R.string.s_battery_level, R.string.s_active_time)
        val normal = intArrayOf(ViewUIConfig.settingWatchFaceWidgetHeartRate, ViewUIConfig.settingWatchFaceWidgetStep,
                ViewUIConfig.settingWatchFaceWidgetCalories, ViewUIConfig.settingWatchFaceWidgetDistance,
                ViewUIConfig.settingWatchFaceWidgetDate, ViewUIConfig.settingWatchFaceWidgetWeather,
                ViewUIConfig.settingWatchFaceWidgetBattery, ViewUIConfig.settingWatchFaceWidgetActiveTime)
        val selected = intArrayOf(ViewUIConfig.settingWatchFaceWidgetHeartRateSelect, ViewUIConfig.settingWatchFaceWidgetStepSelect,
                ViewUIConfig.settingWatchFaceWidgetCaloriesSelect, ViewUIConfig.settingWatchFaceWidgetDistanceSelect,
                ViewUIConfig.settingWatchFaceWidgetDateSelect, ViewUIConfig.settingWatchFaceWidgetWeatherSelect,
                ViewUIConfig.settingWatchFaceWidgetBatterySelect, ViewUIConfig.settingWatchFaceWidgetActiveTimeSelect)
        for (i in names.indices) {
            widgets.add(DialWidget(names[i], selected[i], normal[i], false))
        }
        adapter = DialRecyclerAdapter(widgets)
        adapter?.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // A tap only flips the flag. Nothing reaches widgetOrder until save, so back
                // discards the changes.
                widgets[position].isClick = !widgets[position].isClick
                adapter?.notifyDataSetChanged()
            }
        })
        rv?.adapter = adapter
    }

    override fun initData() {
        val values = SettingWatchFacesAddChgUI.widgetOrder.split(",")
        for (i in widgets.indices) {
            // Only the x of each pair is checked, and 255 means hidden.
            widgets[i].isClick = values[i * 2] != "255"
        }
        adapter?.notifyDataSetChanged()
    }

    override fun goSave() {
        // Starting from EMPTY_ORDER hides every unchosen widget and sets the last two values to
        // 0,0, whatever they were before.
        val values = EMPTY_ORDER.split(",").toMutableList()
        for (i in widgets.indices) {
            if (widgets[i].isClick) {
                // Example: with date (index 4) chosen, values 8 and 9 become 120 and 45, which are
                // POSITIONS[8] and POSITIONS[9].
                values[i * 2] = POSITIONS[i * 2].toString()
                values[i * 2 + 1] = POSITIONS[i * 2 + 1].toString()
            }
        }
        SettingWatchFacesAddChgUI.widgetOrder = values.joinToString(",")
        goBack()
    }

    override fun goBack() {
        UIManager.changeUI(SettingWatchFacesAddChgUI::class.java, null, false)
    }
}
