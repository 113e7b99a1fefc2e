/*
 * Shows and edits the inactivity alert settings held in one InActivityAlertBean: on/off, interval,
 * start time, end time and a weekday cycle. The bean is filled from the passed bundle if there is
 * one, or else from stored values, and the watch is then queried over Bluetooth. onBluetoothResult
 * reloads the screen after a read, or leaves it after a successful write. initShowItemList turns
 * the bean into four list rows, and weekday ToggleButtons outside the list carry the cycle. goSave
 * checks the bean and sends it to the watch. initData needs the adapter and toggleButtons that
 * initView creates, so init must run first.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.InActivityAlertBean
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.common.view.ui.dialog.WheelCustomDialog
import cn.selnorex.common.view.ui.widget.WheelLinearLayout
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.SPDefaultCommonValue

import java.util.ArrayList
import java.util.Arrays

/**
 * Rows 0 to 3 of the adapter map to the switch, the interval, the start time and the end time, and
 * the click handler relies on that order.
 */
class SettingAdvancedInactivityAlertUI(context: Context) : BaseUI(context) {

	private var rv_setting: RecyclerView? = null
	private var adapter: SettingTypeRecyclerAdapter? = null
	private var showItems: MutableList<ShowItem> = ArrayList()
	//inactivity alert settings being edited
	private var inActivityAlertBean: InActivityAlertBean? = null

	/**
	 * Interval choices as numeric strings. initPos parses them with toInt to find the wheel
	 * position.
	 */
	private var trackList: List<String>? = null
	private var hourList: List<String>? = null
	/**
	 * Single unit label shown in the right column of the interval wheel. It is built once.
	 */
	private var minStrList: MutableList<String>? = null
	private var minList: List<String>? = null
	private var apmList: List<String>? = null
	private var toggleButtons: MutableList<ToggleButton>? = null
	/**
	 * Times as minutes since midnight, computed only in goSave.
	 */
	private var startTimeToMin: Int = 0
	private var endTimeTomin: Int = 0
	/**
	 * Timestamp of the last "no day selected" toast, used to show it at most once every 2000 ms.
	 */
	private var toastTime: Long = 0
	private var is12h: Int = 0//0 mean non 12h,1 means is 12

	/**
	 * True when the time is before 720 minutes (noon). It is recomputed on every list rebuild and
	 * set directly by the time picker.
	 */
	private var issAm: Boolean = true
	private var iseAm: Boolean = true

	/**
	 * Index into trackList that the interval wheel opens on.
	 */
	private var intervalPos: Int = 0

	private var ll_repeat: LinearLayout? = null
	/**
	 * Makes updateView apply the default times only on its first call with a disabled bean.
	 */
	var isInit = true

	companion object {
		private var TAG = SettingAdvancedInactivityAlertUI::class.java.simpleName
	}

	override fun init() {
		initView()
	}

	/**
	 * is12h must be read before initList, because the hour and am/pm lists depend on it. The bean
	 * must be loaded before the views are drawn. With a bundle, the watch is not queried and the
	 * loading dialog closes at once. Without one, it stays open until onBluetoothResult or until
	 * the connection check fails.
	 */
	override fun initData() {
		showLoadingDialog(context, true)
		is12h = ToolUtil.returnIs12h(pvSpCall)
		initList()
		initDataFromSp()
		initAndUpdateView(false)
		initAdapter()
		if (bundle == null) {
			initDataFromWatch()
		} else {
			closeDialog()
		}
		initPos()
	}

	/**
	 * If the stored start equals the stored end in both hour and minute, the bean gets the default
	 * times and interval. Otherwise it gets the stored ones. The enable flag and cycle are left
	 * alone. The bean is changed in place and returned, or null if there is no bean.
	 */
	private fun getDefaultInActivityAlertBean(): InActivityAlertBean? {
		if (pvSpCall.inactivityAlertStartHour == pvSpCall.inactivityAlertEndHour && pvSpCall.inactivityAlertStartMin == pvSpCall.inactivityAlertEndMin) {
			inActivityAlertBean?.startHour = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_START_HOUR
			inActivityAlertBean?.startMin = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_START_MIN
			inActivityAlertBean?.endHour = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_END_HOUR
			inActivityAlertBean?.endMin = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_END_MIN
			inActivityAlertBean?.interval = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_INTERVAL
		} else {
			inActivityAlertBean?.startHour = pvSpCall.inactivityAlertStartHour
			inActivityAlertBean?.startMin = pvSpCall.inactivityAlertStartMin
			inActivityAlertBean?.endHour = pvSpCall.inactivityAlertEndHour
			inActivityAlertBean?.endMin = pvSpCall.inactivityAlertEndMin
			inActivityAlertBean?.interval = pvSpCall.inactivityAlertInterval
		}
		return inActivityAlertBean
	}

