/*
 * Turns differences between watch models into Bluetooth requests, stored preference values or
 * plain return values, without touching the UI. Most public methods read the current device type
 * string, usually from DiffUIFromDeviceTypeUtil.returnDeviceType(), and branch on it. Each branch
 * then either sends a PVBluetoothCall request, calls the LemovtBluetooth singleton, or returns a
 * number or flag, and replies arrive on the PVBluetoothCallback the caller passes in. The object's
 * only field is the log tag, so shared state lives in DeviceConfig, CustomConfig and PVSPCall.
 * Three senders first check the watch connection with ToolUtil.checkWatchBluetoothConn and send
 * nothing if it fails, and pairing can be deferred on a Handler.
 */
package cn.selnorex.common.device

import android.content.Context
import android.os.Handler
import android.text.TextUtils

import cn.selnorex.bluetooth.mode.CustomizeWatchFaceBT
import cn.selnorex.common.LemovtBluetooth
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.ota.util.OtaUtil
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.util.LogUtil

import java.io.File
import java.util.Arrays
import java.util.Calendar

/**
 * 实现逻辑不需要根据DeviceType改变UI
 */
object DiffNotUIFromDeviceTypeUtil {

    /**
     * Tag passed to LogUtil.i by updateOTA, setCustomizeWatchFaceOrder and
     * sendBindDeviceProtocolOrder.
     */
    private val TAG = "DiffNotUIFromDeviceType"

    /**
     * True only when the current device type string equals "WBT21-A" exactly. The type is looked
     * up on every call, so the custom watch face methods read it again for each flag they pass.
     */
    fun isWBT21(): Boolean {
        return if (DiffUIFromDeviceTypeUtil.returnDeviceType() == "WBT21-A") {
            true
        } else {
            false
        }
    }

    /**
     * Same exact-match test for "WNB11-A". updateActivityOrder and sendBindDeviceProtocolOrder
     * compare that string directly instead of calling this.
     */
    fun isNB11(): Boolean {
        return if (DiffUIFromDeviceTypeUtil.returnDeviceType() == "WNB11-A") {
            true
        } else {
            false
        }
    }

