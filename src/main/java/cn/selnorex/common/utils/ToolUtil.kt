/*
 * Helpers that the screens call for watch pairing and settings. Bluetooth, bind and network gates
 * show a toast or a system prompt and return a Boolean that the caller stops on. Other helpers
 * convert between a 7-bit weekday mask, toggle buttons and day names, build hour and minute picker
 * lists and 12/24-hour text, convert weight and height units, filter sleep records across time
 * zones and build contact sort keys. Shared state lives outside the object, in PublicVar globals
 * and the PVSPCall preferences passed in. showPairResult writes the bound device into preferences
 * and then calls setDatabaseName to switch LitePal to that account's database; startSetDeviceType
 * applies the same config-then-database order from stored preferences.
 */
package cn.selnorex.common.utils

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewParent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ToggleButton

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.model.DiscModel
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.model.SortToken
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.setting.SettingConnectPairResultUI
import cn.selnorex.common.view.ui.setting.SettingWatchFacesAddChgPhotoCutUI
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.db.mode.ShortcutDiscSettingsDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.library.country.CountryOperator
import cn.selnorex.presenter.device.DiffValueFromCutomType
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVDBCall
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.interfaces.PVServerCall
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.logic.NetBackgroundTask
import cn.selnorex.presenter.logic.NetUploadCache
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.presenter.util.TimeUtil

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.impl.ImageMedia

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal
import org.litepal.LitePalDB

/**
 * Holds only the log tag and the two weekday resource tables; everything else is read from
 * PublicVar or from the preference, database, server and Bluetooth call objects handed in.
 */
object ToolUtil {
    private var TAG = "ToolUtil"

    fun isChinese(): Boolean {
        // Compares the whole language code case-insensitively with "zh", so a value such as
        // "zh-CN" returns false.
        return PublicVar.language.equals("zh", true)
    }

