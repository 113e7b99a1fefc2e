/*
 * Shows the watch's stored reminders as a list where the user can toggle, delete, open or add
 * them. On entry, initData does one of three things: it asks the watch for its reminder count, it
 * asks for the reminders directly when the device type is "L28T", or it reads the local database
 * when Bluetooth is unavailable. The Bluetooth callbacks then refresh the screen through
 * getReminderFromSQL, which rebuilds reminderDBList and the parallel reminderItems list. Those two
 * lists and toggleArray share indices, so adapter position i means the same reminder in each. The
 * isSupportClick flag blocks user actions while a sync with the watch is pending.
 */
package cn.selnorex.common.view.ui.reminder

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.model.ReminderItem
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.ReminderRecyclerAdapter
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil

import com.melnykov.fab.FloatingActionButton

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设置提醒设置，跳转进入
 */

class ReminderUI(context: Context) : BaseUI(context) {
    /**
     * True while the list is in edit mode. In this mode every item's toggleType is -1, and goBack
     * only leaves edit mode instead of exiting.
     */
    private var isEditStatus: Boolean = false
    private var is24h: Boolean = false
    /**
     * Saved switch state per list position: 0 for a reminder whose isCheck is true, 1 otherwise.
     * It restores each item's toggleType after edit mode and sets the flag in the changed reminder
     * sent on a toggle.
     */
    private val toggleArray = IntArray(PublicConstant.REMINDER_MAX_COUNT)
    private var adapter: ReminderRecyclerAdapter? = null

    private var rv_reminder: RecyclerView? = null    //list控件
    private var fab_reminder: FloatingActionButton? = null
    private var reminderItems: MutableList<ReminderItem>? = null    //软件中用来显示的集合
    private var reminderDBList: MutableList<ReminderDB>? = null  // 数据库获取到的集合

    /**
     * Cleared in initData before a watch request. It is set again when GET_REMINDER, a zero
     * GET_REMINDER_COUNT or any failure arrives.
     */
    private var isSupportClick = false   //是否支持点击，与手表同步数据时为false

    /**
     * True only while fewer than REMINDER_MAX_COUNT reminders are loaded. A null list counts as
     * zero, so adding is allowed before any data arrives.
     */
    private val isShowFab: Boolean
        get() = (reminderDBList?.size ?: 0) < PublicConstant.REMINDER_MAX_COUNT

    override fun init() {
        middle = View.inflate(context, R.layout.ui_reminder, null) as ViewGroup
        rv_reminder = ViewUtil.setRecyclerView(context, middle?.findViewById(R.id.rv_reminder) as RecyclerView)
        fab_reminder = middle?.findViewById(R.id.fab_reminder) as FloatingActionButton?
        DiffUIFromCustomTypeUtil.updateFloatButtonBG(fab_reminder)
        // Listeners and the event bus subscription are registered once, after the views exist;
        // onDestroy unregisters the bus.
        setOnClickListener()
        setEventBus(true)
    }

