/*
 * Read-only list of stored values for developer mode. initData rebuilds the rows from pvSpCall
 * each time the screen is shown and appends the close row last. A tap or toggle on that row writes
 * false to SP_DEVELOP_TYPE and returns to SettingInfoUI. Every other row does nothing.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.BuildConfig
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
 * Developer mode, opened from the info screen: the raw values of the app and the bound watch
 * (model, name, MAC, watch ID, firmware, account), and a row that turns developer mode off.
 */
class SettingDevelopTypeUI(context: Context) : BaseUI(context) {

    private var rv_setting: RecyclerView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null
    /**
     * Holds seven value rows and then the close row, so the close row sits at position 7
     * (items.size - 1 = 8 - 1).
     */
    private val items = mutableListOf<ShowItem>()

    override fun getID(): String = ID.SETTING_DEVELOP_TYPE

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        adapter = SettingTypeRecyclerAdapter()
        rv_setting?.adapter = adapter
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // The last row closes developer mode.
                if (position == items.size - 1) {
                    pvSpCall.setSPValue(PublicConstant.SP_DEVELOP_TYPE, false)
                    goBack()
                }
            }

            override fun onToggleClick(v: View, position: Int) {
                // A toggle tap is handled as a row tap, so it also acts only on the last row.
                onItemClick(v, position)
            }
        })
    }

    override fun initData() {
        items.clear()
        // A null stored value is shown as an empty string.
        fun row(name: String, value: String?) = items.add(ShowItem(-1, name, value ?: "", "", true))
        row("App", BuildConfig.APPLICATION_ID + " " + PublicConstant.APP_VERSION)
        row("Device type", pvSpCall.deviceType)
        row("Device name", pvSpCall.deviceName)
        row("MAC", pvSpCall.mac)
        row("Watch ID", pvSpCall.watchID)
        row("Firmware", pvSpCall.deviceVersion)
        row("Account", pvSpCall.accountID)
        items.add(ShowItem(context.getString(R.string.s_close_develop_type)))
        adapter?.addDatas(items)
    }

    override fun goBack() {
        UIManager.changeUI(SettingInfoUI::class.java)
    }
}
