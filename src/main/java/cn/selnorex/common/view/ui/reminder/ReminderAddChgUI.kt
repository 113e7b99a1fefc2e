/*
 * Adds or changes one reminder on the watch. Whether a ReminderDB arrives under REMINDER_EDIT
 * decides the mode. initData fills the icon, time, text and week-day toggles from that reminder,
 * or from the type picked on the grid. goSave checks the days and the watch connection, builds a
 * ReminderBT and sends either a change or a new command, with a loading dialog shown meanwhile.
 * The answer comes back through onBluetoothResult, which closes the dialog and returns to the list
 * on success.
 */
package cn.selnorex.common.view.ui.reminder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TimePicker
import android.widget.ToggleButton

import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.EditTextMost
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.ModeConvertUtil

/**
 * Adds a reminder of the kind chosen on the grid, or changes the one passed in REMINDER_EDIT:
 * time, week days and text. Save sends it to the watch; on success the list shows again.
 */
class ReminderAddChgUI(context: Context) : BaseUI(context) {

    private var iv_reminder_type: ImageView? = null
    private var tp_time: TimePicker? = null
    private var et_content: EditTextMost? = null
    /**
     * The seven toggles run from Monday to Sunday. This order is what ToolUtil's set and get
     * helpers map to and from the week-day mask.
     */
    private var toggleButtons: List<ToggleButton> = listOf()
    /**
     * When non-null the screen is in change mode. The same reminder is also sent as the "before"
     * value of the change command.
     */
    private var oldReminder: ReminderDB? = null
    /**
     * The reminder kind is taken from the edited reminder or the grid's bundle, and falls back to
     * 1.
     */
    private var type = 1

    companion object {
        /**
         * The reminder text is limited to 20 characters through EditTextMost.setMaxLen.
         */
        private const val MAX_CONTENT_LEN = 20
        /** Every day, as a week-day mask. */
        private const val EVERY_DAY = 127
    }

    override fun getID(): String = ID.REMINDER_ADD_CHG

    override fun init() {
        middle = View.inflate(context, R.layout.ui_reminder_add_chg, null) as ViewGroup
        iv_reminder_type = middle?.findViewById(R.id.iv_reminder_add_chg_type)
        tp_time = middle?.findViewById(R.id.tp_reminder_add_chg_time)
        et_content = middle?.findViewById(R.id.et_reminder_add_chg_content)
        et_content?.setMaxLen(MAX_CONTENT_LEN)
        toggleButtons = listOf(R.id.tb_reminder_add_chg_monday, R.id.tb_reminder_add_chg_tuesday,
                R.id.tb_reminder_add_chg_wednesday, R.id.tb_reminder_add_chg_thursday,
                R.id.tb_reminder_add_chg_friday, R.id.tb_reminder_add_chg_saturday,
                R.id.tb_reminder_add_chg_sunday).map { middle!!.findViewById<ToggleButton>(it) }
    }

    override fun initData() {
        // A missing bundle or missing key leaves this null, which puts the screen in add mode.
        oldReminder = bundle?.getSerializable(PublicConstant.REMINDER_EDIT) as ReminderDB?
        val old = oldReminder
        // The picker uses the 24-hour view when returnIs12h gives 0.
        tp_time?.setIs24HourView(ToolUtil.returnIs12h(pvSpCall) == 0)
        if (old != null) {
            type = old.type
            tp_time?.currentHour = old.hour
            tp_time?.currentMinute = old.min
            et_content?.setText(old.content)
            ToolUtil.setToggleButtons(old.cycle, toggleButtons)
        } else {
            // The grid passes the kind under BUNDLE_REMINDER_TYPE; without it the type is 1.
            type = bundle?.getInt(ReminderGridUI.BUNDLE_REMINDER_TYPE, 1) ?: 1
            et_content?.setText("")
            // New reminders start with every day ticked.
            ToolUtil.setToggleButtons(EVERY_DAY, toggleButtons)
        }
        iv_reminder_type?.setImageResource(DiffUIFromDeviceTypeUtil.updateReminderItemIconResId(type))
        DiffUIFromCustomTypeUtil.updateReminderTimeContent(context, et_content)
    }

    override fun goSave() {
        val cycle = ToolUtil.getToggleButtons(toggleButtons)
        // A mask of 0 means no day is ticked, so a toast is shown and nothing goes to the watch.
        if (cycle == 0) {
            ViewUtil.showToast(context, R.string.s_inactivity_alert_no_select_cycle_tip)
            return
        }
        if (!ToolUtil.checkNBDeviceBluetoothState(context, pvBluetoothCall, true, true)) {
            return
        }
        // An edit keeps its id. A new reminder takes the highest stored id plus one, so ids 1, 2
        // and 5 give 6, and an empty list gives 1. The vibration setting (shock) is kept from the
        // old reminder or set to 0.
        val old = oldReminder
        // A new reminder takes the next free id: the watch changes and deletes reminders by id.
        val newReminder = ReminderBT(old?.id ?: (pvDbCall.reminderList.maxOfOrNull { it.id } ?: 0) + 1, type, 0, 0, 0, tp_time?.currentHour ?: 0,
                tp_time?.currentMinute ?: 0, old?.shock ?: 0, cycle.toByte(), true,
                et_content?.text.toString())
        // The dialog stays open until onBluetoothResult closes it for a NEW_REMINDER or
        // CHANGE_REMINDER answer.
        DialogUtil.showLoadingDialog(context, true)
        if (old != null) {
            // The change command gets the old reminder converted to its Bluetooth form along with
            // the new one.
            pvBluetoothCall.changeReminder(pvBluetoothCallback, ModeConvertUtil.reminderDBToReminderBT(old), newReminder)
        } else {
            pvBluetoothCall.newReminder(pvBluetoothCallback, newReminder)
        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // Answers to other commands are ignored and leave the dialog open.
        if (bluetoothCommandType != PVBluetoothCallback.BluetoothCommandType.NEW_REMINDER
                && bluetoothCommandType != PVBluetoothCallback.BluetoothCommandType.CHANGE_REMINDER) {
            return
        }
        DialogUtil.closeDialog()
        ViewUtil.showToastResult(context, isSuccess)
        if (isSuccess) {
            // On failure the screen stays, so the user keeps the entered values.
            UIManager.changeUI(ReminderUI::class.java, null, false)
        }
    }

    override fun goBack() {
        // After an edit, or when reminders exist, back returns to the list. With none stored, it
        // returns to the type grid.
        UIManager.changeUI(if (oldReminder != null || pvDbCall.reminderCount > 0) ReminderUI::class.java
                else ReminderGridUI::class.java, null, false)
    }
}
