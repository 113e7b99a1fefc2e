/*
 * Offers a choice between scan binding and hand binding as a two-row list, then passes that choice
 * on to the Bluetooth tip screen. init fills currentList before building the view, because
 * initRecycler hands currentList!! to the adapter and would throw if the list did not exist yet. A
 * row tap writes a boolean into the shared bundle and switches the UI. Back goes to the start-bind
 * screen chosen by DiffUIFromCustomTypeUtil.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter

class SettingSelectHandOrAutomatic(context: Context) : BaseUI(context) {

    private var rv_setting: RecyclerView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null

    private var currentList:MutableList<ShowItem>? = null

    override fun init() {
        initList()
        initView()
    }

    private fun initView() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = ViewUtil.setRecyclerView(context, middle?.findViewById(R.id.rv_activity_show) as RecyclerView)
        initRecycler()
    }

    /**
     * Appends the two rows without clearing first, so each call adds two more. Row 0 is scan
     * binding and row 1 is hand binding, and onItemClick relies on that order.
     */
    private fun initList() {
        if(currentList == null){
            currentList = ArrayList()
        }
        currentList!!.add(ShowItem(context.getString(R.string.s_scan_binding), -1))
        currentList!!.add(ShowItem(context.getString(R.string.s_hand_binding), -1))
    }

    private fun initRecycler() {
        // The adapter, footer and listener are set up only once, but addDatas below runs on every
        // call.
        if (adapter == null) {
            adapter = SettingTypeRecyclerAdapter()
            adapter?.footer = LayoutInflater.from(context).inflate(R.layout.item_team_member_footer, rv_setting, false)
            rv_setting?.adapter = adapter

            adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
                override fun onToggleClick(v: View, position: Int) {
                }

                override fun onItemClick(v: View, position: Int) {
                    if (bundle == null) {
                        bundle = Bundle()
                    }
                    // Position 1 gives true and position 0 gives false. An existing bundle is
                    // reused, so any keys already in it travel along to the next screen.
                    bundle!!.putBoolean(PublicConstant.BUNDLE_IS_HAND_BINDING, position == 1)
                    UIManager.changeUI(SettingConnectOpenBluetoothTipUI::class.java, bundle)
                }
            })
        }
        adapter?.addDatas(currentList!!)
    }

    override fun getID(): String = ID.SETTING_SELECT_HAND_OR_AUTOMATIC

    override fun goBack() {
        DiffUIFromCustomTypeUtil.goBackStartBindUI()
    }
}
