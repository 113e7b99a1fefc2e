/*
 * Lets the user view and edit a preset sleep window, made of an enable flag, a bedtime and a wake
 * time, and sends it to a connected watch. initData loads a PresetSleepSettingBean from the bundle
 * or from stored preferences and builds the wheel lists and the adapter. It then draws three rows
 * and, if the watch is connected, asks the watch for its current settings. Tapping a row opens a
 * time wheel that writes into the bean and the AM flags, and the toggle flips the enable flag.
 * goSave checks the window, sends it to the watch, and on SET_AUTO_SLEEP success stores the switch
 * state and returns to the advanced settings screen.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.PresetSleepSettingBean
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
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

/**
 * @desc:预设睡眠
 */
class SettingAdvancedPresetSleepUI(context: Context) : BaseUI(context) {
    companion object {
        /**
         * Tag passed to LogUtil for this screen's log lines.
         */
        private var TAG = "SettingAdvancedPresetSleepUI"
    }


    /**
     * Holds the state being edited. Later methods dereference it and its fields with !!, so
     * initData must fill it before rows are drawn or clicks are handled.
     */
    private var presetSleepSettingBean: PresetSleepSettingBean? = null

    //目前是12小时制还是24小时制
    private var is12h = 0

    //12小时制下目前设置的开始/结束时间是否为AM，在AM的时候该值为true，在PM的时候该值为false
    private var issAm = true
    /**
     * Both flags come from minutes since midnight compared with 720. For example, 23:00 gives
     * 1380, so the flag is false (PM), and 07:00 gives 420, so it is true (AM).
     */
    private var iseAm = true

    //小时列表
    private var hourList: List<String>? = null

    //分钟列表
    private var minList: List<String>? = null

    //AM&PM列表
    private var apmList: List<String>? = null

    private var adapter: SettingTypeRecyclerAdapter? = null

