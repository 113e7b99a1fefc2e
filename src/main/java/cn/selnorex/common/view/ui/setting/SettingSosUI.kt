/*
 * Lists four SOS settings and opens the matching screen when one is tapped. initData rebuilds the
 * rows each time it runs: it clears mItems, re-reads the first-aid and emergency-contact values
 * from storage, and installs a fresh adapter with a footer and a click listener. onPause removes
 * this UI through UIManager. goBack picks its target from the name that UIManager reports as the
 * last UI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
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
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.presenter.util.LogUtil

class SettingSosUI(context: Context) : BaseUI(context) {

    companion object {
        private val TAG = SettingSosUI::class.java.simpleName
    }

    private var mRecyclerViewSos: RecyclerView? = null
    private var mItems: MutableList<ShowItem>? = mutableListOf()


    override fun getID(): String = ID.SETTING_SOS

    override fun init() {
        initView()
    }

    override fun initData() {
        super.initData()
        reLoadList()
    }

    override fun onPause() {
        UIManager.deleteUI(this::class.java)
    }

    private fun initView() {
        middle = View.inflate(context, R.layout.ui_setting_sos, null) as ViewGroup

        mRecyclerViewSos = middle?.findViewById<RecyclerView>(R.id.rv_sos)
        ViewUtil.setRecyclerView(context, mRecyclerViewSos!!)
    }

    private fun reLoadList() {
        if (mItems == null) {
            mItems = mutableListOf()
        }
        mItems?.clear()

        // The third ShowItem argument is true when the stored value is null or empty, since
        // TextUtils.isEmpty treats both alike. The SMS template and SMS record rows always pass
        // false.
        mItems?.add(ShowItem(context.getString(R.string.s_first_aid_info), -1, TextUtils.isEmpty(pvSpCall.getSPValue(PublicConstant.FIRST_AID_INFO, 1) as String?)))
        mItems?.add(ShowItem(context.getString(R.string.s_emergency_contact), -1, TextUtils.isEmpty(pvSpCall.getSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, 1) as String?)))
        mItems?.add(ShowItem(context.getString(R.string.s_sms_template), -1, false))
        mItems?.add(ShowItem(context.getString(R.string.s_sms_record), -1, false))

        // A new adapter is built on each reload, so the listener set below is attached to this
        // instance only.
        val adapter = SettingTypeRecyclerAdapter()
        adapter.footer = LayoutInflater.from(context).inflate(R.layout.item_team_member_footer, mRecyclerViewSos, false)
        mRecyclerViewSos?.adapter = adapter
        adapter.addDatas(mItems)

        adapter.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onToggleClick(v: View, position: Int) {
            }

            override fun onItemClick(v: View, position: Int) {
                // Positions follow the add order above, from 0 to 3; any other position does
                // nothing.
                when (position) {
                    0 -> UIManager.changeUI(SettingFirstAidInfoUI::class.java)
                    1 -> UIManager.changeUI(SettingEmergencyContactUI::class.java)
                    2 -> UIManager.changeUI(SettingSMSTemplateUI::class.java)
                    3 -> UIManager.changeUI(SettingSMSRecordUI::class.java)
                }
            }

        })
    }

    override fun goBack() {
        super.goBack()
        // getLastUI must not return null here, because the !! throws before any routing happens.
        LogUtil.i(TAG, "goBack->lastUI:" + UIManager.getLastUI()!!)

        // Matching is by simple class name. Advanced settings and SettingUI lead back to
        // themselves, while SettingAllSetUI and every other name go to ActivityUI.
        if (UIManager.getLastUI() == SettingAdvancedSettingUI::class.java.simpleName) {
            UIManager.changeUI(SettingAdvancedSettingUI::class.java)
        } else if (UIManager.getLastUI() == SettingUI::class.java.simpleName) {
            UIManager.changeUI(SettingUI::class.java)
        } else if (UIManager.getLastUI() == SettingAllSetUI::class.java.simpleName) {
            UIManager.changeUI(ActivityUI::class.java)
        } else {
            UIManager.changeUI(ActivityUI::class.java)
        }
    }
}
