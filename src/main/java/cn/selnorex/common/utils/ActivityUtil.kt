/*
 * Builds the data behind the activity dashboard and routes its taps. It produces the card rows
 * (`ActivityBean` pairs), the progress rings (`SportRingItem`) and a six-week month grid
 * (`DayBean`), opens the matching detail screen, and checks binding, Bluetooth, GPS and network
 * state before a sync. `DiffUIFromDeviceTypeUtil.returnDeviceType()` drives several choices. For
 * "L38I_OEM1_Portronics" the daily totals come from the `PVSPCall` device fields, clamped at zero;
 * for every other type they come from `SportCacheDB`. The `DeviceConfig` flags decide which
 * optional rows, rings and screens appear, and a unit value of 1 selects miles.
 */
package cn.selnorex.common.utils

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.model.ActivityBean
import cn.selnorex.common.model.ActivityBeanItem
import cn.selnorex.common.model.DayBean
import cn.selnorex.common.model.SportRingItem
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.activity.ActivityDetailCaloriesUI
import cn.selnorex.common.view.ui.activity.ActivityDetailDistanceUI
import cn.selnorex.common.view.ui.activity.ActivityDetailHeartRateUI
import cn.selnorex.common.view.ui.activity.ActivityDetailSleepUI
import cn.selnorex.common.view.ui.activity.ActivityDetailSportTimeUI
import cn.selnorex.common.view.ui.activity.ActivityDetailStepUI
import cn.selnorex.common.view.ui.activity.ActivityExerciseNBUI
import cn.selnorex.common.view.ui.activity.ActivityExerciseUI
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil

import java.io.Serializable
import java.util.Calendar

object ActivityUtil {
    private var TAG = "ActivityUtil"

    /*是否显示NB模组*/
    fun isShowNB(): Boolean {
        // Only the "WNB11-A" type counts as an NB device; `returnHeartRateValue` and `changeUI`
        // case 6 test the same string.
        return DiffUIFromDeviceTypeUtil.returnDeviceType() == "WNB11-A"
    }

