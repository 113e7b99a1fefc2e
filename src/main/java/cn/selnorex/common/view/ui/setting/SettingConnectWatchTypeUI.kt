package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ReminderItem
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.ReminderGridAdapter

/**
 * The user picks the kind of watch to bind: a watch that shows a QR code, or a band bound by
 * hand; the choice goes with the bundle to the Bluetooth tip.
 */
class SettingConnectWatchTypeUI(context: Context) : BaseUI(context) {

    override fun getID(): String = ID.SETTING_CONNECT_WATCH_TYPE

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_connect_watch_type, null) as ViewGroup
        val rv_watch_type: RecyclerView? = middle?.findViewById(R.id.rv_setting_connect_watch_type)
        rv_watch_type?.layoutManager = GridLayoutManager(context, 2)
        // Position 0 is the QR-code watch, position 1 the band bound by hand.
        val items = listOf(ReminderItem(R.mipmap.pair_type_watch, R.string.s_pair_type_watch),
                ReminderItem(R.mipmap.pair_type_band, R.string.s_pair_type_band))
        val adapter = ReminderGridAdapter(context, items, ReminderGridAdapter.UI_TYPE_SELECT_PAIR_WATCH)
        adapter.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = bundle ?: Bundle()
                bundle.putBoolean(PublicConstant.BUNDLE_IS_HAND_BINDING, position == 1)
                UIManager.changeUI(SettingConnectOpenBluetoothTipUI::class.java, bundle)
            }
        })
        rv_watch_type?.adapter = adapter
    }

    override fun goBack() {
        DiffUIFromCustomTypeUtil.goBackStartBindUI()
    }
}