	override fun goBack() {
		UIManager.changeUI(SettingAdvancedSettingUI::class.java)
	}

	/**
	 * The checks run in order: connection, at least one day when enabled, start differing from end
	 * when enabled, and the interval fitting inside the window.
	 */
	override fun goSave() {
		if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) return
		if (ToolUtil.getToggleButtons(toggleButtons!!) == 0 && inActivityAlertBean?.enable!!) {
			if (System.currentTimeMillis() - toastTime > 2000) {
				toastTime = System.currentTimeMillis()
				ViewUtil.showToast(context, R.string.s_inactivity_alert_no_select_cycle_tip)
			}
			return
		}
		if (inActivityAlertBean?.enable!! && inActivityAlertBean!!.startHour == inActivityAlertBean?.endHour && inActivityAlertBean?.startMin == inActivityAlertBean?.endMin) {
			ViewUtil.showToast(context, R.string.s_start_not_same_end)
			return
		}
		startTimeToMin = inActivityAlertBean!!.startHour * 60 + inActivityAlertBean!!.startMin
		endTimeTomin = inActivityAlertBean!!.endHour * 60 + inActivityAlertBean!!.endMin

		// When the start is not before the end, the window crosses midnight, so 1440 is added to
		// the end. For 22:00 to 06:00 with a 60 minute interval: 1320 + 60 = 1380 ≤ 360 + 1440 =
		// 1800, so it passes. For 09:00 to 09:30 with 60 minutes: 540 + 60 = 600 > 570, so it is
		// rejected.
		if (startTimeToMin < endTimeTomin) {
			if (startTimeToMin + inActivityAlertBean!!.interval > endTimeTomin) {
				ViewUtil.showToast(context, R.string.s_reminder_interval_tip)
				return
			}
		} else {
			if (startTimeToMin + inActivityAlertBean!!.interval > endTimeTomin + 1440) {
				ViewUtil.showToast(context, R.string.s_reminder_interval_tip)
				return
			}
		}
		showLoadingDialog(context, true)
		// Enable is sent as 1 or 0, and the cycle is read fresh from the toggles. The loading
		// dialog stays open until onBluetoothResult.
		with (pvBluetoothCall) {
			setInactivityAlert(
                    pvBluetoothCallback,
                    if (inActivityAlertBean?.enable!!) 1 else 0,
                    ToolUtil.getToggleButtons(toggleButtons!!),
                    inActivityAlertBean?.interval!!,
                    inActivityAlertBean!!.startHour,
                    inActivityAlertBean!!.startMin,
                    inActivityAlertBean!!.endHour,
                    inActivityAlertBean!!.endMin
            )
		}
	}

	/**
	 * Both dialogs close for any command type before the type is checked.
	 */
	override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
		closeDialog()
		DialogUtil.closeDialog()
		if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_INACTIVITY_ALERT) {
			LogUtil.i(TAG, "设置久坐提醒:$isSuccess")
			ViewUtil.showToastResult(context, isSuccess)
			if (isSuccess) {
				goBack()
			} else {
				// A failed set restores the stored enable flag and redraws the list.
				inActivityAlertBean?.enable = pvSpCall.inactivityAlertSwitch
				updateView(false)
			}
		} else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_INACTIVITY_ALERT) {
			LogUtil.i(TAG, "获取久坐提醒:$isSuccess")
			if (isSuccess) {
				// Reloads the bean, redraws the list and moves the interval wheel position to the
				// reloaded interval.
				initDataFromSp()
				updateView(false)
				initPos()
			}
		}
	}

	override fun getID(): String = ID.SETTING_INACTIVITY_ALERT

	/**
	 * A bean passed in the bundle takes priority over the stored values.
	 */
	private fun initDataFromSp() {
		inActivityAlertBean = if (bundle != null) {
			bundle?.getSerializable(PublicConstant.SET_VALUE) as InActivityAlertBean
		} else {
			InActivityAlertBean(pvSpCall.inactivityAlertSwitch, pvSpCall.inactivityAlertInterval, pvSpCall.inactivityAlertStartHour, pvSpCall.inactivityAlertStartMin, pvSpCall.inactivityAlertEndHour, pvSpCall.inactivityAlertEndMin, pvSpCall.inactivityAlertCycle)
		}
	}

	/**
	 * With isUpdate true, the current toggle states are copied into bean.cycle before the toggles
	 * are rewritten, so the user's day picks survive the redraw. Toggles are written back only
	 * while enabled.
	 */
	private fun updateView(isUpdate: Boolean) {
		if (!inActivityAlertBean?.enable!! && isInit) {
			getDefaultInActivityAlertBean()
			initPos()
			isInit = false
		}
		initShowItemList()
		adapter?.addDatas(showItems)
		ll_repeat?.visibility = if (inActivityAlertBean?.enable!!) View.VISIBLE else View.GONE
		if (isUpdate) {
			inActivityAlertBean?.cycle = ToolUtil.getToggleButtons(toggleButtons!!)
		}
		if (inActivityAlertBean?.enable!!) {
			ToolUtil.setToggleButtons(inActivityAlertBean?.cycle!!, toggleButtons!!)
		}
	}

	/**
	 * Unlike updateView, this applies defaults whenever the bean is disabled, and it always writes
	 * the cycle to the toggles.
	 */
	private fun initAndUpdateView(isUpdate: Boolean) {
		if (!inActivityAlertBean?.enable!!) {
			getDefaultInActivityAlertBean()
			initPos()
		}
		initShowItemList()
		adapter?.addDatas(showItems)
		ll_repeat?.visibility = if (inActivityAlertBean?.enable!!) View.VISIBLE else View.GONE
		if (isUpdate) {
			inActivityAlertBean?.cycle = ToolUtil.getToggleButtons(toggleButtons!!)
		}
		ToolUtil.setToggleButtons(inActivityAlertBean?.cycle!!, toggleButtons!!)
	}

	private fun initAdapter() {
		adapter?.addDatas(showItems)
	}

	private fun initDataFromWatch() {
		if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
			pvBluetoothCall.getInactivityAlert(pvBluetoothCallback)
		} else {
			closeDialog()
			DialogUtil.closeDialog()
		}
    }

	/**
	 * Linear search for the bean's interval in trackList. If nothing matches, intervalPos keeps
	 * its previous value.
	 */
	private fun initPos() {
		LogUtil.i(TAG, "164--inActivityAlertBean.interval: ${inActivityAlertBean?.interval}")
		LogUtil.i(TAG, "inActivityAlertBean.interval: ${inActivityAlertBean?.interval}")
		for ((i, interval) in trackList!!.withIndex()) {
			if (interval.toInt() == inActivityAlertBean?.interval) {
				intervalPos = i
				break
			}
		}
	}

	/**
	 * The list is rebuilt from scratch on each call, so its rows always reflect the current bean.
	 */
	private fun initShowItemList() {
		showItems = ToolUtil.initList(showItems)
		// The switch row's second argument is 1 when disabled and 0 when enabled.
		showItems.add(ShowItem(R.string.s_inactivity_alert, if (!inActivityAlertBean?.enable!!) 1 else 0))
		LogUtil.i(TAG, "176---inActivityAlertBean.interval: ${inActivityAlertBean?.interval}")
		showItems.add(ShowItem(R.string.s_after, String.format("%s", inActivityAlertBean?.interval), context.getString(R.string.s_min_lower), -1, inActivityAlertBean?.enable!!))

		// For example, 13:30 is 13 * 60 + 30 = 810, which is not below 720, so it counts as PM.
		issAm = inActivityAlertBean?.startHour!! * 60 + inActivityAlertBean?.startMin!! < 720
		iseAm = inActivityAlertBean?.endHour!! * 60 + inActivityAlertBean?.endMin!! < 720

        val sTime = ToolUtil.getHourShowValue(inActivityAlertBean?.startHour!!, is12h == 1, issAm)
		val eTime = ToolUtil.getHourShowValue(inActivityAlertBean?.endHour!!, is12h == 1, iseAm)

		val s_am = if (is12h == 1) "" else if (issAm) context.resources.getString(R.string.s_am) else context.resources.getString(R.string.s_pm)
		val e_am = if (is12h == 1) "" else if (iseAm) context.resources.getString(R.string.s_am) else context.resources.getString(R.string.s_pm)

		showItems.add(ShowItem(R.string.s_ad_bed_time,
                "${FormatUtil.addZero(sTime)} : ${FormatUtil.addZero(inActivityAlertBean?.startMin!!)}$s_am",
                "",
                -1,
                inActivityAlertBean?.enable!!))
		showItems.add(ShowItem(R.string.s_ad_end_time,
                "${FormatUtil.addZero(eTime)} : ${FormatUtil.addZero(inActivityAlertBean?.endMin!!)}$e_am",
                "",
                -1,
                inActivityAlertBean?.enable!!))
	}

	/**
	 * The inflated layout becomes middle. The RecyclerView and the repeat row are looked up inside
	 * it.
	 */
	private fun initView() {
		val view = View.inflate(context, R.layout.ui_setting_advanced_setting_inactivity, null)
		middle = view as ViewGroup
		rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
		ll_repeat = middle?.findViewById(R.id.ll_setting_advanced_inactivity_alert_repeat)
		adapter = SettingTypeRecyclerAdapter()
		adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
			override fun onItemClick(v: View, position: Int) {
				// Row 0 is the switch, handled by onToggleClick. Row 1 opens the interval wheel.
				// Row 2 edits the start time and row 3 the end time.
				if (position == 0) return
				if (position == 1) {
					showInterval()
				} else {
					showTimeDialog(position == 2)
				}
			}

			override fun onToggleClick(v: View, position: Int) {
				// Turning the switch on goes through updateView(true), which saves the toggle
				// states into the bean. Turning it off only redraws the rows and hides the repeat
				// row.
				inActivityAlertBean?.enable = !inActivityAlertBean?.enable!!
				if (inActivityAlertBean?.enable!!) {
					updateView(true)
				} else {
					initShowItemList()
					adapter?.addDatas(showItems)
					ll_repeat?.visibility = if (inActivityAlertBean?.enable!!) View.VISIBLE else View.GONE
					if (inActivityAlertBean?.enable!!) {
						ToolUtil.setToggleButtons(if (inActivityAlertBean?.enable!!) inActivityAlertBean?.cycle!! else 0, toggleButtons!!)
					}
				}
			}
		})
		rv_setting?.adapter = adapter
		if (toggleButtons == null || toggleButtons!!.size == 0) {
			toggleButtons = ArrayList()
		}
		// The Monday-to-Sunday order here is the order ToolUtil uses when turning the toggles into
		// a cycle value and back.
		val toggleButtonArray = arrayOf(
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_monday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_tuesday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_wednesday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_thursday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_friday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_saturday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_sunday)!!)
		toggleButtons?.addAll(Arrays.asList(*toggleButtonArray))

		DiffUIFromCustomTypeUtil.updateReminderToggleBG(*toggleButtonArray)
		DiffUIFromCustomTypeUtil.updateTitleTextColor(context, (middle!!.findViewById(R.id.tv_text_repeat) as TextView?)!!)
	}

	/**
	 * A cycle value of 0 is treated by goSave as no day selected.
	 */
	private fun initList() {
		trackList = ToolUtil.returnSettingAdvancedTrackList()
		hourList = ToolUtil.returnHourList(is12h > 0)
		minList = ToolUtil.returnMinuteList()
		apmList = ToolUtil.returnAMAndPm(context, is12h > 0)
		if (minStrList == null || minStrList!!.size == 0) {
			minStrList = ArrayList()
			minStrList?.add(context.resources.getString(R.string.s_min_lower))
		}
	}

	/**
	 * The pick is kept in tempInterval and is written to the bean only when OK is pressed. Only
	 * the left wheel changes it.
	 */
	private fun showInterval() {
		DialogUtil.showWheelCustomDialog(context as Activity, trackList, intervalPos, null, 0, minStrList, 0, object : WheelCustomDialog.OnWheelDialogStatusClickListener {
			private var tempInterval: Int? = inActivityAlertBean?.interval

			override fun onOkWheelStatusClick() {
				inActivityAlertBean?.interval = tempInterval!!
				updateView(true)
			}

			override fun endSelect(v: View, id: Int, text: String) {
				if (v.tag as Int == WheelLinearLayout.LEFT_TAG) {
					tempInterval = Integer.parseInt(text)
					// The position is derived from the value. For example, 45 gives 45 / 15 - 1 =
					// 2.
					intervalPos = tempInterval!! / 15 - 1
				}
			}

		})
	}

	/**
	 * Removes this screen from UIManager whenever it is paused.
	 */
	override fun onPause() {
		super.onPause()
		UIManager.deleteUI(SettingAdvancedInactivityAlertUI::class.java)
	}

	/**
	 * The picker opens on the current hour and minute. Its am/pm column gets 0 for AM and 1 for
	 * PM, taken from issAm or iseAm.
	 */
	private fun showTimeDialog(isStart: Boolean) {
		DialogUtil.showWheelCustomDialog(context as Activity,
                if (isStart) inActivityAlertBean?.startHour!! else inActivityAlertBean?.endHour!!,
                if (if (isStart) issAm else iseAm) 0 else 1,
                if (isStart) inActivityAlertBean?.startMin!! else inActivityAlertBean?.endMin!!,
                is12h == 1,
                object : WheelCustomDialog.OnTimePickerWheelDialogStatusClickListener {
                override fun onOkTimePickerWheelStatusClick(p1: Int, pv1: String?, p2: Int, pv2: String?, p3: Int, pv3: String?) {
				}

				// apm 0 means AM. The hour is stored as the picker returns it, and
				// updateView(true) redraws the rows and keeps the toggle states.
				override fun onOkTimePickerSelectClick(hour: Int, minute: Int, apm: Int) {
					if (isStart) {
						inActivityAlertBean?.startHour = hour
						inActivityAlertBean?.startMin = minute
						issAm = if (apm == 0) true else false
					} else {
						inActivityAlertBean?.endHour = hour
						inActivityAlertBean?.endMin = minute
						iseAm = if (apm == 0) true else false
					}
					updateView(true)
				}

				override fun onOkWheelStatusClick() {
				}

			})
	}
}