    /**
     * Reads /proc/<own pid>/cmdline, whose first line holds the process name; the trim drops every
     * character at or below space, which removes the NUL padding that cmdline carries. An empty
     * file makes readLine return null, so trim throws and the catch returns null.
     */
    fun getProcessName(): String? {
        try {
            val reader = BufferedReader(FileReader(File("/proc/" + android.os.Process.myPid() + "/cmdline")))

            val processName = reader.readLine().trim { it <= ' ' }
            reader.close()
            return processName
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    ///检测手表状态
    fun checkWatchStateAll(context: Context, pvBluetoothCall: PVBluetoothCall): Boolean {
        // Short-circuits: the Bluetooth check, which can toast or open the system enable prompt,
        // runs only when a watch is bound.
        return checkWatchBindState() && checkWatchBluetoothConn(context, pvBluetoothCall)
    }

    //true 为有绑定手表
    fun checkWatchBindState(): Boolean {
        return DeviceUtil.checkBind()
    }

    /**
     * Java callers get the two- and three-argument forms; this path always passes
     * isShowBleTipDialog = true, so a disabled adapter triggers the system request to enable
     * Bluetooth.
     */
    @JvmOverloads
    fun checkWatchBluetoothConn(context: Context, pvBluetoothCall: PVBluetoothCall, isShowToast: Boolean = true): Boolean {
        return checkWatchBluetoothConn(context, pvBluetoothCall, isShowToast, true)
    }

    /**
     * Two gates in order: the phone must have an enabled adapter (checkBluetoothStatus), then
     * pvBluetoothCall must report the watch link as connected.
     */
    fun checkWatchBluetoothConn(context: Context, pvBluetoothCall: PVBluetoothCall, isShowToast: Boolean = true, isShowBleTipDialog: Boolean): Boolean {
        // Loaded up front but shown only when the phone has no Bluetooth adapter.
        val bluetoothNotSupported = context.resources.getString(R.string.s_bluetooth_not_supported)
        if (!checkBluetoothStatus(context, bluetoothNotSupported, isShowBleTipDialog)) {
            return false
        }
        return checkWatchBluetoothConnType(context, pvBluetoothCall, isShowToast)
    }

    fun checkWatchBluetoothConnType(context: Context, pvBluetoothCall: PVBluetoothCall, isShowToast: Boolean): Boolean {
        // Only reads the current connection flag; no connection attempt is made here.
        if (!pvBluetoothCall.isConnect) {
            if (isShowToast) {
                ViewUtil.showToast(context, R.string.s_public_ble_disconnected)
            }
            return false
        }
        return true
    }

    fun returnWeekTextDesc(context: Context, reminderDB: ReminderDB): String {
        // cycle is a weekday mask with bit i matching index i of the weeks table (bit 0 Monday
        // through bit 6 Sunday); 127 has all seven bits set and reads as every day, anything else
        // lists the chosen days, using the short capital names when the language is Chinese.
        return if (reminderDB.cycle == 127) context.getString(R.string.s_reminder_every_day)
        else
            getWeekString(context, reminderDB.cycle, if (isChinese()) weeksCH else weeks)
    }


    /**
     * Tests bits 0 to 6 and appends that day's string plus a space for each set bit, so the result
     * ends in a space and cycle 0 gives an empty string; for example cycle 5 (binary 101) gives
     * Monday then Wednesday. week must hold at least seven ids.
     */
    fun getWeekString(context: Context, cycle: Int, week: IntArray): String {
        val result = StringBuilder()
        for (i in 0..6) {
            if (cycle shr i and 1 == 1) {
                result.append(context.getString(week[i]) + " ")
            }
        }
        return result.toString()
    }

    fun isChinese(language: String): Boolean {
        return language.equals("zh", true)
    }

    /**
     * Index order here fixes the meaning of each mask bit for every method in this object that
     * reads or writes a cycle; it is a public var, so reassigning it changes all callers.
     */
    var weeks = intArrayOf(R.string.s_mon,
            R.string.s_tues,
            R.string.s_wed,
            R.string.s_thu,
            R.string.s_fri,
            R.string.s_sat,
            R.string.s_sun)
    private val weeksCH = intArrayOf(R.string.s_mon_short_capital,
            R.string.s_tue_short_capital,
            R.string.s_wed_short_capital,
            R.string.s_thu_short_capital,
            R.string.s_fri_short_capital,
            R.string.s_sat_short_capital,
            R.string.s_sun_short_capital)


    ///返回一周几天的选中二进制数据
    fun getToggleButtons(toggleButtons: List<ToggleButton>): Int {
        // Builds the mask by giving button i the value 1 shl i when checked; with the first and
        // third buttons checked the result is 1 + 4 = 5. The list length is not capped at seven.
        var rep = 0
        var unit = 1
        for (i in 0..toggleButtons.size - 1) {
            if (toggleButtons[i].isChecked) {
                rep += unit
            }
            unit = unit shl 1
        }
        return rep
    }

    ///根据二进制数据设置一周几天的选中状态
    fun setToggleButtons(cycle: Int, toggleButtons: List<ToggleButton>) {
        // Inverse of getToggleButtons for bits 0 to 6; it needs at least seven buttons, and bits
        // above 6 are ignored.
        for (i in 0..6) {
            toggleButtons[i].isChecked = cycle shr i and 1 == 1
        }
    }

    /**
     * 24-hour mode yields 0 to 23; 12-hour mode yields 1 to 12 (the range ends before 13). Each
     * value goes through FormatUtil.addZero.
     */
    fun returnHourList(is24h: Boolean): List<String> {
        val hour = ArrayList<String>()
        val count = if (is24h) 24 else 13
        for (i in (if (is24h) 0 else 1) until count) {
            hour.add(FormatUtil.addZero(i))
        }
        return hour
    }

    fun returnAMAndPm(context: Context, is24h: Boolean): List<String> {
        // An empty list in 24-hour mode leaves the AM/PM column blank; in 12-hour mode the order
        // is AM then PM.
        return if (is24h) ArrayList() else {
            val ap = ArrayList<String>()
            ap.add(context.getString(R.string.s_am))
            ap.add(context.getString(R.string.s_pm))
            ap
        }
    }

    fun returnMinuteList(): List<String> {
        val minuteList = ArrayList<String>()
        // Sixty entries, 0 to 59, each passed through FormatUtil.addZero.
        for (i in 0..59) {
            minuteList.add(FormatUtil.addZero(i))
        }
        return minuteList
    }

    ///返回当前手表默认的间隔时间
    fun returnTrackList(): List<String> {
        return Arrays.asList("5", "10", "15", "30", "45", "60"
                , "5", "10", "15", "30", "45", "60")
    }

    ///高级下使用
    fun returnSettingAdvancedTrackList(): List<String> {
        // Steps of 15 from 15 to 240 inclusive, which gives 16 entries.
        val trackList = ArrayList<String>()
        for (i in 15..240 step 15) {
            trackList.add(i.toString())
        }
        return trackList
    }

    ///ArrayList初始化并且会清空列表
    fun initList(showItems: MutableList<ShowItem>?): MutableList<ShowItem> {
        // Reuses the caller's list and clears it in place, so any other holder of that reference
        // also sees it empty; a new list is made only for null.
        val list1 = showItems ?: ArrayList<ShowItem>()
        if (list1.isNotEmpty()) {
            list1.clear()
        }
        return list1
    }

    fun returnSportDB(pvSpCall: PVSPCall, pvDbCall: PVDBCall, calendar: Calendar, lastQueryTime: Long): SportCacheDB {
        return pvDbCall.getAllDaySumSportDB(calendar)
    }

    fun returnSleepDBList(pvSpCall: PVSPCall, pvDbCall: PVDBCall, date: String, lastQueryTime: Long): ArrayList<SleepDB> {
        // Starts with the records stored for date. When the time-zone offset is not zero, it also
        // loads the neighbouring day and keeps only the records whose end entry falls inside
        // date's own day.
        val nowSleepList = ArrayList<SleepDB>()
        val nowSleepList1 = pvDbCall.getSleepList(date)
        nowSleepList.addAll(nowSleepList1)
        val timeZoneTamp = ModeConvertUtil.getTimeOffsetInt() //时区偏移
        if (timeZoneTamp != 0) {
            val nowTamp = TimeUtil.getTimeStamp(date, TimeUtil.SDF_TYPE_YMD)
            //---起始时间戳----结束时间戳-----
            ///1:以时区补下天，2:以结束时＋1天/1分钟
            val tamp = if (timeZoneTamp < 0) -3600000L * 24 else 3600000L * 24
            val useTamp = nowTamp + tamp
            val sleepStart = pvDbCall.getSleepList(TimeUtil.timeStampToString(useTamp, TimeUtil.SDF_TYPE_YMD))
            // Today's records are appended after the neighbouring day's, so both sets go through
            // the same end-time filter below.
            sleepStart.addAll(nowSleepList)
            // The window runs from midnight of date to 23:59 of that day: nowTamp + 86,400,000 −
            // 60,000 ms.
            val duration = longArrayOf(nowTamp, nowTamp + 3600000 * 24 - 60000)
            nowSleepList.clear()
            // Any record whose end falls outside the window is dropped here, including records
            // first read for date itself.
            nowSleepList.addAll(startAddWeekData(duration, sleepStart, timeZoneTamp))
        }
        return nowSleepList
    }

    fun returnTotalSleep(sleepDBList: ArrayList<SleepDB>): Int {
        // Sums total and awake over every record, then subtracts whatever
        // DiffUIFromCustomTypeUtil.updateSleepAwake returns for the awake sum; an empty list sums
        // to 0 before that call.
        var totalSleep = 0
        var awakeSleep = 0
        if (sleepDBList.isNotEmpty()) {
            for (sleepDB in sleepDBList) {
                totalSleep += sleepDB.total
                awakeSleep += sleepDB.awake
            }
        }
        LogUtil.i(TAG, "totalSleep: " + totalSleep + ", awakeSleep: " + awakeSleep)
        return totalSleep - DiffUIFromCustomTypeUtil.updateSleepAwake(awakeSleep)
    }

    ///抽取起来，用于补周数据
    fun startAddWeekData(timeArray: LongArray, dataList: List<SleepDB>, tamp: Int): ArrayList<SleepDB> {
        // Each detail is split on commas, and its second-to-last entry is checked for the
        // TYPE_SLEEP_END suffix. That entry's part before "&" is parsed as a timestamp. A record
        // is kept only when that time lies inside timeArray, bounds included; its date field is
        // then overwritten with that day, which changes the caller's objects. Records with an
        // empty detail are skipped.
        val destList = ArrayList<SleepDB>()
        if (dataList.isNotEmpty()) {
            for (db in dataList) {
                if (db.detail.isNotEmpty()) {
                    val detailArray = db.detail
                    val detailList = detailArray.split(",")
                    ///找出是结束的存到列表去
                    val endItem = detailList[detailList.size - 2]
                    if (endItem.endsWith(PublicConstant.TYPE_SLEEP_END)) {
                        val timSplit = endItem.split("&")
                        val startTamp = TimeUtil.getTimeStamp(timSplit[0], 1, true)
                        if (startTamp >= timeArray[0] && startTamp <= timeArray[1]) {
                            ///不在这范围内的，需要注意下时区问题，过滤掉
                            db.date = TimeUtil.timeStampToString(startTamp, TimeUtil.SDF_TYPE_YMD)
                            destList.add(db)
                        }
                    }
                }
            }
        }
        return destList
    }

    fun orderSleepDBListByTime(sleepDBList: List<SleepDB>?) {
        if (sleepDBList != null) {
            if (sleepDBList.isNotEmpty()) {
                // Sorts the given list in place with the OrderSleepDBListByTime comparator; null
                // or empty input is left untouched.
                Collections.sort(sleepDBList, OrderSleepDBListByTime())
            }
        }
    }


    fun returnSwitchType(position: Int): Int {
        // Maps notification rows to codes 4 (call) through 9 (calendar); the BLE disconnect
        // reminder row and any unknown position only log and return 0.
        var typeResult = 0
        if (position == PublicConstant.NOTIFICATIONS_CALL) {
            LogUtil.i(TAG, "Toggle:SWITCH_TYPE_CALL")
            typeResult = 4
        } else if (position == PublicConstant.NOTIFICATIONS_MISS_CALL) {
            LogUtil.i(TAG, "Toggle:SWITCH_TYPE_MISS_CALL")
            typeResult = 5
        } else if (position == PublicConstant.NOTIFICATIONS_SMS) {
            LogUtil.i(TAG, "Toggle:SWITCH_TYPE_SMS")
            typeResult = 6
        } else if (position == PublicConstant.NOTIFICATIONS_SOCIAL) {
            LogUtil.i(TAG, "Toggle:SWITCH_TYPE_SOCIAL")
            typeResult = 7
        } else if (position == PublicConstant.NOTIFICATIONS_EMAIL) {
            LogUtil.i(TAG, "Toggle:SWITCH_TYPE_EMAIL")
            typeResult = 8
        } else if (position == PublicConstant.NOTIFICATIONS_CALENDAR) {
            LogUtil.i(TAG, "Toggle:SWITCH_TYPE_CALENDAR")
            typeResult = 9
        } else if (position == PublicConstant.NOTIFICATIONS_BLE_DIS_REMINDER) {
            LogUtil.i(TAG, "Toggle:SWITCH_TYPE_ANTI")
        }
        return typeResult
    }

    ///格式化显示的数字
    fun returnFormatNum(showStr: String): String {
        // Only strings ending in "0" are cut: at the first comma when one is present, otherwise at
        // the first dot. So "12.0" gives "12", "3,50" gives "3", "2.50" gives "2", and "100" has
        // no separator and stays "100".
        var result = showStr
        if (!TextUtils.isEmpty(showStr)) {
            if (showStr.endsWith("0")) {
                if (showStr.contains(",")) {
                    val temp = showStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    result = temp[0]
                } else {
                    val temp1 = showStr.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    result = temp1[0]
                }
            }
        }
        return result
    }

    fun goToWebsite(context: Context, website: String) {
        // Opens the URL with ACTION_VIEW; when no app can handle it, the exception is printed and
        // nothing is shown to the user.
        try {
            var query = Intent(Intent.ACTION_VIEW)
            query.data = Uri.parse(website)
            context.startActivity(query)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }


    }

    fun weightMetricToInch(metric: Float): Float {

        var result: Float

        try {
            // Converts kg to lb with the factor 2.204622621848776, truncates to one decimal
            // through getRealNum, then raises the result to at least WEIGHT_LBS_MIN; 70 kg gives
            // 154.3236, which becomes 154.3.
            var realNum = getRealNum(2.204622621848776 * metric.toDouble())
            if (realNum < PublicConstant.WEIGHT_LBS_MIN) {
                realNum = PublicConstant.WEIGHT_LBS_MIN
            }
            result = realNum
        } catch (e: Exception) {
            e.printStackTrace()
            result = 0f
        }

        return result
    }

    private fun getRealNum(num: Double): Float {
        // Multiplies by 10, cuts the fraction with toInt (toward zero, no rounding) and divides
        // back: 154.3236 becomes 1543 and then 154.3.
        val tempNum = (10 * num).toInt()
        return tempNum / 10f
    }

    fun weightInchToMetric(inch: Float, isSaveProp: Boolean): Float {
        var result: Float
        try {
            // Converts lb to kg with the factor 0.45359237 and the same truncation; 154.3 lb gives
            // 69.989, which becomes 69.9, so a kg-to-lb-to-kg round trip of 70 comes back as 69.9.
            result = getRealNum(0.45359237 * inch.toDouble())
        } catch (e: Exception) {
            e.printStackTrace()
            result = 0f
        }
        return result
    }

    fun heightInchToMetric(inch: String): Double {
        // Expects "feet.inches" with both parts as integers; "5.11" means 5 ft 11 in. Input
        // without a dot has no second part and throws.
        val split1 = inch.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val f1 = Integer.parseInt(split1[0])
        val f2 = Integer.parseInt(split1[1])
        return ITINGUnitUtil.ftAndIn2cm(f1, f2)
    }

    fun heightMetricToInch(height: Double): String {
        // Joins the two parts with a dot, in the form heightInchToMetric reads back.
        val ftAndIn = ITINGUnitUtil.cm2ftAndIn(height)
        return ftAndIn[0] + "." + ftAndIn[1]
    }

    private fun small(map: Bitmap?, ratio: Float): Bitmap? {
        // Scales both axes to 37 %, or to 28 % when ratio is above 3, with filtering on; a null
        // bitmap throws at the width read.
        var value: Float = 0.37f
        if (ratio > 3) {
            value = 0.28f
        }
        val matrix = Matrix()
        matrix.postScale(value, value)
        return Bitmap.createBitmap(map, 0, 0, map!!.width, map.height, matrix, true)
    }

    ///对NB的按键做处理
    @JvmOverloads
    fun checkNBDeviceBluetoothState(context: Context, pvBluetoothCall: PVBluetoothCall?, isCheckBluetoothPermission: Boolean, isShowToast: Boolean, isDeviceType: Boolean = true): Boolean {
        //检查绑定状态
        if (!checkWatchBindState() && isDeviceType) {
            // When no watch is bound and isDeviceType is set, the user is sent to the bind screen
            // and the check fails at once.
            DiffUIFromCustomTypeUtil.goNextStartBindUI()
            return false
        }
        // For the "WNB11-A" type, the phone adapter is checked (with the enable prompt) and then
        // the shared PBluetooth.isConnect flag; pvBluetoothCall and isCheckBluetoothPermission are
        // not used on this branch.
        if (DiffUIFromDeviceTypeUtil.returnDeviceType() == "WNB11-A") {
            val bluetoothNotSupported = context.getString(R.string.s_bluetooth_not_supported)
            //检测手机的蓝牙状态
            if (!checkBluetoothStatus(context, bluetoothNotSupported)) {
                return false
            } else {
                if (!PBluetooth.isConnect) { //未连接
                    //连接失败是否要toast
                    if (isShowToast) {
                        ViewUtil.showToast(context, R.string.s_public_ble_disconnected)
                    }
                    return false
                }
            }
        } else {
            //检测手表的蓝牙状态
            if (isCheckBluetoothPermission && pvBluetoothCall != null && !checkWatchBluetoothConn(context, pvBluetoothCall, isShowToast)) {
                return false
            }
        }
        return true
    }

    fun getCountryName(context: Context, userInfo: UserInfo): String? {
        // Returns an empty string when the country map is null or empty, and null when the user's
        // country code has no entry.
        val mapes = CountryOperator.getCountryMap(context.applicationContext)
        return if (mapes == null || mapes.isEmpty()) {
            ""
        } else mapes[userInfo.country]
    }

    fun saveUserInfoToServer(context: Context, userInfo: UserInfo, isShowToast: Boolean = true, pvServerCall: PVServerCall?, pvServerCallback: PVServerCallback?, isShowLoading: Boolean = true) {
        // Without network it only toasts, if asked to, and sends nothing. Otherwise
        // CustomConfig.isShowSingleUseName picks the display name: userInfo.name, or first and
        // last name joined by a space. A null first or last name is sent as an empty field, and a
        // null country falls back to DiffValueFromCutomType.getDiffCountry().
        if (showNetResult(context, isShowToast)) {
            if (isShowLoading) {
                DialogUtil.showLoadingDialog(context, true)
            }
            if (CustomConfig.isShowSingleUseName) {
                if (pvServerCall != null) {
                    pvServerCall.accountEdit(userInfo.name, "", userInfo.firstName
                            ?: "", userInfo.lastName ?: "", userInfo.gender, userInfo.birthdayYear, userInfo.birthdayMonth
                            , userInfo.birthdayDay, userInfo.height.toFloat(), userInfo.weight, userInfo.unit, userInfo.country
                            ?: DiffValueFromCutomType.getDiffCountry(), "", "", userInfo.locale, 0, pvServerCallback)
                }
            } else {
                if (pvServerCall != null) {
                    pvServerCall.accountEdit("${userInfo.firstName} ${userInfo.lastName}", "", userInfo.firstName
                            ?: "", userInfo.lastName ?: "", userInfo.gender, userInfo.birthdayYear, userInfo.birthdayMonth
                            , userInfo.birthdayDay, userInfo.height.toFloat(), userInfo.weight, userInfo.unit, userInfo.country
                            ?: DiffValueFromCutomType.getDiffCountry(), "", "", userInfo.locale, 0, pvServerCallback)
                }
            }
        }
    }

    /**
     * Returns the CommonUtil.checkNetWork result as it is; the toast appears only when there is no
     * network and isShowToast is true.
     */
    @JvmOverloads
    fun showNetResult(context: Context, isShowToast: Boolean = true): Boolean {
        val conn = CommonUtil.checkNetWork(context)
        LogUtil.i(TAG, "现在网络是: $conn")
        if (!conn) {
            if (isShowToast) {
                ViewUtil.showToast(context, R.string.s_net_unconnect)
            }
        }
        return conn
    }

    fun return24HTextDesc(is24h: Boolean, hour: Int, min: Int): String {
        // In 12-hour mode hour 0 shows as 12, hours 13 to 23 have 12 taken off and 1 to 12 stay;
        // so 0:05 shows as 12 and 5, and 15:30 shows as 3 and 30, each part through
        // FormatUtil.addZero.
        return StringBuilder()
                .append(if (is24h) FormatUtil.addZero(hour) else
                    FormatUtil.addZero(if (!is24h && hour != 0) if (hour > 12) (hour - 12) else (hour) else 12)).append(":")
                .append(FormatUtil.addZero(min)).toString()
    }

    fun returnAmTextDesc(context: Context, is24h: Boolean, hour: Int): String {
        // AM covers hours 0 to 11 and PM everything else; 24-hour mode returns an empty string.
        val isAM = !is24h && hour >= 0 && hour < 12
        return if (is24h) "" else context.getString(if (isAM) R.string.s_am else R.string.s_pm)
    }

    fun getProcessName(pid: Int): String? {
        // Variant for any pid that always closes the reader in finally; an empty file or any
        // Throwable returns null.
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

        }
        return null
    }

    ///检查并且显示是否为空字符
    fun checkEmptyString(context: Context, emptyStr: String, showToastId: Int): Boolean {
        // Fails with the given toast for an empty string; a string of spaces counts as filled.
        if (TextUtils.isEmpty(emptyStr)) {
            ViewUtil.showToast(context, showToastId)
            return false
        }
        return true
    }

    fun bankCardReplaceWithStar(bankCard: String?): String? {
        // The regex masks every digit that has four more digits right after it, so an unbroken run
        // keeps only its last four digits: "6222021234567890" becomes "************7890". Null or
        // empty input returns null.
        return if (TextUtils.isEmpty(bankCard)) null else replaceAction(bankCard!!, "(?<=\\d{0})\\d(?=\\d{4})")
    }

    private fun replaceAction(username: String, regular: String): String {
        val p = Pattern.compile(regular)
        val m = p.matcher(username)
        return m.replaceAll("*")
    }


    fun showPairResult(context: Context, bundle: Bundle?, isBindSuccess: Boolean, isWristBind: Boolean
                       , mac: String, deviceName: String, deviceType: String, deviceVersion: String, watchID: String, pvSpCall: PVSPCall, pvDbCall: PVDBCall, pvBluetoothCall: PVBluetoothCall) {
        // The progress dialog is closed whatever the result.
        DialogUtil.closeDialog()
        if (isBindSuccess) {
            // Once a watch is bound, the background network task is allowed to connect.
            setConnectNetBackgroundTask(true)
            if (isWristBind) {
                // A wrist bind takes the type from the current device type; otherwise a non-empty
                // deviceType is stored, its device config is loaded and the last watch ID and last
                // device type are cleared.
                pvSpCall.deviceType = DiffUIFromDeviceTypeUtil.returnDeviceType()
            } else {
                if (!TextUtils.isEmpty(deviceType)) {
                    pvSpCall.deviceType = deviceType
                    //设置所绑定手表额外配置文件
                    setDeviceTypeConfig(deviceType)
                    pvSpCall.lastWatchID = ""
                    pvSpCall.lastDeviceType = ""
                }
            }
            // Version and watch ID are filled only when none is stored yet, so an existing value
            // wins over the one passed in.
            if (TextUtils.isEmpty(pvSpCall.deviceVersion)) {
                if (!TextUtils.isEmpty(deviceVersion)) {
                    pvSpCall.deviceVersion = deviceVersion
                }
            }
            if (TextUtils.isEmpty(pvSpCall.watchID)) {
                if (!TextUtils.isEmpty(watchID)) {
                    pvSpCall.watchID = watchID
                }
            }
            pvSpCall.setIsSupportHeartRate(true)
            pvSpCall.mac = mac
            pvSpCall.deviceName = deviceName
            // lastExperienceTime is the reference point for the interval that checkGoogleVersion
            // waits before posting its event.
            pvSpCall.lastExperienceTime = System.currentTimeMillis()
            pvDbCall.delAllReminder()
            //清除自定义快速回复
            for (i in 0..10) {
                // Covers the eleven keys customize_reply0 to customize_reply10 and deletes each
                // one that holds a non-empty string.
                val value = pvSpCall.getSPValue("customize_reply" + i, 1) as String?
                if (!TextUtils.isEmpty(value)) {
                    pvSpCall.delSPValue("customize_reply$i")
                }
            }
            if (!TextUtils.isEmpty(deviceType) && deviceType == "WNB11-A") {
                processNBBind(context, pvSpCall)
            }
            // Runs after the preference writes above, so the account key derived from pvSpCall
            // sees the new pairing before LitePal switches databases; the upload cache is reset
            // afterwards.
            setDatabaseName(pvSpCall)
            setDownloadEmpty()
            // The server keeps the pairing; the next start reads it back (PServer.getPairDevice).
            PServer.uploadDeviceVersion(null)
            // The battery request is sent only when the battery view is enabled and
            // ActivityUtil.checkUpdateState allows it; the inner if has no braces and guards just
            // the next line.
            if (CustomConfig.isShowBatteryView){
                if (ActivityUtil.checkUpdateState(context,pvBluetoothCall))
                pvBluetoothCall.getBatteryPower(null)
            }
        }
        // The caller's bundle is reused and changed, or a new one is made; the result screen opens
        // on both success and failure, carrying the flag.
        val bPair: Bundle = bundle ?: Bundle()
        bPair.putBoolean(PublicConstant.BUNDLE_PAIR_RESULT, isBindSuccess)
        UIManager.changeUI(SettingConnectPairResultUI::class.java, bPair, false)
    }

    fun setDeviceTypeConfig(deviceType: String?) {
        // The device config for the type is applied first, then the pairing UI config; a null type
        // is passed on to DeviceConfig.setConfig as it is.
        DeviceConfig.setConfig(deviceType)
        ViewUIConfig.setPairConfig()
    }

    private fun processNBBind(context: Context, pvSpCall: PVSPCall) {
        val imei = pvSpCall.imei
        LogUtil.i(TAG, "processNBBind->imei:" + pvSpCall.imei)
        LogUtil.i(TAG, "processNBBind->watchId:" + pvSpCall.watchID)
        // A missing IMEI only shows a toast; the NB service is still reset with the is_nb_bind
        // extra set to true.
        if (TextUtils.isEmpty(imei)) {
            ViewUtil.showToast(context, R.string.imei_read_error)
        }
        val intent = Intent()
        intent.putExtra("is_nb_bind", true)
        DiffUIFromCustomTypeUtil.resetNBService(context, intent, false)
    }

    fun setDatabaseName(pvSpCall: PVSPCall) {
        // Loads the device-specific preference values, builds the key with
        // CommonUtil.returnAccountKey and points LitePal at a database of that name, made with
        // LitePalDB.fromDefault from the default configuration.
        pvSpCall.initDiffDeviceValue()
        val tempList = CommonUtil.returnAccountKey(pvSpCall)
        LogUtil.i(TAG, "654--configKey--dbName: $tempList")
        LitePal.use(LitePalDB.fromDefault(tempList))
    }

    fun setDownloadEmpty() {
        NetUploadCache.resetIsFirstEnter()
    }

    fun setHandlerIsNull(handler: Handler?, runnable: Runnable): Handler? {
        // Removes just this runnable and always returns null, so a caller can write handler =
        // setHandlerIsNull(handler, r) to drop the reference in one step.
        if (handler != null) {
            handler.removeCallbacks(runnable)
        }
        return null
    }

    fun deviceTypeIsL28T(): Boolean {
        return DiffUIFromDeviceTypeUtil.returnDeviceType() == "L28T"
    }

    fun isInteger(str: String): Boolean {
        // Allows an optional sign followed by zero or more digits, so "", "-" and "+" also match;
        // there is no length limit, so a match may still overflow Int.
        val pattern = Pattern.compile("^[-\\+]?[\\d]*$")
        return pattern.matcher(str).matches()
    }

    fun returnIs12h(pvSpCall: PVSPCall): Int {
        val b = pvSpCall.timeFormat
        var is12h = 0
        LogUtil.i(TAG, "713---num: $b")
        // A stored timeFormat of 1 or 255 returns 1 (12-hour); any other value returns 0.
        if (b == 1 || b == 255) {
            is12h = 1
        }
        return is12h
    }

    fun onActivityResult(context: Context, bundle: Bundle?, userInfo: UserInfo?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled. Album results use the thumbnail path of the first Boxing
        // result, and nothing happens when it is not an ImageMedia; camera results use the fixed
        // temp photo path. Other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PublicConstant.REQUEST_CODE_ALBUM) {
                //相册回来
                val imageMediaList = Boxing.getResult(data)
                val mediaStore = imageMediaList?.get(0) as? ImageMedia ?: return
                startActivity(context, Uri.fromFile(File(mediaStore.thumbnailPath)), bundle, userInfo)
            } else if (requestCode == PublicConstant.REQUEST_CODE_CAMERA) {
                startActivity(context, Uri.fromFile(File(PublicConstant.PATH_TEMP_PHOTO_SNAP1)), bundle, userInfo)
            }
        }
    }

    /**
     * 开启剪切的界面
     */
    private fun startActivity(context: Context, uri: Uri?, bundle: Bundle?, userInfo: UserInfo?) {
        // A null URI or empty path shows the failure toast and stops. Otherwise the URI goes in
        // under the fixed key string, user info is added when present, and the crop screen opens
        // with that bundle.
        if (uri == null || TextUtils.isEmpty(uri.path)) {
            //如果未获取的uri为空或者路径为空，提示用户保存失败
            ViewUtil.showToastFailed(context)
            return
        }
        //查看界面传过来的bundle是否为空，为空则新建一个
        val temp = bundle ?: Bundle()

        temp.putParcelable("com.yalantis.ucrop.InputUri", uri)
        if (userInfo != null) {
            temp.putSerializable(PublicConstant.USER_INFO, userInfo)
        }
        UIManager.changeUI(SettingWatchFacesAddChgPhotoCutUI::class.java, temp, false)
    }

    /**
     * 调用摄像头或者相册
     *
     * @param activity 获取到当前的activity,在fragment下使用需要注意
     * @param isCamera true调用相机，false调用相册
     */
    fun openCameraOrAlbum(activity: Activity, isCamera: Boolean) {
        // The request codes used here must match the ones onActivityResult checks, or the picked
        // image is never opened.
        if (isCamera) {
            ///点击跳转到相机的界面
            AppUtil.startCamera(activity, PublicConstant.REQUEST_CODE_CAMERA)
        } else {
            AppUtil.openDocument(activity, PublicConstant.REQUEST_CODE_ALBUM)
        }
    }

    ///当前手机的版本和配置的版本进行比较，并且间隔指定时间发送一次广播
    fun checkGoogleVersion(context: Context, time: Int, versioncode: Int, pvspCall: PSP) {
        LogUtil.i(TAG, "Image: 定时检查Image中...")
        LogUtil.i(TAG, "Image:getGoogleExperience:${pvspCall.googleExperience},versioncode:$versioncode,getLastExperienceTime:${pvspCall.lastExperienceTime}")
        // The event is posted at most once per versioncode, and only with network, a bound watch
        // and at least time ms since lastExperienceTime; storing versioncode before posting stops
        // later calls from repeating it.
        if (pvspCall.googleExperience < versioncode) {
            if (CommonUtil.checkNetWork(context)) {
                if (DeviceUtil.checkBind()) {
                    if (System.currentTimeMillis() - pvspCall.lastExperienceTime >= time) {
                        LogUtil.i(TAG, "谷歌评分：定时检查谷歌评分")
                        pvspCall.googleExperience = versioncode
                        val callBackInfo = UIModuleCallBackInfo("MSG_TYPE_GOOGLE_EXPERIENCE")
                        EventBus.getDefault().post(callBackInfo)
                    }
                }
            }
        }
    }

    fun setPasswordEditType(vararg editTexts: EditText) {
        // Each field becomes a masked text field; an empty argument list returns at once.
        if (editTexts.isEmpty()) {
            return
        }
        for (editText in editTexts) {
            editText.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }
    }

    fun checkEmailAndPasswordType(context: Context, email: String, password: String): Boolean {
        // Email must be non-empty and pass FormatUtil.checkEmailFormat before the password rules
        // run, and each failure shows its own toast.
        if (TextUtils.isEmpty(email)) {
            ViewUtil.showToast(context, R.string.s_email_null)
            return false
        }
        if (!FormatUtil.checkEmailFormat(email)) {
            ViewUtil.showToast(context, R.string.s_email_wrong)
            return false
        }
        return checkPasswordType(context, password)
    }

    /** The password rule of sign-in and sign-up: not empty, no spaces, 6 to 16 characters. */
    fun checkPasswordType(context: Context, password: String): Boolean {
        if (TextUtils.isEmpty(password)) {
            ViewUtil.showToast(context, R.string.s_password_null)
            return false
        }
        // The string changes under the replacement only when it holds an ordinary space (U+0020);
        // tabs and other whitespace pass this test.
        if (password != password.replace(" ".toRegex(), "N")) {
            ViewUtil.showToast(context, R.string.s_password_can_not_contain_space)
            return false
        }
        // Length is counted in UTF-16 units, 6 to 16 inclusive.
        if (password.length < 6 || password.length > 16) {
            ViewUtil.showToast(context, R.string.s_password_length_tip)
            return false
        }
        return true
    }

    fun replace(str: String, oldChar: String, newChar: String): String {
        var result = str
        // Only a leading match is replaced, and substring(1) drops exactly one character, so
        // oldChar is expected to be a single character: replace("+86", "+", "00") gives "0086".
        if (str.startsWith(oldChar)) {
            result = newChar + str.substring(1)
        }
        return result
    }

    fun languageIsNotLetter(languageStr: String): Boolean {
        if (!TextUtils.isEmpty(languageStr)) {
            // True only for an exact, case-insensitive match with one of these four codes; an
            // empty string gives false.
            val languages = arrayOf("zh", "ja", "th", "ko")
            for (language in languages) {
                if (languageStr.equals(language, true)){
                    return true
                }
            }
        }
        return false
    }

    fun startSetDeviceType(pvSpCall: PVSPCall) {
        // Same order as after pairing: device config, then the database switch, then OTA
        // initialisation, all from the stored preferences.
        ToolUtil.setDeviceTypeConfig(pvSpCall.deviceType)
        ToolUtil.setDatabaseName(pvSpCall)
        DiffUIFromCustomTypeUtil.isUpdateOTAInit(pvSpCall)
    }

    fun parseFloatNum(num: Float): Float {
        var value = num
        //避免过大,弄个过滤
        val str = value.toString()
        val list = str.split(".")
        // Cuts to one decimal through the string form, toward zero: 3.14159 gives 3.1 and -2.75
        // gives -2.7; strings of three characters or fewer, such as "1.5", stay as they are.
        if (str.length > 3) {
            if (list.size > 1) {
                if (list[1].isNotEmpty()) {
                    value = java.lang.Float.valueOf(list[0] + "." + list[1][0])
                }
            }
        }
        return value
    }

    fun parseFloatNum2(num: Float): Float {
        num.toString()
        return num
    }

    ///设置滑动布局的滑块间隔宽度 额外要求：设置父布局
    fun setLayoutWidth(view: View, width: Int) {
        // Only LinearLayout, RelativeLayout and FrameLayout parents get the new width, and the
        // layout params are cast to that parent's type; a RecyclerView parent, any other parent or
        // no parent leaves the view unchanged. The tag is used only in the log line.
        val parent: ViewParent? = view.parent
        val tag = when (parent) {
            is LinearLayout -> {
                val layoutParams1 = (view.layoutParams) as LinearLayout.LayoutParams
                layoutParams1.width = width
                view.layoutParams = layoutParams1
                view.requestLayout()
                0
            }
            is RelativeLayout -> {
                val layoutParams1 = (view.layoutParams) as RelativeLayout.LayoutParams
                layoutParams1.width = width
                view.layoutParams = layoutParams1
                view.requestLayout()
                1
            }
            is FrameLayout -> {
                val layoutParams1 = (view.layoutParams) as FrameLayout.LayoutParams
                layoutParams1.width = width
                view.layoutParams = layoutParams1
                view.requestLayout()
                2
            }
            is RecyclerView -> 3
            else -> -1
        }
        LogUtil.i(TAG, "tag is $tag, width is $width")
    }

    /**
     * 在 Home
     * 界面，判断并提示用户更新固件
     * 条件：存在新版本，已绑定手表，
     * 版本信息不为空
     */
    fun isShowUpdateOtaView(): Boolean {
        // existNewVersion and otaPathVersion are set by setPublicOTAPathAndVersion.
        return PublicVar.existNewVersion && DeviceUtil.checkBind() && PublicVar.otaPathVersion != null
    }

    fun goEmail(context: Context, serverEmail: String, userEmail: String, watchID: String?, version: String?) {
        try {
            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The body holds
            // two rule lines of em dashes around the watch ID, firmware version, OS release and
            // account; a null or empty ID or version is written as an empty string. Any failure
            // shows the failure toast.
            val uriTo = "mailto:$serverEmail"
            val subjectVal = "[Example Android App] Help request"
            var onlyWatch: String = if (TextUtils.isEmpty(watchID)) "" else watchID!!
            val fwVersion: String = if (TextUtils.isEmpty(version)) "" else version!!
            val systemName = Build.VERSION.RELEASE

            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse(uriTo)
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectVal)
            intent.putExtra(Intent.EXTRA_TEXT,
                    "\n\n\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\nD/N................. "
                            + onlyWatch + "\nFwVersion........... " + fwVersion + "\nSystem Name......... Android OS\nSystem Version...... "
                            + systemName + "\nAccount............. " + userEmail
                            + "\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n")
            context.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
            ViewUtil.showToastFailed(context, false)
        }
    }

    /**
     * 保存获取到的OTAPathVersion，为了方便其它模块可随时使用
     */
    fun setPublicOTAPathAndVersion(event: UIModuleCallBackInfo) {
        // A null path never replaces stored data. When a new version is already known with the
        // same filesStr, the call returns without updating serverVersion.
        if (event.otaPathVersion == null){ //为空不替换
            return
        }
        if (PublicVar.existNewVersion && PublicVar.otaPathVersion != null) {
            if (PublicVar.otaPathVersion!!.filesStr == event.otaPathVersion.filesStr) {
                return
            }
        }
        PublicVar.serverVersion = event.serverVersion
        PublicVar.existNewVersion = true
        PublicVar.otaPathVersion = event.otaPathVersion
        LogUtil.i(TAG, "853 existNewVersion is " + PublicVar.existNewVersion)
        LogUtil.i(TAG, "setPublicOTAPathAndVersion is " + event.otaPathVersion.filesStr + " and {PublicVar.INSTANCE.otaPathVersion!!.filesStr}")
    }

    fun return24HTextDesc(is24h: Boolean, hour: Int, min: Int, second: Int): String {
        // Same 12-hour mapping as the two-field form, with seconds appended after a second colon.
        return StringBuilder()
                .append(if (is24h) FormatUtil.addZero(hour) else
                    FormatUtil.addZero(if (!is24h && hour != 0) if (hour > 12) (hour - 12) else (hour) else 12)).append(":")
                .append(FormatUtil.addZero(min)).append(":")
                .append(FormatUtil.addZero(second)).toString()
    }

    fun startPairProgress(context: Context, et_sign_email: EditText?, et_sign_password: EditText?, isThirdLogin: Boolean, pvSpCall: PVSPCall, pvServerCall: PVServerCall, pvServerCallback: PVServerCallback?) {
        // With network, it marks the first-register flag and asks the server for the paired device
        // of the stored device type; without network, it only closes the dialog. The login info is
        // recorded in both cases.
        if (showNetResult(context)) {
            pvSpCall.setSPValue(PublicConstant.SP_FIRST_REGISTER, true)
            pvServerCall.getPairDevice(pvSpCall.deviceType, pvServerCallback)
        } else {
            DialogUtil.closeDialog()
        }
        BuglyUtil.recordLoginInfo(context,
                et_sign_email?.text.toString().trim { it <= ' ' },
                "")
    }

    ///配对设备
    fun pairDevice(context: Context, pvSpCall: PVSPCall) {
        // After the update, an empty watch ID leads back to the start-bind screen; otherwise the
        // main activity screen opens.
        DiffUIFromCustomTypeUtil.updateStartUIPairDevice(context, pvSpCall)
        UIManager.changeUI(if (TextUtils.isEmpty(pvSpCall.watchID)) DiffUIFromCustomTypeUtil.returnBackStartBindUI() else ActivityUI::class.java)
    }

    ///获取蓝牙最新状态
    fun checkBluetoothStatus(context: Context, bluetoothNotSupported: String): Boolean {
        // Default form, which shows the system enable prompt.
        return checkBluetoothStatus(context, bluetoothNotSupported, true)
    }

    fun getProductCode(deviceName: String): String {
        if (TextUtils.isEmpty(deviceName)) return ""
        if (deviceName.contains("")) return "P01B_TITAN"
        return ""
    }

    ///获取蓝牙最新状态，蓝牙未开启时可请求开启
    fun checkBluetoothStatus(context: Context, bluetoothNotSupported: String, isShowBleTipDialog: Boolean): Boolean {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        if (manager != null) {
            // With no adapter the phone has no Bluetooth, so the given message is shown. When the
            // adapter is off and the prompt is requested, the system request is started and false
            // is returned right away, without waiting for the user's choice.
            val adapter = manager.adapter
            if (adapter == null) {
                ViewUtil.showToast(context, bluetoothNotSupported)
                return false
            }
            if (!adapter.isEnabled && isShowBleTipDialog) {
                try {
                    context.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }
            return true
        }
        return false
    }


    fun setStartNetBackgroundTask(context: Context, isStart: Boolean) {
        // Starting calls init before onStart on the shared instance; stopping calls onDestroy.
        if (isStart) {
            NetBackgroundTask.instance.init(context)
            NetBackgroundTask.instance.onStart()
        } else {
            NetBackgroundTask.instance.onDestroy()
        }
    }

    fun setConnectNetBackgroundTask(isConnect: Boolean) {
        NetBackgroundTask.instance.setIsAllowConnect(isConnect)
    }

    ///目标背景功能,检查保存路径的10个文件，如果有一个没有的，就返回那个位置已供保存
    fun getSaveWatchFaceNextIndex(bigPath: String, smallPath: String, mergePath: String, pvSpCall: PVSPCall): Int {
        // Slots run from 1 to 10. A slot is in use only when all three .bmp files exist and its xy
        // preference string is non-empty. The first slot missing any of these is returned, and -1
        // means all ten are full. The index is appended straight to each prefix, so a prefix
        // "/x/big_" gives "/x/big_3.bmp" for slot 3.
        val sp_WATCH_FACE_XY = PublicConstant.SP_WATCH_FACE_XY
        for (i in 1..10) {
            val fileBig = File("$bigPath$i.bmp")
            val fileSmall = File("$smallPath$i.bmp")
            val fileMerge = File("$mergePath$i.bmp")
            val xyStr = pvSpCall.getSPValue(sp_WATCH_FACE_XY + i, 1) as String?
            if (fileBig.exists() && fileSmall.exists() && fileMerge.exists() && !TextUtils.isEmpty(xyStr)) {
            } else {
                return i
            }
        }
        return -1
    }

    /**
     * 获取联系人信息
     *
     * @param context 上下文
     * @param handler 处理类
     */
    fun loadContacts(context: Context, handler: Handler) {
        // Each call starts a new raw thread running LoadContacts with the handler it was given.
        Thread(LoadContacts(context, handler)).start()
    }


    internal fun getSortLetterBySortKey(sortKey: String?): String? {
        if (sortKey != null) {
            // Null or blank keys return null. The first character is uppercased: A to Z is
            // returned as it is, and a CJK ideograph in U+4E00 to U+9FFF on API levels below 21
            // goes through getSortLetter. Anything else, including CJK on API 21 and up, gives
            // "#"; for example "zhang san" gives "Z".
            if ("" == sortKey.trim { it <= ' ' }) {
                //没有sort值
                return null
            }
            val sortKeyTrimed = sortKey.trim { it <= ' ' }
            val letter = sortKeyTrimed.substring(0, 1).uppercase(Locale.CHINESE)
            var sortString: String
            if (letter.matches("[A-Z]".toRegex())) {
                sortString = letter.uppercase(Locale.CHINESE)
            } else if (Build.VERSION.SDK_INT < 21 && letter.matches("^[\u4e00-\u9fff]+$".toRegex())) {
                val pinyin = letter.uppercase(Locale.CHINESE)
                sortString = getSortLetter(pinyin);
            } else {
                sortString = "#"
            }
            return sortString
        }
        return null
    }

    internal fun getSortLetter(name: String): String {
        var letter = "#"
        if (!TextUtils.isEmpty(name)) {
            // Takes the first character of CharacterParser's spelling, uppercased; it is returned
            // even when it is not A to Z. An empty name gives "#".
            val selling = CharacterParser.getInstance().getSelling(name)
            letter = selling.substring(0, 1).uppercase(Locale.CHINESE)
            if (letter.matches("[A-Z]".toRegex())) {
                letter = letter.uppercase(Locale.CHINESE)
            }
        }
        return letter
    }


    /**
     * 标准内 getSortKey 的方法
     */
    fun parseSortKey(sortKey: String?): SortToken {

        val token = SortToken()
        if (sortKey != null && sortKey.length > 0) {
            // After spaces are removed, the key is split on runs of CJK characters and only the
            // non-CJK pieces are kept. Each piece adds its first character to simpleSpell and the
            // whole piece to wholeSpell: "ZHANG 张 SAN 三" gives "ZS" and "ZHANGSAN".
            val keyWithoutSpace = sortKey.replace(" ", "")
            val chs = keyWithoutSpace.split("[\\u4E00-\\u9FA5]+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (str in chs) {
                if (str.length > 0) {
                    token.simpleSpell += str.get(0)
                    token.wholeSpell += str
                }
            }
        }
        return token
    }


    fun parseSortKeyLollipop(sortKey: String?): SortToken {
        val token = SortToken()
        if (sortKey != null && sortKey.length > 0) {
            //汉字转换成拼音
            val result: Array<String>
            // A key made only of CJK characters is split into single characters; the leading empty
            // piece from the empty regex is skipped by the length check. Any other key is split
            // before each uppercase letter and at whitespace, so "ZhangSan" gives "Zhang" and
            // "San".
            if (sortKey.matches("[\\u4E00-\\u9FA5]+".toRegex())) {
                result = sortKey.split("".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            } else {
                result = sortKey.split("(?=[A-Z])|\\s".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }

            for (str in result) {
                if (str.length > 0) {
                    val sortString = getSortLetter(str[0].toString())
                    token.simpleSpell += sortString
                    val pinyinString = CharacterParser.getInstance()
                            .getSelling(str)
                    token.wholeSpell += pinyinString
                }
            }

        }
        return token
    }

    ////构建出DiscList出来
    fun discDBListToDiscModelList(allNumDiscModelDBList: List<ShortcutDiscSettingsDB>): ArrayList<DiscModel> {
        val result = ArrayList<DiscModel>()
        if (allNumDiscModelDBList.isNotEmpty()) {
            // Groups details by num. A detail starting with "-" contributes its third
            // dash-separated field ("-x-abc" gives "abc"); any other detail must be an integer and
            // indexes PublicConstant.discTypeToResID, so a non-numeric one throws
            // NumberFormatException. Within a num, the input order is kept because plus copies and
            // appends; the order of the resulting DiscModel list follows HashMap iteration.
            val mapCache = HashMap<Int, Array<Any?>>()
            for (discModelDB in allNumDiscModelDBList) {
                val detailDB = discModelDB.details
                val detailsN: Any?
                detailsN = if (detailDB.startsWith("-")) {
                    detailDB.split("-")[2]
                } else {
                    PublicConstant.discTypeToResID[detailDB.toInt()]
                }
                LogUtil.i(TAG, "detailsN: $detailsN,details:$detailDB")
                val dbArray = mapCache[discModelDB.num]
                val arrayDate: Array<Any?> = if (dbArray != null) {
                    dbArray.plus(detailsN)
                } else {
                    arrayOf(detailsN)
                }
                mapCache[discModelDB.num] = arrayDate
            }
            if (mapCache.isNotEmpty()) {
                for ((key, value) in mapCache.entries) {
                    result.add(DiscModel(key, value))
                }
            }
        }
        return result
    }

    fun KgToPound(pound: Float): Float {
        // Plain kg-to-lb product without the truncation and minimum that weightMetricToInch
        // applies; 70 gives about 154.32.
        return pound * 2.2046225f
    }

    fun PoundToKg(inch: Float): Float {
        // Plain lb-to-kg product without truncation; 154.32 gives about 70.0.
        return inch * 0.4535924f
    }

    ///返回两个周期中都选中的天数
    fun checkCycle(lastCycle: Int, updateCycle: Int): Int {
        // Keeps the days set in both masks, the same as lastCycle and updateCycle and 127: 31
        // (Monday to Friday) and 99 (Monday, Tuesday, Saturday, Sunday) give 3.
        var result = 0
        var index: Int = 1
        for (i in 0..6) {
            if ((lastCycle shr i and 1 == 1) && (updateCycle shr i and 1 == 1))
                result += (index)
            index = index shl 1
        }
        return result
    }

    fun getHourShowValue(hour: Int, is24h: Boolean, isAM: Boolean): Int {
        //12小时制的hour
        var auto = hour
        // In 12-hour mode hour 0 becomes 12 and 13 to 23 lose 12, so 13 gives 1; in 24-hour mode
        // the hour is returned as it is.
        if (!is24h) {
            if (auto == 0) {
                auto = 12
            } else if (auto > 12) {
                auto -= 12
            }
        }
        return auto
    }

    fun returnToggleType(selectPosition: Int, itemPosition: Int): Int {
        // Returns 0 for the selected row and 1 for every other row.
        return if (selectPosition == itemPosition) 0 else 1
    }

    /**
     * 上传数据到自己的服务器
     */
    fun saveUserInfoToServer(context: Context, info: UserInfo, call: PVServerCall?, callback: PVServerCallback?) {
        // Chains to the four-argument flag form with isShowToast = true, which then adds
        // isShowLoading = true.
        saveUserInfoToServer(context, info, true, call, callback)
    }

    /**
     * 上传数据到自己的服务器
     */
    fun saveUserInfoToServer(context: Context, info: UserInfo, z: Boolean, call: PVServerCall?, callback: PVServerCallback?) {
        saveUserInfoToServer(context, info, z, call, callback, true)
    }

}
