/*
 * Loads the phone's contacts through LoadContacts and lets the user tick them. initData starts the
 * load each time. The result comes back as a message to a main-looper handler, which replaces the
 * list and feeds the adapter. Next collects the ticked contacts, checks that the watch is
 * connected, and passes them as a parcelable list to SettingPhoneBookPairUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.SortModel
import cn.selnorex.common.utils.LoadContacts
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.ContactRecyclerAdapter

/**
 * The phone's contacts with a tick box each; the ticked ones are sent to the watch's phone book
 * by the sync screen.
 */
class SettingPhoneBookUI(context: Context) : BaseUI(context) {

    private var rv_contacts: RecyclerView? = null
    private var adapter: ContactRecyclerAdapter? = null
    /**
     * The list the adapter is given and that taps edit; the ticks live in each item's check field.
     */
    private val contacts = ArrayList<SortModel>()

    override fun getID(): String = ID.SETTING_PHONE_BOOK

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_phone_book, null) as ViewGroup
        rv_contacts = ViewUtil.returnRecyclerView(context, middle!!)
        adapter = ContactRecyclerAdapter()
        rv_contacts?.adapter = adapter
        adapter?.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // check 0 is ticked, 1 is not.
                contacts.getOrNull(position)?.let { it.check = if (it.check == 0) 1 else 0 }
                adapter?.notifyDataSetChanged()
            }
        })
        val btn_next: Button? = middle?.findViewById(R.id.btn_next)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next!!)
        setOnClickListener(btn_next)
    }

    override fun initData() {
        // The handler is created only once and kept across showings, so later calls just start a
        // new load.
        if (handler == null) {
            handler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    if (msg.what == LoadContacts.LOAD_CONTACTS_SUCCESS) {
                        // A successful load replaces the list's contents with the loaded contacts.
                        contacts.clear()
                        @Suppress("UNCHECKED_CAST")
                        contacts.addAll(msg.obj as List<SortModel>)
                        adapter?.addDatas(contacts)
                    } else {
                        ViewUtil.showToast(context, R.string.s_phone_book_failed)
                    }
                }
            }
        }
        ToolUtil.loadContacts(context, handler!!)
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_next) {
            return
        }
        // Copied into an ArrayList because putParcelableArrayList needs that type.
        val selected = ArrayList(contacts.filter { it.check == 0 })
        if (selected.isEmpty()) {
            ViewUtil.showToast(context, R.string.s_select_contact)
            return
        }
        // A false result stops here without navigating.
        if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            return
        }
        val bundle = Bundle()
        bundle.putParcelableArrayList(PublicConstant.BUNDLE_SELECT_CONTACT_LIST, selected)
        UIManager.changeUI(SettingPhoneBookPairUI::class.java, bundle, false)
    }

    override fun goBack() {
        UIManager.changeUI(SettingUI::class.java)
    }
}
