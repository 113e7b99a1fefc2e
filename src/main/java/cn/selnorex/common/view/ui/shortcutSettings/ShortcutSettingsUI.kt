/*
 * Shows a one-row list holding the second time zone and opens its screen on a tap; back goes to
 * the settings screen.
 */
package cn.selnorex.common.view.ui.shortcutSettings

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.R
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.common.view.ui.setting.SettingSecondTimeZoneUI
import cn.selnorex.common.view.ui.setting.SettingUI

/**
 * The watch's shortcut settings, which the key screens return to: the second time zone is the
 * one of them the app has a screen for.
 */
class ShortcutSettingsUI(context: Context) : BaseUI(context) {

    override fun getID(): String = ID.SHORTCUT_SETTINGS

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        val rv: RecyclerView = ViewUtil.returnRecyclerView(context, middle!!)
        val adapter = SettingTypeRecyclerAdapter()
        rv.adapter = adapter
        // There is a single row, so the click handlers don't check the position.
        adapter.addDatas(listOf(ShowItem(context.getString(R.string.s_second_time_zone))))
        adapter.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                UIManager.changeUI(SettingSecondTimeZoneUI::class.java)
            }

            // A toggle tap on the row does the same as a row tap.
            override fun onToggleClick(v: View, position: Int) {
                onItemClick(v, position)
            }
        })
    }

    override fun goBack() {
        UIManager.changeUI(SettingUI::class.java)
    }
}
