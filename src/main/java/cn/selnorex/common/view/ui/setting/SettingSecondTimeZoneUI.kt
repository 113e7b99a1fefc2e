/*
 * Second time zone settings screen showing a RecyclerView with a footer and a single fixed row.
 * Tapping any row opens SettingChooseCityUI, while toggle clicks do nothing. The UI removes itself
 * from UIManager both on pause and on back, and back then shows SettingUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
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

class SettingSecondTimeZoneUI(context: Context) : BaseUI(context) {

    private var mRecyclerViewContent: RecyclerView? = null
    private var mAdapter: SettingTypeRecyclerAdapter? = null

    override fun getID() = ID.SETTING_SECOND_TIME_ZONE

    override fun init() {
        setMiddle(View.inflate(context, R.layout.ui_setting_second_time_zone, null) as ViewGroup)
        // The non-null assertion on middle depends on setMiddle having run on the line above, so
        // their order matters.
        mRecyclerViewContent = ViewUtil.returnRecyclerView(context, middle!!)
    }

    override fun initData() {
        mAdapter = SettingTypeRecyclerAdapter()
        // The footer is inflated against the RecyclerView for layout params but not attached,
        // leaving placement to the adapter.
        mAdapter!!.footer = LayoutInflater.from(context).inflate(R.layout.item_team_member_footer, mRecyclerViewContent, false)
        mRecyclerViewContent!!.adapter = mAdapter
        val list = mutableListOf<ShowItem>()
        // The list holds exactly this one hardcoded entry.
        list.add(ShowItem(-1, "Beijing", "09:40am", "", true))
        mAdapter!!.addDatas(list)
        mAdapter!!.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                UIManager.changeUI(SettingChooseCityUI::class.java)
            }

            override fun onToggleClick(v: View, position: Int) {
            }
        })
    }

    override fun onPause() {
        // Deleting on pause means the next visit constructs a new instance and reruns initData.
        UIManager.deleteUI(javaClass)
    }

    override fun goBack() {
        UIManager.deleteUI(javaClass)
        UIManager.changeUI(SettingUI::class.java)
    }
}