    /**
     * 获取使用习惯、开关设置等状态
     *
     * @param context
     * @param pvBluetoothCall
     */
    fun updateSettingAdvanceToggleBluetooth(context: Context,pvBluetoothCall: PVBluetoothCall,pvBluetoothCallback: PVBluetoothCallback) {
        // Nothing is sent on devices that support protocol set, or when the watch is not
        // connected. The listed device types also return before any request goes out.
        if (!DeviceConfig.isSupportProtocolSet) {
            if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                    "L38I_3Plus" -> return
                    "L11"        -> return
                    "L42A"       -> return
                    "L42B"       -> return
                    "L42C"       -> return
                    "W06S"       -> return
                    "X23P"       -> return
                }
                // Usage habits and switch settings are requested in this order on the same
                // callback. The notification text size request comes third, and only when
                // CustomConfig.uiNotificationTextLarge is set.
                pvBluetoothCall.getUsageHabits(pvBluetoothCallback)
                pvBluetoothCall.getSwitchSetting(pvBluetoothCallback)
                if (CustomConfig.uiNotificationTextLarge) { //是否是通知字体大小
                    pvBluetoothCall.getNotificationsTextSize(pvBluetoothCallback)
                }
            }
        }
    }

    /**
     * Returns true when the server's OTA description still names at least one part to send after
     * local paths are checked. It changes the passed object: each of the five paths that does not
     * name an existing local file is cleared to an empty string first, even when false is
     * returned. Which fields count depends on the device type.
     */
    fun updateOTA(serverOTAPathVersion: OTAPathVersion): Boolean {
        serverOTAPathVersion.apolloPath = checkPath(serverOTAPathVersion.apolloPath)
        serverOTAPathVersion.touchPanelPath = checkPath(serverOTAPathVersion.touchPanelPath)
        serverOTAPathVersion.heartRatePath = checkPath(serverOTAPathVersion.heartRatePath)
        serverOTAPathVersion.nordicPath = checkPath(serverOTAPathVersion.nordicPath)
        serverOTAPathVersion.freeScalePath = checkPath(serverOTAPathVersion.freeScalePath)

        // Example: for "L42A" where only apolloPath names a real file, every checked field is
        // empty, so the result is false. For an unlisted type the same input returns true, because
        // apolloPath is counted there.
        when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
            "L38I_3Plus", "L28U", "L38U", "L42A", "L42B", "L42C", "L53C" -> {
                if (TextUtils.isEmpty(serverOTAPathVersion.nordicPath)
                        && TextUtils.isEmpty(serverOTAPathVersion.freeScalePath)
                        && (serverOTAPathVersion.picturePathArray == null || serverOTAPathVersion.picturePathArray.size == 0)
                        && TextUtils.isEmpty(serverOTAPathVersion.touchPanelPath)
                        && TextUtils.isEmpty(serverOTAPathVersion.heartRatePath)
                ) {
                    return false
                }
            }
            "L38I_OEM1_Portronics" -> {
                // Same five-field test as the group above, kept as its own branch for this type.
                // picturePathArray is never passed through checkPath, so only its null or zero
                // size matters.
                if (TextUtils.isEmpty(serverOTAPathVersion.nordicPath)
                        && TextUtils.isEmpty(serverOTAPathVersion.freeScalePath)
                        && (serverOTAPathVersion.picturePathArray == null || serverOTAPathVersion.picturePathArray.size == 0)
                        && TextUtils.isEmpty(serverOTAPathVersion.touchPanelPath)
                        && TextUtils.isEmpty(serverOTAPathVersion.heartRatePath)
                ) {
                    return false
                }
            }
            else                                                                       -> {
                // Default devices count apolloPath, the picture array, touch panel and heart rate.
                // nordicPath and freeScalePath are ignored here.
                if (TextUtils.isEmpty(serverOTAPathVersion.apolloPath)
                        && (serverOTAPathVersion.picturePathArray == null || serverOTAPathVersion.picturePathArray.size == 0)
                        && TextUtils.isEmpty(serverOTAPathVersion.touchPanelPath)
                        && TextUtils.isEmpty(serverOTAPathVersion.heartRatePath)
                ) {
                    return false
                }
            }
        }
        // Reached only when something is left to update, so the log shows the cleaned paths.
        LogUtil.i(TAG, "OTAPathVersion: ${serverOTAPathVersion.toString()}")
        return true
    }

    /**
     * Normalises one path. Blank input, or a path with no file behind it on the local file system,
     * comes back as an empty string. An existing path is returned unchanged.
     */
    private fun checkPath(path: String): String {
        var myPath = path
        if (TextUtils.isEmpty(myPath)) {
            myPath = ""
        }
        if (!File(myPath).exists()) {
            myPath = ""
        }
        return myPath
    }

    /**
     * Returns 13 for "L38I_OEM1_Portronics" and 14 for every other type. No Bluetooth call is
     * made.
     */
    fun updateSetSwitchSettingBluetooth(): Int {
        when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
            "L38I_OEM1_Portronics" -> {
                return 13
            }
            else -> return 14
        }

    }

    /**
     * Reads the do-not-disturb state from preferences. For the Portronics type the stored
     * raise-to-wake switch is returned unchanged in its place.
     */
    fun updateDoNotDisturbGetSp(pvSpCall: PVSPCall): Boolean {
        when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
            "L38I_OEM1_Portronics" -> {
                //因为L38I开启"勿扰时间"等同于开启"抬手亮屏"
                return pvSpCall.raiseWakeSwitch
            }
            else                            ->
                return pvSpCall.doNotDisturbSwitch
        }
    }

    /**
     * Sends the query only when connected. Unlike most methods here, the type comes from
     * DeviceConfig.getDeviceType(). For Portronics the whole switch settings block is requested
     * instead of the do-not-disturb query.
     */
    fun updateDoNotDisturbGetOrder(context: Context, pvBluetoothCall: PVBluetoothCall, pvBluetoothCallback: PVBluetoothCallback) {
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            when (DeviceConfig.getDeviceType()) {
                "L38I_OEM1_Portronics" -> {
                    //因为L38I开启"勿扰时间"等同于开启"抬手亮屏功能"
                    pvBluetoothCall.getSwitchSetting(pvBluetoothCallback)
                }
                else
                -> pvBluetoothCall.getDoNotDisturb(pvBluetoothCallback)
            }
        }
    }

    /**
     * Returns without sending when the watch is not connected. For Portronics only sw is used,
     * sent inverted as switch 14, so sw = true sends false and the four time fields are dropped.
     * Other types send the flag and the start and end hour and minute as given.
     */
    fun updateDoNotDisturbSetOrder(context: Context, sw: Boolean, sHour: Int, sMin: Int, eHour: Int, eMin: Int, pvBluetoothCall: PVBluetoothCall, pvBluetoothCallback: PVBluetoothCallback) {
        if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            return
        }
        when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
            "L38I_OEM1_Portronics" -> {
                //因为L38I开启"勿扰时间"等同于开启"抬手亮屏"
                pvBluetoothCall.setSwitchSetting(pvBluetoothCallback, 14, !sw)
            }
            else                            ->
                pvBluetoothCall.setDoNotDisturb(pvBluetoothCallback, sw, sHour, sMin, eHour, eMin)
        }
    }

    /**
     * Builds the sync request as a bitmask of SYNC_TYPE flags joined with or. Every
     * PVBluetoothCall branch includes heart rate and unit, and the NB11 and Portronics types add
     * their own flags. W06S and X23P bypass PVBluetoothCall and sync through the LemovtBluetooth
     * singleton with the same callback.
     */
    fun updateActivityOrder(pvBluetoothCall: PVBluetoothCall,pvBluetoothCallback: PVBluetoothCallback) {
        when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
            "WNB11-A" -> {
                //正在同步实时运动
                pvBluetoothCall.syncBluetoothData(pvBluetoothCallback, PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE or PVBluetoothCall.SYNC_TYPE_GET_UNIT or PVBluetoothCall.SYNC_TYPE_GET_REAL_TIME_SPORT or PVBluetoothCall.SYNC_TYPE_GET_GPS)
            }
            "W06S"  -> {
                LemovtBluetooth.getsInstance().syncData(pvBluetoothCallback)
            }
            "X23P" -> {
                LemovtBluetooth.getsInstance().syncData(pvBluetoothCallback)
            }
            "L38I_OEM1_Portronics" -> {
                pvBluetoothCall.syncBluetoothData(pvBluetoothCallback, PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE or PVBluetoothCall.SYNC_TYPE_GET_UNIT or PVBluetoothCall.SYNC_TYPE_GET_DEVICE_DISPLAY)

            }
            else             -> {
                pvBluetoothCall.syncBluetoothData(pvBluetoothCallback, PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE or PVBluetoothCall.SYNC_TYPE_GET_UNIT)
            }
        }
    }

    /**
     * Sends the 12/24-hour choice: is12h == 0 is sent as 2 and any other value as 1, except on
     * L53C. L38I_3Plus, L28U and L38U send all stored preference values. L42A/B/C send only
     * backgroundStyle with 255 in the other slots, Portronics sends 0 for the last two, and the
     * default sends 255 in every slot except the hour one.
     */
    fun updateTimeSurfaceSettingOrder(is12h: Int, pvSpCall: PVSPCall, pvBluetoothCall: PVBluetoothCall, pvBluetoothCallback: PVBluetoothCallback) {
        when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
            "L38I_3Plus"           -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, pvSpCall.dateFormat, if (is12h == 0) 2 else 1, pvSpCall.batteryShow,
                        pvSpCall.lunarFormat, pvSpCall.screenFormat, pvSpCall.backgroundStyle, pvSpCall.sportDataShow, pvSpCall.usernameFormat)
            }
            "L28U"                 -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, pvSpCall.dateFormat, if (is12h == 0) 2 else 1, pvSpCall.batteryShow,
                        pvSpCall.lunarFormat, pvSpCall.screenFormat, pvSpCall.backgroundStyle, pvSpCall.sportDataShow, pvSpCall.usernameFormat)
            }
            "L38U"                 -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, pvSpCall.dateFormat, if (is12h == 0) 2 else 1, pvSpCall.batteryShow,
                        pvSpCall.lunarFormat, pvSpCall.screenFormat, pvSpCall.backgroundStyle, pvSpCall.sportDataShow, pvSpCall.usernameFormat)
            }
            "L42A"                 -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, 255, if (is12h == 0) 2 else 1, 255,
                        255, 255, pvSpCall.backgroundStyle, 255, 255)
            }
            "L42B"                 -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, 255, if (is12h == 0) 2 else 1, 255,
                        255, 255, pvSpCall.backgroundStyle, 255, 255)
            }
            "L42C"                 -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, 255, if (is12h == 0) 2 else 1, 255,
                        255, 255, pvSpCall.backgroundStyle, 255, 255)
            }
            "L53C"                 -> {
                // L53C instead gets a full date-time set from the phone's current local time.
                // Calendar.MONTH is zero-based, hence + 1, so March is sent as 3. The hour flag is
                // also inverted relative to the other branches: is12h == 0 sends 1, otherwise 0.
                val calendar = Calendar.getInstance()
                pvBluetoothCall.setDateTime(pvBluetoothCallback, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), if (is12h == 0) 1 else 0, 0)
            }
            "L38I_OEM1_Portronics" -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, pvSpCall.dateFormat, if (is12h == 0) 2 else 1, pvSpCall.batteryShow,
                        pvSpCall.lunarFormat, pvSpCall.screenFormat, pvSpCall.backgroundStyle, 0, 0)
            }
            else                            -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, 255, if (is12h == 0) 2 else 1, 255,
                        255, 255, 255, 255, 255)
            }
        }
    }

    /**
     * Selects a built-in watch face by putting position in the slot where
     * updateTimeSurfaceSettingOrder puts backgroundStyle. L42A/B/C also resend the stored date
     * format and the hour encoding from ToolUtil.returnIs12h (0 gives 2, else 1). Other types send
     * 255 in every other slot.
     */
    fun updateDefaultWatchFaceSettingOrder(position: Int, pvSpCall: PVSPCall, pvBluetoothCall: PVBluetoothCall, pvBluetoothCallback: PVBluetoothCallback) {
        when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
            "L42A" -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, pvSpCall.dateFormat, if (ToolUtil.returnIs12h(pvSpCall) == 0) 2 else 1, 255,
                        255, 255, position, 255, 255)
            }
            "L42B" -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, pvSpCall.dateFormat, if (ToolUtil.returnIs12h(pvSpCall) == 0) 2 else 1, 255,
                        255, 255, position, 255, 255)
            }
            "L42C" -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, pvSpCall.dateFormat, if (ToolUtil.returnIs12h(pvSpCall) == 0) 2 else 1, 255,
                        255, 255, position, 255, 255)
            }
            else -> {
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, 255, 255, 255,
                        255, 255, position, 255, 255)
            }
        }
    }

    /**
     * 获取个性化表盘
     */
    fun getCustomizeWatchFaceOrder(bCRC: ByteArray, pvBluetoothCall: PVBluetoothCall,
                                   pvBluetoothCallback: PVBluetoothCallback) {
        // The selector is 1 for WBT21 and 0 otherwise. bCRC is passed through unchanged, while the
        // delete call computes its own CRC.
        pvBluetoothCall.getCustomizeWatchFace(pvBluetoothCallback, if (isWBT21()) 1 else 0, bCRC)
    }

    //删除个性化表盘
    fun delCustomizeWatchFaceOrder(delBin: ByteArray, pvBluetoothCall: PVBluetoothCall,
                                   pvBluetoothCallback: PVBluetoothCallback) {
        // The CRC is computed here from delBin with OtaUtil.crc16. The WBT21 flag is passed to
        // crc16 as well as being used as the selector.
        pvBluetoothCall.delCustomizeWatchFace(pvBluetoothCallback, if (isWBT21()) 1 else 0, false, OtaUtil.crc16(delBin, isWBT21()))
    }

    /**
     * Packs watch face element positions from pointArray, an array of decimal strings, into a
     * CustomizeWatchFaceBT and sends it. WBT21 uses four values per element with protocolType 2,
     * and other watches use two values per element with protocolType 1. Any entry read that is not
     * a decimal integer throws NumberFormatException. In the two-value layout, an array shorter
     * than 18 throws an index exception.
     */
    fun setCustomizeWatchFaceOrder(bCRC: ByteArray, isOTA: Boolean, pointArray: Array<String>, pvBluetoothCall: PVBluetoothCall, pvBluetoothCallback: PVBluetoothCallback) {
        val bt = CustomizeWatchFaceBT()
        if (isWBT21()) {//新手表为WBT21
            bt.protocolType = 2
            // Each four-value group is read only when the array reaches its last index (size > 3
            // means index 3 exists). A first value of 255 leaves that element unset in bt.
            // Example: ["255","0","0","0","10","20","30","40"] sets only stepCoordinate, to bytes
            // 10, 20, 30, 40.
            if (pointArray.size > 3) {
                val heartRateValue = Integer.valueOf(pointArray[0])
                if (heartRateValue != 255) {//当heartRateValue不为255时，为显示
                    bt.heartRateCoordinate = returnByteArray4(pointArray[0], pointArray[1], pointArray[2], pointArray[3])
                }
            }
            if (pointArray.size > 7) {
                val stepValue = Integer.valueOf(pointArray[4])
                if (stepValue != 255) {//当StepValue不为255时，为显示
                    bt.stepCoordinate = returnByteArray4(pointArray[4], pointArray[5], pointArray[6], pointArray[7])
                }
            }
            if (pointArray.size > 11) {
                val caloriesValue = Integer.valueOf(pointArray[8])
                if (caloriesValue != 255) {//当CaloriesValue不为255时，为显示
                    bt.caloriesCoordinate = returnByteArray4(pointArray[8], pointArray[9], pointArray[10], pointArray[11])
                }
            }
            if (pointArray.size > 15) {
                val distanceValue = Integer.valueOf(pointArray[12])
                if (distanceValue != 255) {//当DistanceValue不为255时，为显示
                    bt.distanceCoordinate = returnByteArray4(pointArray[12], pointArray[13], pointArray[14], pointArray[15])
                }
            }
            if (pointArray.size > 19) {
                val dateValue = Integer.valueOf(pointArray[16])
                if (dateValue != 255) {//当DateValue不为255时，为显示
                    bt.dateCoordinate = returnByteArray4(pointArray[16], pointArray[17], pointArray[18], pointArray[19])
                }
            }
            if (pointArray.size > 23) {
                val weatherValue = Integer.valueOf(pointArray[20])
                if (weatherValue != 255) {//当WeatherValue不为255时，为显示
                    bt.weatherCoordinate = returnByteArray4(pointArray[20], pointArray[21], pointArray[22], pointArray[23])
                }
            }
            if (pointArray.size > 27) {
                val batteryValue = Integer.valueOf(pointArray[24])
                if (batteryValue != 255) {//当BatteryValue不为255时，为显示
                    bt.batteryCoordinate = returnByteArray4(pointArray[24], pointArray[25], pointArray[26], pointArray[27])
                }
            }
            if (pointArray.size > 31) {
                val sportTimeValue = Integer.valueOf(pointArray[28])
                if (sportTimeValue != 255) {//当SportTimeValue不为255时，为显示
                    bt.sportTimeCoordinate = returnByteArray4(pointArray[28], pointArray[29], pointArray[30], pointArray[31])
                }
            }
            // Face style and pointer style are single values at indices 32 and 33, with the same
            // 255 test. The second time zone group follows at 34 to 37.
            if (pointArray.size > 32) {
                val watchFaceStyle = Integer.valueOf(pointArray[32])
                if (watchFaceStyle != 255) {//当其不为255时，为显示
                    bt.watchFaceStyle = Integer.parseInt(pointArray[32])
                }
            }
            if (pointArray.size > 33) {
                val pointStyle = Integer.valueOf(pointArray[33])
                if (pointStyle != 255) {//当其不为255时，为显示
                    bt.pointStyle = Integer.parseInt(pointArray[33])
                }
            }
            if (pointArray.size > 37) {
                val secondZoneValue = Integer.valueOf(pointArray[34])
                if (secondZoneValue != 255) {//当不为255时，为显示
                    bt.secondTimeZoneCoordinate = returnByteArray4(pointArray[34], pointArray[35], pointArray[36], pointArray[37])
                }
            }
        } else {//其他手表
            // Fixed layout: pairs at indices 0 to 15 in the order shown, then the two styles at 16
            // and 17. No 255 check is made in this layout, so every element is set.
            bt.protocolType = 1
            bt.heartRateCoordinate = returnByteArray2(pointArray[0], pointArray[1])                        //设置心率坐标，0，1
            bt.stepCoordinate = returnByteArray2(pointArray[2], pointArray[3])                             //设置步数坐标，2，3
            bt.caloriesCoordinate = returnByteArray2(pointArray[4], pointArray[5])                         //设置热量坐标，4，5
            bt.distanceCoordinate = returnByteArray2(pointArray[6], pointArray[7])                         //设置距离坐标，6，7
            bt.dateCoordinate = returnByteArray2(pointArray[8], pointArray[9])                             //设置日期坐标，8，9
            bt.weatherCoordinate = returnByteArray2(pointArray[10], pointArray[11])                        //设置天气坐标，10，11
            bt.batteryCoordinate = returnByteArray2(pointArray[12], pointArray[13])                        //设置电量坐标，12，13
            bt.sportTimeCoordinate = returnByteArray2(pointArray[14], pointArray[15])                      //设置运动时间坐标，14，15
            bt.watchFaceStyle = Integer.parseInt(pointArray[16])                                           //设置表盘风格，16
            bt.pointStyle = Integer.parseInt(pointArray[17])                                               //设置指针风格，17
            // The second time zone pair needs indices 18 and 19, so the size must be 20 or more.
            // With size 19 the entry at index 18 is ignored.
            if (pointArray.size > 19) {//判断数组长度大于19，此时最后带数组类型字段
                bt.secondTimeZoneCoordinate = returnByteArray2(pointArray[18], pointArray[19])                 //设置第二时区
            }

        }
        LogUtil.i(TAG, " number-" + "pointArray: " + Arrays.toString(pointArray) + ",isOTA: " + isOTA)

        // bt is sent with the caller's CRC and isOTA flag. The selector follows the same WBT21
        // rule as the get and delete calls.
        pvBluetoothCall.setCustomizeWatchFace(pvBluetoothCallback, if (isWBT21()) 1 else 0, isOTA, bCRC, bt)
    }

    /**
     * 返回四位的坐标数组
     *
     * @param stratX 起始点x坐标
     * @param endX 结束点x坐标
     * @param stratY 起始点y坐标
     * @param endY 结束点y坐标
     */
    private fun returnByteArray4(stratX: String, endX: String, stratY: String, endY: String): ByteArray {
        // Each string is parsed as decimal and narrowed with toByte, which keeps only the low 8
        // bits. So 200 becomes -56 (the same bits as 0xC8), and 300 becomes 44.
        val coordinate = ByteArray(4)
        coordinate[0] = Integer.parseInt(stratX).toByte()
        coordinate[1] = Integer.parseInt(endX).toByte()
        coordinate[2] = Integer.parseInt(stratY).toByte()
        coordinate[3] = Integer.parseInt(endY).toByte()
        return coordinate
    }

    /**
     * 返回两位的坐标数组
     *
     * @param start 起始点
     * @param end 结束点
     */
    private fun returnByteArray2(start: String, end: String): ByteArray {
        // Same decimal parse and 8-bit narrowing as returnByteArray4, for a two-entry array.
        val coordinate = ByteArray(2)
        coordinate[0] = Integer.parseInt(start).toByte()
        coordinate[1] = Integer.parseInt(end).toByte()
        return coordinate
    }

    /**
     * Binds a newly found device. Apart from W06S and X23P, the request carries a bitmask of five
     * base flags that is then extended from DeviceConfig, CustomConfig and the device type.
     */
    fun sendBindDeviceProtocolOrder(mac: String, deviceType: String, isP01TW: Boolean, pvBluetoothCall: PVBluetoothCall,
                                    pvBluetoothCallback: PVBluetoothCallback) {
        if (deviceType == "W06S" || deviceType == "X23P") {
            // W06S and X23P bind through LemovtBluetooth, as they sync through it.
            LemovtBluetooth.getsInstance().bindDevice(pvBluetoothCallback, mac)
            return
        }
        //BIND_TYPE_SET_USER_INFO 配对时设置个人信息  BIND_TYPE_SET_UNIT 配对时设置单位  BIND_TYPE_SUPPORT_QR_CODE_PAIR 增加绑定命令(扫码配对)
        var bindType = PVBluetoothCall.BIND_TYPE_SET_LANGUAGE or PVBluetoothCall.BIND_TYPE_SET_TIME_SURFACE_SETTING or PVBluetoothCall.BIND_TYPE_SET_UNIT or PVBluetoothCall.BIND_TYPE_SET_USER_INFO or PVBluetoothCall.BIND_TYPE_SUPPORT_QR_CODE_PAIR
        // Hand-gesture binding or a P01TW device adds the watch-id and firmware-version requests.
        if (DeviceConfig.isHandyBind || isP01TW)//全塑护腕手势绑定
        // 硬件里面加了bindtype参数满足 watchId和获取设备固件版本号的功能
        {
            bindType += PVBluetoothCall.BIND_TYPE_GET_WATCH_ID or PVBluetoothCall.BIND_TYPE_GET_DEVICE_VERSION
        }
        if (DeviceConfig.isSupportProtocolSet) {//是否支持协议设置
            bindType += PVBluetoothCall.BIND_TYPE_SUPPORT_PROTOCOL_SET
        }
        if (CustomConfig.uiTimeZone) {//是否支持世界时钟
            bindType += PVBluetoothCall.SUPPORT_TIME_ZONE
        }
        // Only the exact string "WNB11-A" adds BIND_TYPE_GET_IMEI, joined with or.
        if (!TextUtils.isEmpty(deviceType) && deviceType == "WNB11-A") {
            bindType = bindType or PVBluetoothCall.BIND_TYPE_GET_IMEI
            LogUtil.i(TAG, "设置bindType为imei")
        }
        // The device type and mac are passed through unchanged; past the W06S/X23P branch,
        // deviceType is only checked for the IMEI flag.
        pvBluetoothCall.bindDevice(pvBluetoothCallback, bindType, deviceType, mac)
    }


    /**
     * 配对手环接口
     *
     * @param mac        mac
     * @param handler    handler
     * @param pvBluetoothCall  pvBluetoothCall
     */
    fun startPairWristBand(context: Context, mac: String, handler: Handler?,
                           pvBluetoothCall: PVBluetoothCall, pvBluetoothCallback: PVBluetoothCallback) {
        // Pairing is deferred: with a non-empty mac and a handler, the bind runs 2000 ms later on
        // that handler's thread. Otherwise nothing is posted and the caller gets no signal.
        if (!TextUtils.isEmpty(mac) && handler != null) {
            handler.postDelayed(PairWristBandRunnable(mac, pvBluetoothCall, pvBluetoothCallback), 2000)
        }
    }

    /**
     * Runnable posted by startPairWristBand. It holds the mac and the Bluetooth objects until it
     * fires.
     */
    internal class PairWristBandRunnable(private val mac: String,
                                         private val pvBluetoothCall: PVBluetoothCall,private val pvBluetoothCallback: PVBluetoothCallback) : Runnable {

        override fun run() {
            // DeviceConfig is read when run() executes, not when the runnable is posted, so
            // changes made during the 2 s delay are seen. The mask always holds user info, unit
            // and QR pairing. P01TW adds watch id and device version, and any other device adds
            // the user-info version check. The language and time surface flags that
            // sendBindDeviceProtocolOrder sets are not included.
            val bindType = (PVBluetoothCall.BIND_TYPE_SET_USER_INFO //配对时设置个人信息
                    or PVBluetoothCall.BIND_TYPE_SET_UNIT //配对时设置单位
                    or PVBluetoothCall.BIND_TYPE_SUPPORT_QR_CODE_PAIR //增加绑定命令(扫码配对)
                    or (if (DeviceConfig.isP01TW)
                PVBluetoothCall.BIND_TYPE_GET_WATCH_ID or PVBluetoothCall.BIND_TYPE_GET_DEVICE_VERSION
            else
                PVBluetoothCall.BIND_TYPE_USER_INFO_VERSION_CHECK))
            startSendPairOrder(bindType, DeviceConfig.getDeviceType(), mac, pvBluetoothCall, pvBluetoothCallback)
        }
    }

    /**
     * Passes the values to bindDevice as they are. tempDeviceType may be null here.
     */
    private fun startSendPairOrder(bindType: Int, tempDeviceType: String?, mac: String,
                                   pvBluetoothCall: PVBluetoothCall, pvBluetoothCallback: PVBluetoothCallback) {
        pvBluetoothCall.bindDevice(pvBluetoothCallback, bindType, tempDeviceType, mac)
    }

    /**
     * Splits the stored L11 date format bitmask into separate preferences. Bit 0x01 sets the time
     * format to 2, and the battery flag is stored as 0x20 or 0, not as 1.
     */
    fun resetL11DateFormat(pvSpCall: PVSPCall) {
        val dateFormat = pvSpCall.dateFormat
        if (dateFormat and 0x01 > 0) {
            pvSpCall.setTimeFormat(2)
        }
        pvSpCall.setBatteryShow(dateFormat and 0x20)
        // The listed values reset the date format to -1. Example: 9 (0x08|0x01) sets time format
        // 2, battery 0 and date format -1.
        if (dateFormat == 1 || dateFormat == 0 || dateFormat == 3 || dateFormat == 2 || dateFormat == 9 || dateFormat == 8
                || dateFormat == 11 || dateFormat == 10 || dateFormat == 25 || dateFormat == 24 || dateFormat == 27 || dateFormat == 26) {
            pvSpCall.setDateFormat(-1)
        } else {
            // Other values take the first of 0x10, 0x08 and 0x04 that is set: 20 (0x10|0x04) and
            // 16 both give 1, 12 gives 2, and 4 gives 3. A value with none of these bits, such as
            // 32, leaves the date format unchanged while its battery flag is still stored.
            if (dateFormat and 0x10 > 0) {
                pvSpCall.setDateFormat(1)
            }else if (dateFormat and 0x08 > 0) {
                pvSpCall.setDateFormat(2)
            }else if (dateFormat and 0x04 > 0) {
                pvSpCall.setDateFormat(3)
            }
        }
    }

}