    /**
     * Rows are kept in this order: toggle, bedtime, wake time. The click handler in initAdapter
     * relies on these positions.
     */
    private var showItems: MutableList<ShowItem> = mutableListOf()
    private var rv_setting: RecyclerView? = null

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
    }

    override fun initData() {
        // Read from preferences through ToolUtil. It chooses the hour list and decides whether the
        // AM/PM suffix is shown.
        is12h = ToolUtil.returnIs12h(pvSpCall)
        if (bundle == null) {
            initDataFromSp()
        } else {
            // A bundle value replaces the stored preferences. The AM flags are derived the same
            // way as in initDataFromSp.
            presetSleepSettingBean = bundle?.getSerializable(PublicConstant.SET_VALUE) as PresetSleepSettingBean
            issAm = presetSleepSettingBean!!.bedHour!! * 60 + presetSleepSettingBean!!.bedMin!! < 12 * 60
            iseAm = presetSleepSettingBean!!.awakeHour!! * 60 + presetSleepSettingBean!!.awakeMin!! < 12 * 60
        }
        //先初始化列表数据，adapter的适配
        initList()
        // The adapter must exist before initShowItemList, because rows reach the screen only
        // through adapter?.addDatas.
        initAdapter()
        //初始化item的显示数据
        initShowItemList()
        // The watch is queried last, so the stored values stay visible until its reply arrives.
        initDataFromWatch()
    }

    private fun initDataFromSp() {
        if (presetSleepSettingBean == null) {
            presetSleepSettingBean = PresetSleepSettingBean()
        }

        // All four values at zero are treated as never set, so the default window 23:00 to 07:00
        // is written back into preferences. A window saved as 00:00 to 00:00 also matches this
        // check.
        if (pvSpCall!!.bedtimeHour == 0 && pvSpCall!!.bedTimeMin == 0 && pvSpCall!!.awakeTimeHour == 0 && pvSpCall!!.awakeTimeMin == 0) {
            pvSpCall!!.bedtimeHour = 23
            pvSpCall!!.awakeTimeHour = 7
        }

        presetSleepSettingBean?.enable = pvSpCall!!.autoSleepSwitch
        presetSleepSettingBean?.bedHour = pvSpCall!!.bedtimeHour
        presetSleepSettingBean?.bedMin = pvSpCall!!.bedTimeMin
        presetSleepSettingBean?.awakeHour = pvSpCall!!.awakeTimeHour
        presetSleepSettingBean?.awakeMin = pvSpCall!!.awakeTimeMin

        issAm = presetSleepSettingBean!!.bedHour!! * 60 + presetSleepSettingBean!!.bedMin!! < 12 * 60
        iseAm = presetSleepSettingBean!!.awakeHour!! * 60 + presetSleepSettingBean!!.awakeMin!! < 12 * 60

    }

    private fun initDataFromWatch() {
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {

            //L11、L28T 不获取开关设置
            if (DiffUIFromDeviceTypeUtil.returnDeviceType() != "L11" && DiffUIFromDeviceTypeUtil.returnDeviceType() != "L28T") {
                // The switch state is requested only for device types other than L11 and L28T.
                pvBluetoothCall!!.getSwitchSetting(pvBluetoothCallback)
            }
            // This loading dialog is closed by the GET_AUTO_SLEEP branch of onBluetoothSuccess or
            // by onBluetoothFail.
            showLoadingDialog(context, true)
            pvBluetoothCall!!.getAutoSleep(pvBluetoothCallback)
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java)
    }

    override fun goSave() {
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            // Equal bedtime and wake time are rejected only while the feature is enabled. When it
            // is disabled, an equal pair is sent as it is.
            if (presetSleepSettingBean?.bedHour == presetSleepSettingBean?.awakeHour && presetSleepSettingBean?.bedMin == presetSleepSettingBean?.awakeMin && presetSleepSettingBean!!.enable!!) {
                ViewUtil.showToast(context, R.string.s_start_not_same_end)
                return
            }
            showLoadingDialog(context, true)

            var bedHour = presetSleepSettingBean?.bedHour
            var bedMin = presetSleepSettingBean?.bedMin
            var awakeHour = presetSleepSettingBean?.awakeHour
            var awakeMin = presetSleepSettingBean?.awakeMin

            // L11 and L28T get no switch command. For them, a disabled feature is sent as an
            // all-zero window instead.
            if (DiffUIFromDeviceTypeUtil.returnDeviceType() == "L11" || DiffUIFromDeviceTypeUtil.returnDeviceType() == "L28T") {
                if (!presetSleepSettingBean!!.enable!!) {
                    bedHour = 0
                    bedMin = 0
                    awakeHour = 0
                    awakeMin = 0
                }
            } else {
                // Switch id 3 carries the enable flag. Its reply is handled in the SET_SWITCH
                // branches of the callbacks.
                pvBluetoothCall!!.setSwitchSetting(pvBluetoothCallback, 3, presetSleepSettingBean!!.enable!!)
            }

            //127：一周七天全部选中
            pvBluetoothCall!!.setAutoSleep(pvBluetoothCallback, bedHour!!, bedMin!!, awakeHour!!, awakeMin!!, 127)
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        //获取预设睡眠成功
        if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.GET_AUTO_SLEEP) {
            LogUtil.i(TAG, "获取自动睡眠时间成功")
            // After a successful read, the bean and the AM flags are rebuilt from preferences and
            // the rows are redrawn.
            initDataFromSp()
            initShowItemList()
            closeDialog()
            DialogUtil.closeDialog()
        }
        //设置预设睡眠成功
        if (bluetoothCommandType === PVBluetoothCallback.BluetoothCommandType.SET_AUTO_SLEEP) {
            ViewUtil.showToastSuccess(context)
            // The switch state is stored only after the watch confirms the window.
            pvSpCall!!.autoSleepSwitch = presetSleepSettingBean?.enable!!
            closeDialog()
            DialogUtil.closeDialog()
            this.goBack()
        }

        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_SWITCH) {
            closeDialog()
            DialogUtil.closeDialog()
        }
    }

    /**
     * Any failure closes both dialogs, but only the two set commands show a failure toast. A
     * failed read leaves the values already on screen.
     */
    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        closeDialog()
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_AUTO_SLEEP -> {
                ViewUtil.showToastFailed(context)
            }
            PVBluetoothCallback.BluetoothCommandType.SET_SWITCH -> {
                ViewUtil.showToastFailed(context)
            }

            else -> {}
        }
    }

    override fun getID(): String = ID.SETTING_ADVANCED_SETTING_PRESET_SLEEP

    /**
     * 初始化集合
     */
    private fun initList() {
        //根据是12小时还是24小时制，选择初始化小时不同的值
        hourList = ToolUtil.returnHourList(is12h > 0)
        minList = ToolUtil.returnMinuteList()
        apmList = ToolUtil.returnAMAndPm(context, is12h > 0)
    }

    /**
     * 初始化适配器，点击事件
     */
    private fun initAdapter() {
        if (adapter == null) {
            adapter = SettingTypeRecyclerAdapter()
        }
        rv_setting?.adapter = adapter
        //item的点击事件
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Position 0 is the toggle row, whose taps arrive through onToggleClick. Position
                // 1 edits the bedtime and position 2 the wake time.
                if (position == 0) {
                    return
                }
                showTimeDialog(position == 1)
            }

            override fun onToggleClick(v: View, position: Int) {
                // After the flip, the rows are rebuilt so the two time rows take the new enable
                // state.
                presetSleepSettingBean?.enable = !presetSleepSettingBean?.enable!!
                initShowItemList()
            }

        })
    }

    /**
     * 显示时间选择对话框
     *
     * @param isStart
     */
    private fun showTimeDialog(isStart: Boolean) {
        // The wheel opens on the current hour and minute, with AM/PM index 0 for AM and 1 for PM,
        // and in 12-hour mode when is12h is 1.
        DialogUtil.showWheelCustomDialog(context as Activity, if (isStart) presetSleepSettingBean!!.bedHour!! else presetSleepSettingBean!!.awakeHour!!, if ((if (isStart) issAm else iseAm)) 0 else 1, if (isStart) presetSleepSettingBean!!.bedMin!! else presetSleepSettingBean!!.awakeMin!!, is12h == 1, object : WheelCustomDialog.OnTimePickerWheelDialogStatusClickListener {
            override fun onOkTimePickerSelectClick(hour: Int, minute: Int, apm: Int) {
                if (isStart) {
                    presetSleepSettingBean?.bedHour = hour
                    presetSleepSettingBean?.bedMin = minute
                    // The hour is stored as the dialog returns it. The AM flag is true only for
                    // apm index 0.
                    issAm = apm == 0
                } else {
                    presetSleepSettingBean?.awakeHour = hour
                    presetSleepSettingBean?.awakeMin = minute
                    iseAm = apm == 0
                }
                initShowItemList()
            }

            override fun onOkWheelStatusClick() {}

            override fun onOkTimePickerWheelStatusClick(value1: Int, text1: String?, value2: Int, text2: String?, value3: Int, text3: String?) {}

        })
    }

    /**
     * 更新 item 的显示数据
     */
    private fun initShowItemList() {
        // The list is run through ToolUtil.initList before the three rows are appended again.
        showItems = ToolUtil.initList(showItems)

        //显示的时间，由于12/24转换，此显示的时间会出现改变
        val showBedTimeHour = ToolUtil.getHourShowValue(presetSleepSettingBean!!.bedHour!!, is12h == 1, issAm)
        // The shown hour can differ from the stored hour, because getHourShowValue takes the
        // 12-hour flag and the AM flag into account.
        val showAwakeTimeHour = ToolUtil.getHourShowValue(presetSleepSettingBean!!.awakeHour!!, is12h == 1, iseAm)

        //时间后缀 AM PM，is12h 为 1 时不显示
        val bedTitleAmPm =
                if (is12h == 1) {
                    ""
                } else {
                    if (issAm)
                        context.resources.getString(R.string.s_am)
                    else
                        context.resources.getString(R.string.s_pm)
                }
        val awakeTitleAmPm =
                if (is12h != 1) {
                    if (iseAm)
                        context.resources.getString(R.string.s_am)
                    else
                        context.resources.getString(R.string.s_pm)
                } else {
                    ""
                }

        //开关状态：开启为 0，关闭为 1
        showItems.add(ShowItem(R.string.s_auto_sleep, if (presetSleepSettingBean!!.enable!!) 0 else 1))

        // For example, bedHour 23 and bedMin 0 with is12h 1 give the text "23 : 00" with no
        // suffix. The last argument passes the enable flag so the row can follow the switch.
        showItems.add(ShowItem(R.string.s_bed_time, "${FormatUtil.addZero(showBedTimeHour)} : ${FormatUtil.addZero(presetSleepSettingBean!!.bedMin!!)}$bedTitleAmPm"
                , "", -1, presetSleepSettingBean!!.enable!!))

        showItems.add(ShowItem(R.string.s_awake_time, "${FormatUtil.addZero(showAwakeTimeHour)} : ${FormatUtil.addZero(presetSleepSettingBean!!.awakeMin!!)}$awakeTitleAmPm"
                , "", -1, presetSleepSettingBean!!.enable!!))

        // The rebuilt list is handed to the adapter, which is how each edit reaches the screen.
        adapter?.addDatas(showItems)
    }

}