    /**
     * Clears the caller's list and refills the same instance, which is also returned. Each
     * `ActivityBean` holds two items, each with a visibility flag. Rows are added in a fixed
     * order: steps and sleep, then distance and calories, then an optional active-time and
     * heart-rate row, then an optional workouts row.
     */
    fun returnActivityBeanList(activityBeanList: MutableList<ActivityBean>, heartRateValue: Long, sportDB: SportCacheDB, date: String, pvSpCall: PVSPCall, sleepDBList: ArrayList<SleepDB>): MutableList<ActivityBean> {
        activityBeanList.clear()
        // Device fields are passed through `resetValue`, so a negative device reading shows as 0.
        val isL38IOEM1Portronics: Boolean = DiffUIFromDeviceTypeUtil.returnDeviceType() == "L38I_OEM1_Portronics"//（L38I_OEM1_Portronics：直接使用设备数据，其它使用数据库数据即可）
        activityBeanList.add(ActivityBean(
                ActivityBeanItem(
                        ViewUIConfig.stepIcon,
                        R.string.s_steps,
                        R.string.s_steps_lower,
                        "${if (isL38IOEM1Portronics) resetValue(pvSpCall.deviceStep) else sportDB.step}",
                        ViewUIConfigUtil.returnStepColor()
                ),
                true,
                ActivityBeanItem(
                        ViewUIConfig.sleepIcon,
                        R.string.s_sleep,
                        R.string.s_hours_lower,
                        ToolUtil.returnFormatNum(returnTotalSleep(sleepDBList).toString())!!,
                        ViewUIConfigUtil.returnSleepColor()
                ),
                true
        ))
        // In the device branch `resetValue` returns an Int, so dividing by 1000 truncates; for
        // example, 2500 gives "2" kcal.
        activityBeanList.add(ActivityBean(
                ActivityBeanItem(ViewUIConfig.distanceIcon,
                        R.string.s_distance,
                        returnKmOrMile(pvSpCall),
                        "${returnDistanceValue(if (isL38IOEM1Portronics) resetValue(pvSpCall.deviceDistance) else sportDB.distance, pvSpCall)}",
                        ViewUIConfigUtil.returnDistanceColor()
                ),
                true,
                ActivityBeanItem(ViewUIConfig.caloriesIcon,
                        R.string.s_calories,
                        R.string.s_kcal_lower,
                        "${if (isL38IOEM1Portronics) resetValue(pvSpCall.deviceCalories) / 1000 else sportDB.calories / 1000}",
                        ViewUIConfigUtil.returnCaloriesColor()
                ),
                true
        ))
        // The heart rate is filtered once here and reused by both branches below.
        val tempHeartRateValue: Long = returnHeartRateValue(heartRateValue, pvSpCall, 111);

        // With sport time supported, active time and heart rate share one row, and heart rate is
        // visible only if `funHeartRate` is set. With heart rate alone, it gets a row with an
        // empty, hidden second item. With neither, no row is added.
        if (DeviceConfig.funSportTime) {
            activityBeanList.add(ActivityBean(ActivityBeanItem(
                    ViewUIConfig.activeTimeIcon,
                    R.string.s_active_time,
                    R.string.s_min_lower,
                    "${if (isL38IOEM1Portronics) resetValue(pvSpCall.deviceSportTime).toLong() else sportDB.sportTime}",
                    ViewUIConfigUtil.returnActiveTimeColor()
            ),
                    DeviceConfig.funSportTime,
                    returnHeartRateBean(tempHeartRateValue),
                    DeviceConfig.funHeartRate))
        } else if (DeviceConfig.funHeartRate) {
            activityBeanList.add(ActivityBean(returnHeartRateBean(tempHeartRateValue), DeviceConfig.funHeartRate, ActivityBeanItem(), false))
        }

        // The workouts card has an empty value string and carries a hidden empty item in its
        // second slot.
        if (DeviceConfig.funWorkouts) {
            activityBeanList.add(ActivityBean(
                    ActivityBeanItem(
                            ViewUIConfig.exerciseIcon,
                            R.string.s_exercise,
                            R.string.s_lets_do_it, "",
                            DiffUIFromCustomTypeUtil.updateExerciseColor()
                    ),
                    true,
                    ActivityBeanItem(),
                    false
            ))
        }
        return activityBeanList
    }

    /** 获取总的睡眠时间并转成小时*/
    fun returnTotalSleep(sleepDBList: ArrayList<SleepDB>): Float {
        // The total from `ToolUtil` is divided by 60 to give hours, then passed through
        // `parseFloatNum`; for example, 450 becomes 7.5 before that call.
        return ToolUtil.parseFloatNum(ToolUtil.returnTotalSleep(sleepDBList) / 60f)
    }

    fun returnDistanceValue(meterValue: Int, pvSpCall: PVSPCall): Float {
        // A unit of 1 converts metres to miles; any other unit value falls back to kilometres.
        return if (pvSpCall.unit == 1) UnitUtil.meterToMileN(meterValue) else UnitUtil.meterToKMN(meterValue)
    }

    fun returnCalValue(calValue: Int, pvSpCall: PVSPCall): Float {
        return UnitUtil.carToKCALwithThree(calValue)
    }

    fun returnKmOrMile(pvSpCall: PVSPCall): Int {
        return if (pvSpCall.unit == 1) R.string.s_miles_lower else R.string.s_km_lower
    }

