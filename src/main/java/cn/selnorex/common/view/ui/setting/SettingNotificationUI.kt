/*
 * Lists one row per notification kind, plus a last row for the background-run guide. The rows are
 * built once in init from the parallel TYPES and NAMES arrays. Tapping a kind row opens
 * SettingNotificationShockUI with that kind in the bundle. The row after them opens
 * SettingBgRunPermissionUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter

/**
 * The notification settings: one row per kind of notification, each opening its vibration
 * pattern, and the guide to let the app run in the background.
 */
class SettingNotificationUI(context: Context) : BaseUI(context) {

    companion object {
        /** The notification kinds in row order; the string at the same index names the row. */
        private val TYPES = intArrayOf(PublicConstant.NOTIFICATIONS_CALL, PublicConstant.NOTIFICATIONS_MISS_CALL,
                PublicConstant.NOTIFICATIONS_SMS, PublicConstant.NOTIFICATIONS_SOCIAL, PublicConstant.NOTIFICATIONS_EMAIL,
                PublicConstant.NOTIFICATIONS_CALENDAR, PublicConstant.NOTIFICATIONS_BLE_DIS_REMINDER)
        /**
         * Must keep the same length and order as TYPES: row n shows NAMES[n] and sends TYPES[n].
         */
        private val NAMES = intArrayOf(R.string.s_notification_call, R.string.s_notification_miss_call,
                R.string.s_notification_sms, R.string.s_notification_social, R.string.s_notification_email,
                R.string.s_notification_calendar, R.string.s_notification_ble_disconnect)
    }

    /**
     * Rows are set once in init and are not rebuilt in initData.
     */
    private var rv_setting: RecyclerView? = null

    override fun getID(): String = ID.SETTING_NOTIFICATION

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        val adapter = SettingTypeRecyclerAdapter()
        rv_setting?.adapter = adapter
        // Gives seven kind rows from NAMES; with the guide row added next, there are eight rows in
        // all.
        val items = NAMES.map { ShowItem(context.getString(it)) }.toMutableList()
        items.add(ShowItem(context.getString(R.string.s_bg_run_permission)))
        adapter.addDatas(items)
        adapter.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Positions map straight onto TYPES; for example, position 2 sends
                // NOTIFICATIONS_SMS. Position 7, equal to TYPES.size, is the guide row, and any
                // higher position does nothing.
                if (position < TYPES.size) {
                    val bundle = Bundle()
                    bundle.putInt(PublicConstant.NOTIFICATIONS_TYPE, TYPES[position])
                    UIManager.changeUI(SettingNotificationShockUI::class.java, bundle)
                } else if (position == TYPES.size) {
                    UIManager.changeUI(SettingBgRunPermissionUI::class.java)
                }
            }

            override fun onToggleClick(v: View, position: Int) {
                // The toggle is handled as a plain row tap.
                onItemClick(v, position)
            }
        })
    }

    override fun goBack() {
        UIManager.changeUI(SettingUI::class.java)
    }
}