    fun setOnClickListener() {
        fab_reminder?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Checks run in order: watch state, then pending sync, then the count limit. Each
                // one returns early, and the count limit shows its own toast.
                if (!ToolUtil.checkWatchStateAll(context, pvBluetoothCall)) {
                    return
                }
                if (!isSupportClick()) {
                    return
                }

                if (!isShowFab) {
                    ViewUtil.showToast(context, R.string.s_reminder_toast_max_count)
                    return
                }
                // The shared bundle is reused and flagged with REMINDER_IS_REMINDER before
                // ReminderGridUI opens. An unbound watch goes to the bind flow instead.
                if (ToolUtil.checkWatchBindState()) {
                    if (bundle == null) {
                        bundle = Bundle()
                    }
                    bundle?.putBoolean(PublicConstant.REMINDER_IS_REMINDER, true)
                    UIManager.changeUI(ReminderGridUI::class.java, bundle, false)//跳转进ReminderGridUI界面
                } else {
                    DiffUIFromCustomTypeUtil.goNextStartBindUI()
                }
            }
        })
    }

    /**
     * Sets visibility directly as well as calling the animated hide or show, so the button ends up
     * GONE or VISIBLE either way.
     */
    private fun fabShowOrHide(isHide: Boolean) {
        if (isHide) {
            fab_reminder!!.visibility = View.GONE
            fab_reminder?.hide(true)
        } else {
            fab_reminder!!.visibility = View.VISIBLE
            fab_reminder?.show(true)
        }
    }

    /**
     * @return 是否支持点击，否则提示正在同步数据
     */
    fun isSupportClick(): Boolean {
        // Shows the syncing toast itself, so callers only need to return when this is false.
        if (!isSupportClick) {
            ViewUtil.showToast(context, R.string.s_reminder_sync_data)
            return false
        }
        return true
    }

    override fun initData() {
        // A timeFormat of 1 selects 24-hour text when getReminderFromSQL builds the items.
        is24h = (pvSpCall.timeFormat == 1)
        if (reminderItems == null) {
            reminderItems = ArrayList()
        }
        if (reminderDBList == null) {
            reminderDBList = ArrayList()
        }
        isEditStatus = false
        fab_reminder?.visibility = View.GONE
        // The button stays hidden until getReminderFromSQL decides whether to show it.
        fabShowOrHide(true)
        // With a usable connection the watch is queried first and clicks stay blocked until a
        // reply comes. Otherwise the list comes straight from the database.
        if (ToolUtil.checkNBDeviceBluetoothState(context, pvBluetoothCall, true, true)) {
            isSupportClick = false
            when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                "L28T" -> pvBluetoothCall.getReminder(pvBluetoothCallback, 0)
                else -> {
                    /*在添加修改界面（ReminderAddChgUI），执行各种操作成功返回提醒界面（ReminderUI），不显示加载框。其他界面跳进来，需要显示*/
                    if (UIManager.lastUI != ReminderAddChgUI::class.java.simpleName) {
                        DialogUtil.showLoadingDialog(context, true)
                    }
                    // The count reply is handled in onBluetoothSuccess, which then requests the
                    // reminders themselves.
                    pvBluetoothCall.getReminderCount(pvBluetoothCallback)//优先跟手表交互
                }
            }
        } else {
            LogUtil.e(TAG, "蓝牙未连接，查找本地数据")
            getReminderFromSQL()
        }
        // Creates the adapter on first entry and shows whatever reminderItems holds right now. A
        // later database read replaces the content.
        initRecycler()
    }

    override fun onPause() {
        super.onPause()
        // Removes this screen from UIManager each time it is paused.
        UIManager.deleteUI(ReminderUI::class.java)
    }

    override fun goBack() {
        // In edit mode, back only leaves edit mode; otherwise it asks whether to exit the app.
        if (isEditStatus) {
            updateEditStatusType()
            return
        }
        ViewUtil.showExitApp(context as Activity)
    }

    /**
     * 右侧按钮 保存
     */
    override fun goSave() {
        if (!ToolUtil.checkWatchStateAll(context, pvBluetoothCall)) {
            return
        }
        if (!isSupportClick()) {
            return
        }
        saveEditStatusType()
    }

    /**
     * 将编辑和保存转换一下
     */
    private fun updateEditStatusType() {
        // Flips the mode and updates the title button. Leaving edit mode restores each item's
        // toggleType from toggleArray, so an item whose isCheck is true goes from -1 back to 0.
        isEditStatus = !isEditStatus
        TitleManager.updateShowRightType(if (isEditStatus) PublicConstant.TYPE_SAVE else PublicConstant.TYPE_EDIT)
        for (i in reminderItems!!.indices) {
            reminderItems!![i].toggleType = if (isEditStatus) -1 else toggleArray[i]
        }
        adapter?.addDatas(reminderItems!!)
        // The add button is hidden whenever more than 9 items are listed: 10 items hide it, 9 show
        // it.
        fabShowOrHide(reminderItems!!.size > 9)
    }

    /**
     * 将编辑和保存转换一下
     */
    private fun saveEditStatusType() {
        // Same switch as updateEditStatusType, but reached from goSave only after the watch-state
        // and sync checks pass.
        isEditStatus = !isEditStatus
        TitleManager.updateShowRightType(if (isEditStatus) PublicConstant.TYPE_SAVE else PublicConstant.TYPE_EDIT)
        for (i in reminderItems!!.indices) {
            reminderItems!![i].toggleType = if (isEditStatus) -1 else toggleArray[i]
        }
        adapter?.addDatas(reminderItems!!)
        fabShowOrHide(reminderItems!!.size > 9)
    }

    /**
     * 蓝牙命令 成功回调
     */
    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // The loading dialog is closed for every command type before branching.
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_REMINDER -> {
                isSupportClick = true
                getReminderFromSQL()
            }
            // bluetoothDataInt holds the count the watch reported. Zero deletes the local
            // reminders; if this screen is current it opens ReminderGridUI, otherwise it only
            // empties the list.
            PVBluetoothCallback.BluetoothCommandType.GET_REMINDER_COUNT -> if (bluetoothDataInt == 0) {   //1.如果是0个提醒，则进入添加界面。0为暂无提醒
                isSupportClick = true
                pvDbCall.delAllReminder()
                reminderItems?.clear()
                if (UIManager.currentUI is ReminderUI) {
                    UIManager.changeUI(ReminderGridUI::class.java)
                } else {
                    reminderDBList?.clear()
                    adapter?.addDatas(reminderItems!!)
                }
            } else {   //2.如果不为空
                // When the watch has reminders, any local copy is shown at once while the full
                // list is fetched. Clicks stay blocked until GET_REMINDER arrives.
                if (pvDbCall.reminderCount != 0) {
                    getReminderFromSQL()
                }
                if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                    return
                }
                // Passes the reported count along with the request for the reminders.
                pvBluetoothCall.getReminder(pvBluetoothCallback, bluetoothDataInt)//优先跟手表交互
                LogUtil.e(TAG, "---->>pvBluetoothCall.getReminder执行")
            }
            PVBluetoothCallback.BluetoothCommandType.DELETE_A_REMINDER,
            PVBluetoothCallback.BluetoothCommandType.CHANGE_REMINDER -> {/* 全局都刷新*/
                ViewUtil.showToastSuccess(context, false)
                getReminderFromSQL()    //重新刷新页面
            }
            else -> {
            }
        }
    }

    /**
     * 蓝牙交互上面，各个命令 失败，需要弹框提示
     */
    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // Any failure re-enables clicks and falls back to the database. Only NEW_REMINDER and
        // CHANGE_REMINDER also show a failure toast.
        isSupportClick = true
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.NEW_REMINDER,
            PVBluetoothCallback.BluetoothCommandType.CHANGE_REMINDER -> ViewUtil.showToastFailed(context)
            else -> {
            }
        }
        LogUtil.e(TAG, "蓝牙处理失败，查找本地数据")
        getReminderFromSQL()
    }

    override fun getID(): String {
        return ID.REMINDER
    }

    private fun initRecycler() {
        if (adapter == null) {
            adapter = ReminderRecyclerAdapter()
            //列表底部的footer
            adapter?.footer = LayoutInflater.from(context).inflate(R.layout.item_reminder_recycler_footer, rv_reminder, false)
            rv_reminder?.adapter = adapter
            adapter?.setOnReminderRecyclerClickListener(object : ReminderRecyclerAdapter.OnReminderEditClickListener {

                override fun onToggleClick(v: View, position: Int) {
                    // Toggle flow: flip the item, store the new value in toggleArray, then send
                    // the old and new reminder to the watch. Success or failure of CHANGE_REMINDER
                    // then reloads the list from the database.
                    if (position >= reminderItems!!.size) {   //超出数据范围，点击的是footer
                        return
                    }
                    if (ToolUtil.checkNBDeviceBluetoothState(context, pvBluetoothCall, true, true)) {
                        if (!isSupportClick()) {
                            // Redraws the list so the switch shows its stored toggleType again
                            // while the sync is pending.
                            adapter?.notifyDataSetChanged()
                            return
                        }
                        val reminderItem = reminderItems!![position]
                        // A positive value becomes 0 and anything else becomes 1, so 1 turns into
                        // 0 and 0 turns into 1.
                        reminderItem.toggleType = if (reminderItem.toggleType > 0) 0 else 1
                        toggleArray[position] = reminderItem.toggleType

                        val oldReminderDB = reminderDBList!![position]     //获取修改前的reminderDB
                        // Copies the stored reminder and sets the new flag to
                        // toggleArray[position] == 0. A switch moved to 0 therefore sends true,
                        // matching how isCheck true loads as 0.
                        val newReminderBT = ReminderBT(oldReminderDB.id, oldReminderDB.type, 0, 0, 0,
                                oldReminderDB.hour, oldReminderDB.min, oldReminderDB.shock,
                                oldReminderDB.cycle.toByte(), toggleArray[position] == 0, //取toggle的反值
                                oldReminderDB.content)

                        DialogUtil.showLoadingDialog(context, true)
                        // The loading dialog stays open until onBluetoothSuccess or
                        // onBluetoothFail closes it.
                        pvBluetoothCall.changeReminder(pvBluetoothCallback, ModeConvertUtil.reminderDBToReminderBT(oldReminderDB), newReminderBT)
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                }

                override fun onDeleteClick(v: View, position: Int) {
                    if (position >= reminderItems!!.size) {   //超出数据范围，点击的是footer
                        return
                    }
                    if (ToolUtil.checkNBDeviceBluetoothState(context, pvBluetoothCall, true, true)) {
                        // Deleting needs confirmation first. The watch is then told to delete the
                        // reminder at this position, and success reloads the list from the
                        // database.
                        DialogUtil.showChooseGrayGoogleDialog(context as Activity, R.string.s_reminder,
                                R.string.s_reminder_delete,
                                object : DialogUtil.DialogOkCallBack {
                                    override fun onClickOK() {
                                        // 确认删除后，通知手表删除该提醒
                                        DialogUtil.showLoadingDialog(context, true)
                                        pvBluetoothCall.deleteAReminder(pvBluetoothCallback,
                                                ModeConvertUtil.reminderDBToReminderBT(reminderDBList!![position]))
                                    }
                                })
                    }
                }

                override fun onGoDetailClick(v: View, position: Int) {
                    if (ToolUtil.checkNBDeviceBluetoothState(context, pvBluetoothCall, true, true)) {
                        if (!isEditStatus) {
                            if (!isSupportClick()) {
                                return
                            }
                            val bundle = Bundle()
                            // A position outside reminderDBList, such as the footer, opens
                            // ReminderAddChgUI with an empty bundle.
                            if (position in 0..(reminderDBList!!.size - 1)) {
                                bundle.putSerializable(PublicConstant.REMINDER_EDIT, reminderDBList!![position])
                                LogUtil.i(TAG, "247---position: " + position + ",bundle: " + reminderDBList!![position].toString())
                            }
                            adapter?.notifyDataSetChanged()
                            UIManager.changeUI(ReminderAddChgUI::class.java, bundle, false)
                        }
                    }
                }
            })
        }
        adapter?.addDatas(reminderItems!!)
    }

    /**
     * 设置在连接成功，重新获取闹钟提醒
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventBusMsg(bluetoothMessage: BluetoothMessage?) {
        // Ignores null messages and messages without a type.
        if (bluetoothMessage == null || TextUtils.isEmpty(bluetoothMessage.msgType)) {
            return
        }
        // When GATT services are discovered after a reconnect, the count is requested again. This
        // restarts the same flow initData begins.
        when (bluetoothMessage.msgType) {
            "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED" -> pvBluetoothCall.getReminderCount(pvBluetoothCallback)//优先跟手表交互
        }
    }

    /**
     * 从sql中获取闹钟提醒
     */
    private fun getReminderFromSQL() {
        // With no stored reminders the user is sent to ReminderGridUI and the list is left
        // untouched.
        if (pvDbCall.reminderCount == 0) {
            UIManager.changeUI(ReminderGridUI::class.java)
            return
        }
        reminderItems?.clear()
        reminderDBList?.clear()
        // Replaces the list object with the database result, so adapter positions follow this new
        // list from here on.
        reminderDBList = pvDbCall.reminderList
        val panDuanReminderCount = reminderDBList!!.size
        // More than REMINDER_MAX_COUNT rows returns before any items are built, because
        // toggleArray has only that many slots.
        if (reminderDBList == null || panDuanReminderCount > PublicConstant.REMINDER_MAX_COUNT) {
            return
        }
        /*初始化开关，在编辑之前点击的保存，恢复成以前的开关数值*/
        for (i in 0..panDuanReminderCount - 1) {
            val reminderDB = reminderDBList!![i]
            // Items are built in database order. In edit mode toggleType is -1; otherwise it is 0
            // when isCheck is true and 1 when false.
            val reminderItem = ReminderItem(
                    DiffUIFromDeviceTypeUtil.updateReminderItemIconResId(reminderDB.type),
                    ToolUtil.return24HTextDesc(is24h, reminderDB.hour, reminderDB.min),
                    ToolUtil.returnAmTextDesc(context, is24h, reminderDB.hour),
                    ToolUtil.returnWeekTextDesc(context, reminderDB),
                    if (isEditStatus) -1 else if (reminderDB.isCheck) 0 else 1)   //是否编辑状态，0表示true，1表示false
            reminderItems?.add(reminderItem)
            val check = reminderDB.isCheck
            // 1 xor 1 is 0 and 1 xor 0 is 1, so a checked reminder stores 0 and an unchecked one
            // 1, the same values given to toggleType above.
            toggleArray[i] = if (check) 1 xor 1 else 1 xor 0   //保存初始的开关状态
        }
        adapter?.addDatas(reminderItems!!)
        // Applies the same more-than-9 rule for the add button as the edit-mode switches.
        fabShowOrHide(reminderItems!!.size > 9)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the BluetoothMessage events that init subscribed to.
        setEventBus(false)
    }

    companion object {

        internal var TAG = ReminderUI::class.java.simpleName
    }
}