    /**
     * Only "WNB11-A" changes the value. It returns 0 when `lastRealHeartTime` fails
     * `DateUtil.timeInTwoday`, so a stale reading is not shown. Every other type, listed or not,
     * returns the input unchanged.
     */
    fun returnHeartRateValue(heartRateValue: Long, pvSpCall: PVSPCall, num: Int): Long {
        when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
            "WNB11-A" -> {
                val lastRealHeartTime = pvSpCall.lastRealHeartTime
                if (!DateUtil.timeInTwoday(lastRealHeartTime)) {//超两天则重置
                    return 0L
                }
                return heartRateValue
            }
            "P01B", "P01B_TITAN" -> {
                return heartRateValue
            }
            "L38I_OEM1_Portronics" -> {
                return heartRateValue

            }
            else -> return heartRateValue
        }
    }

    /**
     * Any value of 0 or less, including the 0 from the two-day check, is displayed as "---".
     */
    private fun returnHeartRateBean(tempHeartRateValue: Long) = ActivityBeanItem(
            ViewUIConfig.heartRateIcon,
            R.string.s_heart_rate,
            R.string.s_bpm,
            if (tempHeartRateValue.toLong() > 0) tempHeartRateValue.toString() else "---",
            ViewUIConfigUtil.returnHeartRateColor()
    )

    /**
     * A unit of 1 picks the mile label; anything else picks the km label.
     */
    fun returnTotalDistanceUnit(pvspCall: PVSPCall) = if (pvspCall.unit == 1) R.string.s_total_distance_mile else R.string.s_total_distance_km

    /** 返回英里或公里单位*/
    fun returnDistanceUnit(pvspCall: PVSPCall) =
            if (pvspCall.unit == 1) R.string.s_distance_mile else R.string.s_distance_km

    /**
     * Unlike the overloads above, this reads the unit from `PSP` directly instead of from a
     * `PVSPCall`.
     */
    fun returnDistanceValueWithTwo(meterValue: Int) =
            if (PSP.unit == 1) UnitUtil.meterToMileWithTwo(meterValue) else UnitUtil.meterToKMNWithTwo(meterValue)

    /*初始化环形控件中的数据*/
    fun initShowItemList(context: Context, sportDB: SportCacheDB, date: String, pvSpCall: PVSPCall, sleepDBList: ArrayList<SleepDB>): MutableList<SportRingItem> {
        // Each ring's percentage is value * 100 / goal in float arithmetic. For example, 4000
        // steps against a goal of 8000 gives 50f. A goal of 0 yields Infinity, or NaN when the
        // value is also 0.
        val list = ArrayList<SportRingItem>()
        val isL38IOEM1Portronics: Boolean = DiffUIFromDeviceTypeUtil.returnDeviceType() == "L38I_OEM1_Portronics"//（L38I_OEM1_Portronics：直接使用设备数据，其它使用数据库数据即可）
        val step: Float = if (isL38IOEM1Portronics) resetValue(pvSpCall.deviceStep).toFloat() else sportDB.step.toFloat()
        val distance: Float = returnDistanceValue(if (isL38IOEM1Portronics) resetValue(pvSpCall.deviceDistance) else sportDB.distance, pvSpCall)
        // Calories are divided by 1000 before conversion to Float, so the fraction is already
        // dropped; for example, 1999 becomes 1f.
        val calories: Float = ((if (isL38IOEM1Portronics) resetValue(pvSpCall.deviceCalories).toLong() else sportDB.calories) / 1000).toFloat()
        val sportTime: Float = if (isL38IOEM1Portronics) resetValue(pvSpCall.deviceSportTime).toFloat() else sportDB.sportTime.toFloat()
        list.add(SportRingItem(
                ViewUIConfigUtil.returnStepColor(), step,
                step * 100f / pvSpCall.stepGoal, "${pvSpCall.stepGoal} ${context.getString(R.string.s_steps_lower)}"
        ))
        list.add(SportRingItem(
                ViewUIConfigUtil.returnDistanceColor(), distance,
                distance * 100f / pvSpCall.distanceGoal,
                "${pvSpCall.distanceGoal} ${context.getString(returnKmOrMile(pvSpCall))}"
        ))
        list.add(SportRingItem(
                ViewUIConfigUtil.returnCaloriesColor(), calories,
                calories * 100f / pvSpCall.caloriesGoal,
                "${pvSpCall.caloriesGoal} ${context.getString(R.string.s_kcal_lower)}"
        ))
        // Active time and sleep rings are appended after the three fixed rings only when their
        // flags are set, so list indices shift with the configuration.
        if (DeviceConfig.funSportTime) {
            list.add(SportRingItem(
                    ViewUIConfigUtil.returnActiveTimeColor(), sportTime, sportTime * 100f / pvSpCall.sportTimeGoal,
                    "${pvSpCall.sportTimeGoal} ${context.getString(R.string.s_min_lower)}"
            ))
        }
        if (DeviceConfig.funSleepTime) {
            val totalSleep = returnTotalSleep(sleepDBList).toFloat()
            list.add(SportRingItem(
                    ViewUIConfigUtil.returnSleepColor(),
                    totalSleep,
                    totalSleep * 100f / pvSpCall.sleepGoal,
                    "${pvSpCall.sleepGoal} ${context.getString(R.string.s_hours_lower)}"
            ))
        }
        return list
    }

    /*设备数据若小于0，则为0*/
    private fun resetValue(deviceSportTime: Int): Int {
        // Clamps negative device readings to 0; non-negative values pass through unchanged.
        return if (deviceSportTime < 0) 0 else deviceSportTime
    }

    /** 返回dayBean
     *  @param startCalendar 当前正在查看日期的类
     * */
    fun returnDayBeanList(startCalendar: Calendar, lists: MutableList<DayBean>?, isCurrentMonth: Boolean): MutableList<DayBean> {
        // `today` is the date of the month being viewed, not necessarily the system date.
        val today = startCalendar.get(Calendar.DATE)
        // The clone lets the loop step through dates without moving the caller's calendar.
        val itemCalendar = startCalendar.clone() as Calendar//需要操作的，每一项中的item时间
        startCalendar.firstDayOfWeek = Calendar.SUNDAY
        itemCalendar.set(Calendar.DATE, 1)
        // Maps Monday..Sunday to 1..7, so the grid starts on a Monday. For example, if the 1st is
        // a Wednesday, `DAY_OF_WEEK` is 4, so `currentDay` is 3 and the start moves back 2 days.
        var currentDay = itemCalendar.get(Calendar.DAY_OF_WEEK) - 1//开始计算月份中的第一天是星期的多少
        if (currentDay == 0) {
            currentDay = 7//星期天改为7
        }
        itemCalendar.add(Calendar.DATE, 1 - currentDay)//从上个月时间开始算起，需要从其中选取日期中的数字

        // A passed-in list is cleared and reused; null creates a new one.
        val dayData = lists ?: mutableListOf()
        if (!dayData.isEmpty()) {
            dayData.clear()
        }
        // For the current month, days after today fall outside this range and are typed
        // `NEXT_MONTH`.
        val totalDay = if (isCurrentMonth) Calendar.getInstance().get(Calendar.DATE) else startCalendar.getActualMaximum(Calendar.DATE) //当月取今天的日期，否则取月份中的总天数
        // 42 cells give six full weeks. With `currentDay` 3 and `totalDay` 31, indices 0–1 are the
        // previous month, 2–32 the month itself, and 33–41 the next month.
        for (i in 0..41) {
            val monthType: Int = if (i < currentDay - 1) {
                //上月（下标小于月份中第一天是星期的多少-1）
                PublicConstant.LAST_MONTH
            } else if (i < currentDay - 1 + totalDay) {
                //当月
                if (i == currentDay - 2 + today) {
                    PublicConstant.CURRENT_DAY
                } else {
                    PublicConstant.CURRENT_MONTH
                }
            } else {
                //下月
                PublicConstant.NEXT_MONTH
            }
            dayData.add(DayBean(itemCalendar.get(Calendar.DATE), monthType))
            itemCalendar.add(Calendar.DATE, 1)
        }
        return dayData
    }

    /**
     * Maps a card index to a detail screen and puts the calendar into the bundle; when one is
     * passed in, the caller's bundle is modified. In adapter mode, any position above 0 is shifted
     * up by one, so adapter position 1 opens distance. Positions outside 0..6 do nothing.
     */
    fun changeUI(position: Int, isAdapter: Boolean, bundle: Bundle?, calendar: Calendar) {
        var position = position
        if (isAdapter && position > 0) {
            position += 1
        }
        val mBundle = bundle ?: Bundle()
        mBundle.putSerializable(PublicConstant.BUNDLE_CALENDAR, calendar)
        when (position) {
            0 -> {
                LogUtil.i(TAG, "主页面：步数详情")
                UIManager.changeUI(ActivityDetailStepUI::class.java, mBundle, false)
            }
            1 -> {
                LogUtil.i(TAG, "主页面：睡眠详情")
                UIManager.changeUI(ActivityDetailSleepUI::class.java, mBundle, false)
            }
            2 -> {
                LogUtil.i(TAG, "主页面：距离详情")
                UIManager.changeUI(ActivityDetailDistanceUI::class.java, mBundle, false)
            }
            3 -> {
                LogUtil.i(TAG, "主页面：卡路里详情")
                UIManager.changeUI(ActivityDetailCaloriesUI::class.java, mBundle, false)
            }
            4 -> {
                LogUtil.i(TAG, "主页面：运动时长详情")
                // Case 4 opens heart rate when heart rate is supported without sport time, and
                // sleep when only sleep is supported. Every other combination opens the sport-time
                // screen.
                UIManager.changeUI(
                        if (DeviceConfig.funHeartRate && !DeviceConfig.funSportTime) {
                            ActivityDetailHeartRateUI::class.java
                        } else if (!DeviceConfig.funHeartRate && DeviceConfig.funSleepTime && !DeviceConfig.funSportTime) {
                            ActivityDetailSleepUI::class.java
                        } else {
                            ActivityDetailSportTimeUI::class.java
                        }, mBundle, false)
            }
            5 -> {
                LogUtil.i(TAG, "主页面：心率详情")
                // Reached directly in non-adapter mode (heart rate), or from adapter position 4
                // (sleep).
                UIManager.changeUI(if (!isAdapter) {
                    ActivityDetailHeartRateUI::class.java
                } else {
                    ActivityDetailSleepUI::class.java
                }, mBundle, false)
            }
            6 -> {
                /** 判断运动是否为Nb设备, true: 非Nb设备使用： 其他默认为nb设备*/
                if (DiffUIFromDeviceTypeUtil.returnDeviceType() != "WNB11-A") {
                    UIManager.changeUI(ActivityExerciseUI::class.java, mBundle, false)
                } else {
                    // The NB exercise screen is opened without the bundle, so it does not receive
                    // the calendar.
                    UIManager.changeUI(ActivityExerciseNBUI::class.java)
                }
            }
        }
    }

    /**
     * Falls back to a new current-time `Calendar` when the bundle holds none; callers cast the
     * `Serializable` result.
     */
    fun returnCalendar(bundle: Bundle): Serializable {
        return bundle.getSerializable(PublicConstant.BUNDLE_CALENDAR)
                ?: Calendar.getInstance()
    }

    /** 用于详情页面：检测蓝牙是否开启，若蓝牙权限未授权，则提示开启，若已连接则返回true*/
    fun checkUpdateState(context: Context, pvBluetoothCall: PVBluetoothCall): Boolean {
        // Returns true only when this check passes and the device is connected. A passed check
        // without a connection shows the disconnected toast; a failed check returns false without
        // a toast from this method.
        if (ToolUtil.checkBluetoothStatus(context, context.resources.getString(R.string.s_bluetooth_not_supported))) {//如果开启，则判断是否连接
            if (pvBluetoothCall.isConnect) {
                return true
            } else {//若未连接，则提示：已断开
                ViewUtil.showToast(context, R.string.s_public_ble_disconnected)
            }
        }
        return false
    }

    /** 主页面：检测蓝牙是否开启（通过权限来判断是否授权开启）
     * 默认已开启蓝牙，且已连接后，再显示下拉刷新*/
    fun checkBluetoothSync(context: Context, isAuto: Boolean, pvBluetoothCall: PVBluetoothCall): Boolean {
        // An unbound watch always returns false, but only an automatic sync opens the bind screen.
        if (!ToolUtil.checkWatchBindState()) {//当点击下拉刷新时，点击后，未绑定则进行绑定
            if (isAuto) {//自动同步
                DiffUIFromCustomTypeUtil.goNextStartBindUI()
            }
            return false
        } else {//其它情况，则进行下拉连接
            // `isStart` is false here, so a failed connection also shows the disconnected toast.
            if (!startConnScan(context, false, pvBluetoothCall)) {
                LogUtil.i(TAG, "未连接")
                return false
            }
        }
        return true
    }

    /** 开启连接
     * @param isStart ：是否为开始：为true时不提示蓝牙已断开*/
    fun startConnScan(context: Context, isStart: Boolean, pvBluetoothCall: PVBluetoothCall): Boolean {
        // Defaults to allowing the Bluetooth-enable dialog.
        return startConnScan(context, isStart, pvBluetoothCall, true)
    }

    /** 扫描连接
     *
     * @param isStart 是否为创建UI：为false时提示蓝牙已断开
     * @param isShowBleOpenDialog 是否弹出设置蓝牙对话框给用户进行开启：
     *                            因为不是每次进页面都希望弹出对话框，所以存在点击后才需要弹出对话框该情况
     * @return true：已连接上
     *         false：执行了操作（未连接上）
     * */
    fun startConnScan(context: Context, isStart: Boolean, pvBluetoothCall: PVBluetoothCall, isShowBleOpenDialog: Boolean): Boolean {
        // On a failed connection check, a scan-connect is tried only if GPS permission is granted
        // and GPS is on. The method still returns false after starting a scan.
        if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall, false, isShowBleOpenDialog)) {
            if (DeviceUtil.checkGPSPermission(context) && AppUtil.checkGPSStatus(context, true, isShowBleOpenDialog)) {
                try {
                    pvBluetoothCall.connectByScan()
                } catch (ignore: Exception) {
                }
            }
            if (!isStart) {
                ViewUtil.showToast(context, R.string.s_public_ble_disconnected)
            }
            return false
        }
        return true
    }

    /**
     * NB状态显示
     */
    fun showNBState(connectMode: Int, tv_nb_state: TextView?, iv_state_back: LinearLayout, iv_state_icon: ImageView) {
        // The text view is optional and may be null, while both image views are required. Mode
        // values other than 0, 1 and 2 leave all views unchanged.
        LogUtil.i(TAG, "connectMode: $connectMode,tv_nb_state: ${tv_nb_state == null}")
        when (connectMode) {
            0 -> {
                tv_nb_state?.setText(R.string.s_nb_disconnected)
                iv_state_back.setBackgroundResource(R.mipmap.nb_state_disconnected)
                iv_state_icon.setImageResource(R.mipmap.nb_disconnected_icon)
            }
            1 -> {
                tv_nb_state?.setText(R.string.s_nb_iot)
                iv_state_back.setBackgroundResource(R.mipmap.nb_iot_connected)
                iv_state_icon.setImageResource(R.mipmap.nb_iot_icon)
            }
            2 -> {
                tv_nb_state?.setText(R.string.s_nb_bluetooth)
                iv_state_back.setBackgroundResource(R.mipmap.nb_bluetooth_connected)
                iv_state_icon.setImageResource(R.mipmap.nb_bluetooth_icon)
            }
        }
    }


    /**
     * 获取睡眠Type
     */
    fun returnSleepType(resultStr: String): Int {
        // Any string that matches none of the three constants maps to `SLEEP_TYPE_NOTHING`.
        return when (resultStr) {
            PublicConstant.TYPE_SLEEP_AWAKE -> PublicConstant.SLEEP_TYPE_AWAKE
            PublicConstant.TYPE_SLEEP_DEEP -> PublicConstant.SLEEP_TYPE_DEEP
            PublicConstant.TYPE_SLEEP_LIGHT -> PublicConstant.SLEEP_TYPE_LIGHT
            else -> PublicConstant.SLEEP_TYPE_NOTHING
        }
    }

    /**
     * Unlike `checkBluetoothSync`, an unbound watch always opens the bind screen here. A bound
     * watch passes only if `CommonUtil` reports a network; otherwise a toast is shown and the
     * method returns false.
     */
    fun checkNBSync(context: Context): Boolean {
        if (!ToolUtil.checkWatchBindState()) {//当点击下拉刷新时，点击后，未绑定则进行绑定
            DiffUIFromCustomTypeUtil.goNextStartBindUI()
            return false
        } else {
            if (!CommonUtil.checkNetWork(context)) {
                ViewUtil.showToast(context, R.string.s_net_unconnect)
                return false
            }
        }
        return true
    }
}
