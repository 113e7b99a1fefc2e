/*
 * Turns the screens' watch commands into frames, sends them with MBluetooth and reads the answers
 * into PSP, PBluetoothRecords and the caller's PVBluetoothCallback. Every command goes through
 * request: one frame per mac, with the answer's payload parsed by a read lambda whose null result
 * or exception becomes onFail. write and read narrow request to writes acknowledged with 01 and to
 * reads with an empty payload. Steps that take several frames (reminder reads, sync, record
 * fetches) are chained through chain and fetch, so each frame goes out only after the previous
 * answer; syncing keeps a second sync from starting.
 */
package cn.selnorex.presenter.implement

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import cn.selnorex.bluetooth.BluetoothAppContext
import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.bluetooth.BluetoothVar
import cn.selnorex.bluetooth.implement.ListenDeviceData
import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.bluetooth.interfaces.IListenDeviceDataCallback
import cn.selnorex.bluetooth.mode.CustomizeWatchFaceBT
import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.bluetooth.mode.WeatherBT
import cn.selnorex.bluetooth.util.ParseUtil
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.mode.Weather
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.presenter.util.LogUtil
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * The watch commands of the screens. Each one builds its frame, sends it through MBluetooth to
 * the bound watch (PSP.mac) or the given ones, reads the answer, keeps what it read in PSP / PDB
 * and answers the callback with success or failure under the command's type.
 *
 * Settings: a setting with id N is read with command N and written with command N + 0x20; the
 * watch answers a write with 01 (taken) or 00 (refused).
 */
object PBluetooth : PVBluetoothCall {
    private const val TAG = "PBluetooth"

    /**
     * The date and time command is used as it stands, with no SET offset added.
     */
    const val CMD_DATE_TIME = 0x04
    /**
     * Added to a setting id to give its write command, e.g. ID_UNIT 0x22 + 0x20 = 0x42.
     */
    const val SET = 0x20
    /**
     * Setting ids double as their read commands; ID_TIME_SURFACE equals SET, so its write command
     * is 0x40.
     */
    const val ID_TIME_SURFACE = 0x20
    const val ID_TIME_UNIT_FORMAT = 0x21
    const val ID_UNIT = 0x22
    const val ID_CALORIES_TYPE = 0x23
    const val ID_SHOCK_STRENGTH = 0x24
    const val ID_POWER_OFF_MODE = 0x25
    const val ID_SCREEN_BRIGHTNESS = 0x26
    const val ID_BRIGHT_SCREEN_TIME = 0x27
    const val ID_SNOOZE = 0x28
    const val ID_SWITCH = 0x29
    const val ID_AUTO_SLEEP = 0x2A
    const val ID_INACTIVITY_ALERT = 0x2B
    const val ID_DO_NOT_DISTURB = 0x2C
    const val ID_ANALOG_MODE = 0x2D
    const val ID_GOAL = 0x2E
    const val ID_USER_INFO = 0x2F
    const val ID_BATTERY = 0x30
    const val ID_DEVICE_VERSION = 0x31
    const val ID_DEVICE_VERSION_EX = 0x32
    const val ID_WATCH_ID = 0x33
    const val ID_DEVICE_TYPE = 0x34
    const val ID_USAGE_HABITS = 0x35
    const val ID_NOTIFICATIONS_TEXT_SIZE = 0x36
    const val ID_NB_BANK_COUNT = 0x37
    const val ID_SHOCK_MODE = 0x38
    const val ID_DEVICE_DISPLAY = 0x39
    /**
     * Command byte of the heart rate frames the watch sends unasked; heartRateListener matches it
     * at byte 1 of the raw frame.
     */
    const val CMD_REAL_TIME_HEART_RATE = 0x3A
    /**
     * Commands from here on are used as they stand, without the SET offset.
     */
    const val CMD_BIND = 0x60
    const val CMD_CHECK_INIT = 0x61
    const val CMD_WEATHER = 0x62
    const val CMD_REMINDER_COUNT = 0x63
    const val CMD_REMINDER_GET = 0x64
    const val CMD_REMINDER_NEW = 0x65
    const val CMD_REMINDER_CHANGE = 0x66
    const val CMD_REMINDER_DELETE = 0x67
    const val CMD_FACE_GET = 0x68
    const val CMD_FACE_SET = 0x69
    const val CMD_FACE_DELETE = 0x6A
    const val CMD_CONTACT = 0x6B
    const val CMD_DATA_COUNT = 0x6C
    const val CMD_SLEEP_RECORD = 0x6D
    const val CMD_SPORT_RECORD = 0x6E
    const val CMD_HEART_RATE_RECORD = 0x6F
    const val CMD_DELETE_DATA = 0x70
    const val CMD_EXERCISE_RECORD = 0x78
    const val CMD_GPS_RECORD = 0x79
    const val CMD_MACHINE_TIME = 0x72
    const val CMD_WATCH_MOVE = 0x73

    /**
     * Java callers reach the object through a static getINSTANCE().
     */
    @JvmStatic
    val INSTANCE: PBluetooth get() = this

    /**
     * PSP seen through the PVSPCall interface; the values the commands read or write are kept
     * there.
     */
    private val sp: PVSPCall get() = PSP
    /**
     * Posts the failure of a refused send, so onFail runs after the calling method has returned
     * rather than inside it.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Latest heart rate, set by the watch's unasked frames and by the last heart rate record of a
     * sync.
     */
    private var realTimeHeartRate = 0
    /**
     * True from the start of syncBluetoothData until it succeeds, fails or the phone's Bluetooth
     * goes off; a sync started meanwhile returns at once and no callback is called.
     */
    private var syncing = false

    /** The watch reports the heart rate it measures now, unasked. */
    private val heartRateListener = object : IListenDeviceDataCallback {
        override fun getDeviceData(bytes: ByteArray?) {
            val data = MBluetooth.payload(bytes) ?: return
            // Byte 1 of the raw frame is taken as its command; only CMD_REAL_TIME_HEART_RATE
            // frames with a payload update the value, read as an unsigned byte from 0 to 255.
            if ((bytes!![1].toInt() and 0xFF) == CMD_REAL_TIME_HEART_RATE && data.isNotEmpty()) {
                realTimeHeartRate = data[0].toInt() and 0xFF
            }
        }
    }

    /** The phone's Bluetooth going off ends every link: the screens hear MSG_TYPE_BLUETOOTH_OFF. */
    private val adapterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // EXTRA_STATE defaults to -1, so a broadcast without it never matches STATE_OFF;
            // turning on and the other states are ignored.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                // Clears the sync guard, so a new sync can start once Bluetooth is back.
                syncing = false
                EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_BLUETOOTH_OFF"))
            }
        }
    }

    /**
     * Runs once, on the object's first use; from then on the heart rate listener and the adapter
     * receiver stay registered, and with no BluetoothAppContext.context yet the receiver is not
     * registered.
     */
    init {
        ListenDeviceData.listen8002(heartRateListener)
        BluetoothAppContext.context?.registerReceiver(adapterReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    // ---------------------------------------------------------------- frames and answers

    private fun u8(b: ByteArray, i: Int) = b[i].toInt() and 0xFF
    /**
     * Little-endian value of n bytes from i, through ParseUtil.bytesToLong's inclusive last index:
     * bytes 10 27 give 0x2710 = 10000. Truncated to Int, so a four-byte FF FF FF FF reads as -1.
     */
    private fun le(b: ByteArray, i: Int, n: Int) = ParseUtil.bytesToLong(b, i, i + n - 1).toInt()
    /**
     * Keeps the low 8 bits of each Int: 300 becomes 0x2C = 44 and -5 becomes 0xFB. Callers split
     * larger values themselves, as setBrightScreenTimeEx does.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
    /**
     * 1 or 0 as the flag byte of a frame.
     */
    private fun bool(b: Boolean) = if (b) 1 else 0
    /**
     * Default targets: the bound watch alone, whose mac may be null.
     */
    private fun macs(): Array<String?> = arrayOf(sp.mac)

    /**
     * Sends cmd with payload to each mac; read turns the answer's payload into the objects handed
     * to onSuccess (null, or an exception, counts as failure).
     */
    private fun request(cb: PVBluetoothCallback?, type: BluetoothCommandType, cmd: Int, payload: ByteArray,
                        macs: Array<out String?> = macs(), failType: BluetoothCommandType = type,
                        read: (ByteArray) -> Array<Any?>?) {
        // Each mac gets its own frame and its own answer, so with several macs cb is called once
        // per mac.
        for (mac in macs) {
            // The lambda gets the watch's answer frame; only its payload is handed to read.
            val sent = MBluetooth.send(mac, MBluetooth.frame(cmd, payload), true, 1) { frame ->
                val data = MBluetooth.payload(frame)
                // An exception from read, such as an index past the end of a short payload, is
                // logged and treated like a null result.
                val result = try {
                    if (data == null) null else read(data)
                } catch (e: Exception) {
                    LogUtil.e(TAG, "$type: answer not understood: ${e.message}")
                    null
                }
                // A null mac is reported as an empty string; a success passes the read objects
                // with their count and dataType 0.
                if (result == null) cb?.onFail(mac ?: "", failType) else cb?.onSuccess(result, result.size, 0, mac ?: "", type)
            }
            // When send refuses the frame, the failure is posted to the main looper instead of
            // waiting for an answer.
            if (!sent) {
                LogUtil.e(TAG, "$type: watch $mac not connected")
                main.post { cb?.onFail(mac ?: "", failType) }
            }
        }
    }

    /** A write: succeeds when the watch answers 01; then store keeps the value. */
    private fun write(cb: PVBluetoothCallback?, type: BluetoothCommandType, cmd: Int, payload: ByteArray,
                      macs: Array<out String?> = macs(), store: () -> Unit = {}) =
        request(cb, type, cmd, payload, macs) { if (it.isNotEmpty() && it[0].toInt() == 1) { store(); arrayOf(1) } else null }

    /**
     * A read sends the setting id itself as the command, with an empty payload.
     */
    private fun read(cb: PVBluetoothCallback?, type: BluetoothCommandType, id: Int, macs: Array<out String?> = macs(),
                     read: (ByteArray) -> Array<Any?>?) = request(cb, type, id, ByteArray(0), macs, read = read)

    /**
     * Texts from the watch are decoded as UTF-8.
     */
    private fun text(b: ByteArray) = String(b, Charsets.UTF_8)

    // ---------------------------------------------------------------- link

    override fun isConnect(): Boolean = MBluetooth.isConnect(sp.mac)

    override fun connect(mac: String?): Boolean = MBluetooth.connect(mac)

    /** Finds the bound watch by a BLE scan, then connects to it. */
    override fun connectByScan() {
        val mac = sp.mac
        // Nothing is done without a bound watch or while it is already connected.
        if (mac.isNullOrEmpty() || isConnect()) return
        // The connect is handed to scanFor as the lambda it calls for the bound mac.
        PBluetoothScan.scanFor(mac) { connect(mac) }
    }

    override fun disConnect() = MBluetooth.disconnect(sp.mac)

    override fun disConnect(mac: String?) = MBluetooth.disconnect(mac)

    /**
     * Only posts START_SERVICE_SUCCESS with the bound mac; no link is opened here.
     */
    override fun startService() {
        EventBus.getDefault().post(BluetoothMessage(BluetoothMessage.START_SERVICE_SUCCESS, sp.mac))
    }

    override fun endService() {
        // Stops a running scan as well as every link.
        PBluetoothScan.stopScan()
        MBluetooth.disconnectAll()
    }

    /**
     * endService then startService, so the screens hear START_SERVICE_SUCCESS after every link was
     * dropped.
     */
    override fun resetService() {
        endService()
        startService()
    }

    override fun setIsAutoReconnect(mac: String?, isAutoReconnect: Boolean) = MBluetooth.setAutoReconnect(mac, isAutoReconnect)

    /**
     * True while a CMD_WATCH_MOVE frame is among the bound watch's pending commands; false when
     * there is no BluetoothVar for it.
     */
    override fun checkContainPageCommand(): Boolean =
        MBluetooth.getBluetoothVar(sp.mac)?.let { v -> v.pending().any { it == CMD_WATCH_MOVE } } == true

    /**
     * Reports the sync guard.
     */
    override fun checkContainSyncCommand(): Boolean = syncing

    override fun clearSendCommand() = MBluetooth.clearCommand(null)

    override fun clearSendCommand(mac: String?) = MBluetooth.clearCommand(mac)

    /**
     * Null and empty entries are dropped; with none left it falls back to the bound mac, or to an
     * empty array when that is unset too. E.g. (null, "") gives [PSP.mac].
     */
    override fun checkMACs(vararg macs: String?): Array<String> {
        val given = macs.filterNotNull().filter { it.isNotEmpty() }
        return (if (given.isEmpty()) listOfNotNull(sp.mac).filter { it.isNotEmpty() } else given).toTypedArray()
    }

    override fun getBluetoothVarByMAC(mac: String?): BluetoothVar? = MBluetooth.getBluetoothVar(mac)

    override fun getRealTimeHeartRateValue(): Int = realTimeHeartRate

    // ---------------------------------------------------------------- settings

    override fun getTimeSurfaceSetting(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_TIME_SURFACE_SETTING, ID_TIME_SURFACE) {
            // Eight bytes in the order the write sends them; each is kept in PSP and all eight go
            // back as one IntArray in objects[0].
            sp.dateFormat = u8(it, 0); sp.timeFormat = u8(it, 1); sp.batteryShow = u8(it, 2); sp.lunarFormat = u8(it, 3)
            sp.screenFormat = u8(it, 4); sp.backgroundStyle = u8(it, 5); sp.sportDataShow = u8(it, 6); sp.usernameFormat = u8(it, 7)
            arrayOf(IntArray(8) { i -> u8(it, i) })
        }

    /** 255 leaves that item as the watch has it. */
    override fun setTimeSurfaceSetting(cb: PVBluetoothCallback?, dateFormat: Int, timeFormat: Int, batteryShow: Int, lunarFormat: Int,
                                       screenFormat: Int, backgroundStyle: Int, sportDataShow: Int, usernameFormat: Int) =
        write(cb, BluetoothCommandType.SET_TIME_SURFACE_SETTING, ID_TIME_SURFACE + SET,
                bytes(dateFormat, timeFormat, batteryShow, lunarFormat, screenFormat, backgroundStyle, sportDataShow, usernameFormat)) {
            // Only items actually set are stored, so PSP keeps what the watch holds.
            if (dateFormat != 255) sp.dateFormat = dateFormat
            if (timeFormat != 255) sp.timeFormat = timeFormat
            if (batteryShow != 255) sp.batteryShow = batteryShow
            if (lunarFormat != 255) sp.lunarFormat = lunarFormat
            if (screenFormat != 255) sp.screenFormat = screenFormat
            if (backgroundStyle != 255) sp.backgroundStyle = backgroundStyle
            if (sportDataShow != 255) sp.sportDataShow = sportDataShow
            if (usernameFormat != 255) sp.usernameFormat = usernameFormat
        }

    override fun getTimeUnitFormat(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_TIME_UNIT_FORMAT, ID_TIME_UNIT_FORMAT) {
            // Order here is time format, unit, date format, unlike the time-surface read, where
            // date format comes first.
            sp.timeFormat = u8(it, 0); sp.unit = u8(it, 1); sp.dateFormat = u8(it, 2)
            arrayOf(u8(it, 0), u8(it, 1), u8(it, 2))
        }

    override fun getUnit(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_UNIT, ID_UNIT) { sp.unit = u8(it, 0); arrayOf(u8(it, 0)) }

    /**
     * Stored only after the watch answers 01; a refusal leaves PSP as it was. The other setters
     * work the same way.
     */
    override fun setUnit(cb: PVBluetoothCallback?, unit: Int) =
        write(cb, BluetoothCommandType.SET_UNIT, ID_UNIT + SET, bytes(unit)) { sp.unit = unit }

    override fun getCaloriesType(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_CALORIES_TYPE, ID_CALORIES_TYPE) { sp.caloriesType = u8(it, 0) == 1; arrayOf(u8(it, 0) == 1) }

    override fun setCaloriesType(cb: PVBluetoothCallback?, caloriesType: Boolean) =
        write(cb, BluetoothCommandType.SET_CALORIES_TYPE, ID_CALORIES_TYPE + SET, bytes(bool(caloriesType))) { sp.caloriesType = caloriesType }

    override fun getShockStrength(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_SHOCK_STRENGTH, ID_SHOCK_STRENGTH) { sp.shockStrength = u8(it, 0); arrayOf(u8(it, 0)) }

    override fun setShockStrength(cb: PVBluetoothCallback?, level: Int) =
        write(cb, BluetoothCommandType.SET_SHOCK_STRENGTH, ID_SHOCK_STRENGTH + SET, bytes(level)) { sp.shockStrength = level }

    /** category, as SettingNotificationShockUI sends it: 0 disconnect alert, 2 call, 3 missed call, 4 SMS, 5 social, 6 email, 7 calendar. */
    override fun setShockMode(cb: PVBluetoothCallback?, category: Int, mode: Int) =
        write(cb, BluetoothCommandType.SET_SHOCK_MODE, ID_SHOCK_MODE + SET, bytes(category, mode)) {
            // Category 1 and values above 7 are still sent, but nothing is stored for them.
            when (category) { 0 -> sp.antiShock = mode; 2 -> sp.callShock = mode; 3 -> sp.missCallShock = mode
                4 -> sp.setSMSShock(mode); 5 -> sp.socialShock = mode; 6 -> sp.emailShock = mode; 7 -> sp.calendarShock = mode }
        }

    override fun getPowerOffMode(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_POWER_OFF_MODE, ID_POWER_OFF_MODE) { sp.powerOffMode = u8(it, 0); arrayOf(u8(it, 0)) }

    override fun setPowerOffMode(cb: PVBluetoothCallback?, mode: Int) =
        write(cb, BluetoothCommandType.SET_POWER_OFF_MODE, ID_POWER_OFF_MODE + SET, bytes(mode)) { sp.powerOffMode = mode }

    override fun getScreenBrightness(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_SCREEN_BRIGHTNESS, ID_SCREEN_BRIGHTNESS) { sp.screenBrightness = u8(it, 0); arrayOf(u8(it, 0)) }

    override fun setScreenBrightness(cb: PVBluetoothCallback?, level: Int) =
        write(cb, BluetoothCommandType.SET_SCREEN_BRIGHTNESS, ID_SCREEN_BRIGHTNESS + SET, bytes(level)) { sp.screenBrightness = level }

    /**
     * Two bytes, little-endian seconds.
     */
    override fun getBrightScreenTimeEx(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_BRIGHT_SCREEN_TIME, ID_BRIGHT_SCREEN_TIME) { sp.brightScreenTime = le(it, 0, 2); arrayOf(le(it, 0, 2)) }

    /**
     * Low byte first: 300 s goes out as 2C 01.
     */
    override fun setBrightScreenTimeEx(cb: PVBluetoothCallback?, seconds: Int) =
        write(cb, BluetoothCommandType.SET_BRIGHT_SCREEN_TIME, ID_BRIGHT_SCREEN_TIME + SET, bytes(seconds, seconds shr 8)) { sp.brightScreenTime = seconds }

    override fun getSnoozeTime(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_SNOOZE, ID_SNOOZE) { sp.snoozeTime = u8(it, 0); arrayOf(u8(it, 0)) }

    override fun setSnoozeTime(cb: PVBluetoothCallback?, minutes: Int) =
        write(cb, BluetoothCommandType.SET_SNOOZE, ID_SNOOZE + SET, bytes(minutes)) { sp.snoozeTime = minutes }

    /** Switch bits: 3 auto sleep, 13/14 raise to wake (per watch), 15 do not disturb. */
    private fun storeSwitches(mask: Int) {
        // Bit 3 is mask value 8; e.g. mask 0x8008 turns auto sleep and do not disturb on and
        // leaves raise to wake off.
        sp.autoSleepSwitch = mask and (1 shl 3) != 0
        // Either raise-to-wake bit counts as on.
        sp.raiseWakeSwitch = mask and (1 shl 14) != 0 || mask and (1 shl 13) != 0
        sp.doNotDisturbSwitch = mask and (1 shl 15) != 0
    }

    /**
     * The mask is four little-endian bytes.
     */
    override fun getSwitchSetting(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_SWITCH, ID_SWITCH) { val m = le(it, 0, 4); storeSwitches(m); arrayOf(m) }

    /** The watch sets or clears one bit and answers 01 and its new switch mask. */
    override fun setSwitchSetting(cb: PVBluetoothCallback?, index: Int, enable: Boolean) =
        request(cb, BluetoothCommandType.SET_SWITCH, ID_SWITCH + SET, bytes(index, bool(enable))) {
            // The new mask follows the 01 in bytes 1 to 4; any other first byte is a failure.
            if (it[0].toInt() != 1) null else { val m = le(it, 1, 4); storeSwitches(m); arrayOf(m) }
        }

    override fun getAutoSleep(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_AUTO_SLEEP, ID_AUTO_SLEEP) {
            // Only the four times are kept; byte 4, the cycle, goes back to the caller without
            // being stored.
            sp.bedtimeHour = u8(it, 0); sp.bedTimeMin = u8(it, 1); sp.awakeTimeHour = u8(it, 2); sp.awakeTimeMin = u8(it, 3)
            arrayOf(u8(it, 0), u8(it, 1), u8(it, 2), u8(it, 3), u8(it, 4))
        }

    override fun setAutoSleep(cb: PVBluetoothCallback?, bedHour: Int, bedMin: Int, awakeHour: Int, awakeMin: Int, cycle: Int) =
        write(cb, BluetoothCommandType.SET_AUTO_SLEEP, ID_AUTO_SLEEP + SET, bytes(bedHour, bedMin, awakeHour, awakeMin, cycle)) {
            // The cycle is sent but not kept in PSP.
            sp.bedtimeHour = bedHour; sp.bedTimeMin = bedMin; sp.awakeTimeHour = awakeHour; sp.awakeTimeMin = awakeMin
        }

    private fun storeInactivityAlert(v: IntArray) {
        // Order: switch (1 = on), cycle, interval, start hour and minute, end hour and minute, the
        // same for read and write.
        sp.inactivityAlertSwitch = v[0] == 1; sp.inactivityAlertCycle = v[1]; sp.inactivityAlertInterval = v[2]
        sp.inactivityAlertStartHour = v[3]; sp.inactivityAlertStartMin = v[4]; sp.inactivityAlertEndHour = v[5]; sp.inactivityAlertEndMin = v[6]
    }

    override fun getInactivityAlert(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_INACTIVITY_ALERT, ID_INACTIVITY_ALERT) {
            val v = IntArray(7) { i -> u8(it, i) }
            storeInactivityAlert(v)
            // Boxed one by one, since onSuccess takes an Array<Any?>.
            Array<Any?>(v.size) { i -> v[i] }
        }

    override fun setInactivityAlert(cb: PVBluetoothCallback?, enable: Int, cycle: Int, interval: Int, startHour: Int, startMin: Int,
                                    endHour: Int, endMin: Int) {
        // The same array builds the frame and, once the watch answers 01, gives the stored values.
        val v = intArrayOf(enable, cycle, interval, startHour, startMin, endHour, endMin)
        write(cb, BluetoothCommandType.SET_INACTIVITY_ALERT, ID_INACTIVITY_ALERT + SET, bytes(*v)) { storeInactivityAlert(v) }
    }

    override fun getDoNotDisturb(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_DO_NOT_DISTURB, ID_DO_NOT_DISTURB) {
            // Only the switch is kept; the start and end times go to the caller alone.
            sp.doNotDisturbSwitch = u8(it, 0) == 1
            arrayOf(u8(it, 0) == 1, u8(it, 1), u8(it, 2), u8(it, 3), u8(it, 4))
        }

    override fun setDoNotDisturb(cb: PVBluetoothCallback?, enable: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int) =
        write(cb, BluetoothCommandType.SET_DO_NOT_DISTURB, ID_DO_NOT_DISTURB + SET, bytes(bool(enable), startHour, startMin, endHour, endMin)) {
            // The times are sent but not kept in PSP.
            sp.doNotDisturbSwitch = enable
        }

    override fun getAnalogMode(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_ANALOG_MODE, ID_ANALOG_MODE) {
            // Byte 1 equal to 1 is kept as analogModeScale true; setAnalogMode writes isLeft into
            // that same byte.
            sp.analogModeType = u8(it, 0); sp.analogModeScale = u8(it, 1) == 1
            arrayOf(u8(it, 0), u8(it, 1) == 1)
        }

    /**
     * Mode and the isLeft flag are stored together once the watch answers 01.
     */
    override fun setAnalogMode(cb: PVBluetoothCallback?, mode: Int, isLeft: Boolean) =
        write(cb, BluetoothCommandType.SET_ANALOG_MODE, ID_ANALOG_MODE + SET, bytes(mode, bool(isLeft))) {
            sp.analogModeType = mode; sp.analogModeScale = isLeft
        }

    /** Goals: steps (4 bytes), distance in metres (4), calories (4), sport minutes (2), sleep minutes (2); kept as km and hours. */
    override fun getGoal(cb: PVBluetoothCallback?, mac: String?) =
        read(cb, BluetoothCommandType.GET_GOAL_SETTING, ID_GOAL, arrayOf(mac)) {
            // Asked of the given mac only. Kept as whole kilometres and hours by integer division:
            // 7500 m becomes 7 and 450 min becomes 7, while the caller gets the raw metres and
            // minutes.
            sp.stepGoal = le(it, 0, 4); sp.distanceGoal = le(it, 4, 4) / 1000; sp.caloriesGoal = le(it, 8, 4)
            sp.sportTimeGoal = le(it, 12, 2); sp.sleepGoal = le(it, 14, 2) / 60
            arrayOf(le(it, 0, 4), le(it, 4, 4), le(it, 8, 4), le(it, 12, 2), le(it, 14, 2))
        }

    /** Height in cm and weight in kg, rounded. */
    override fun setUserInfo(cb: PVBluetoothCallback?, gender: Int, age: Int, height: Float, weight: Float) =
        write(cb, BluetoothCommandType.SET_USER_INFO, ID_USER_INFO + SET, bytes(gender, age, Math.round(height), Math.round(weight))) {
            // The watch's 01 only marks the profile as synced; the values are not stored. Rounding
            // sends 172.6 cm as 173.
            sp.isSyncUserInfoToWatch = true
        }

    /**
     * Year as two bytes from intToByteArray, then month to second, the two reserved bytes and
     * three time-zone bytes: 12 bytes in all.
     */
    private fun dateTimePayload(year: Int, month: Int, day: Int, hour: Int, min: Int, sec: Int, r1: Int, r2: Int, tz: IntArray) =
        ParseUtil.intToByteArray(year, 2) + bytes(month, day, hour, min, sec, r1, r2, tz[0], tz[1], tz[2])

    /** The time frame of ParseUtil.getTimeCmdsBytes, with the zone of this phone. */
    override fun setDateTime(cb: PVBluetoothCallback?, year: Int, month: Int, day: Int, hour: Int, min: Int, sec: Int, timeFormat: Int, reserve: Int) =
        write(cb, BluetoothCommandType.SET_DATE_TIME, CMD_DATE_TIME,
                dateTimePayload(year, month, day, hour, min, sec, timeFormat, reserve, ParseUtil.getTimeZone4City()))

    /**
     * Like the overload above, but with the zone given as sign, hours and minutes; extra is not
     * sent.
     */
    override fun setDateTime(cb: PVBluetoothCallback?, year: Int, month: Int, day: Int, hour: Int, min: Int, sec: Int, reserve1: Int, reserve2: Int,
                             timeZoneSign: Int, timeZoneHour: Int, timeZoneMin: Int, extra: Array<out Any?>?) =
        write(cb, BluetoothCommandType.SET_DATE_TIME, CMD_DATE_TIME,
                dateTimePayload(year, month, day, hour, min, sec, reserve1, reserve2, intArrayOf(timeZoneSign, timeZoneHour, timeZoneMin)))

    /**
     * Answered with one unsigned byte and nothing kept; the text-size read below works the same
     * way.
     */
    override fun getUsageHabits(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_USAGE_HABITS, ID_USAGE_HABITS) { arrayOf(u8(it, 0)) }

    override fun getNotificationsTextSize(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_NOTIFICATIONS_TEXT_SIZE, ID_NOTIFICATIONS_TEXT_SIZE) { arrayOf(u8(it, 0)) }

    /** The count is also left in the watch's BluetoothVar.customResponseByteArray. */
    override fun getNBBankCount(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_NB_BANK_COUNT, ID_NB_BANK_COUNT) { arrayOf(u8(it, 0)) }

    // ---------------------------------------------------------------- weather, reminders, faces, contacts

    /** Payload: unit (1 = Fahrenheit), city length, city (ParseUtil.stringToUnicode), days, then per day
     * time (4), weather code, current, high and low temperature (signed bytes). */
    override fun sendWeather(cb: PVBluetoothCallback?, city: String?, isTemperatureUnit: Boolean, weatherList: List<WeatherBT>?) {
        // City as stringToUnicode bytes; a null result becomes an empty name of length 0.
        val name = ParseUtil.stringToUnicode(city ?: "") ?: ByteArray(0)
        val days = weatherList ?: emptyList()
        // Head: unit flag, name length, name, day count; the lengths go through bytes(), so only
        // their low 8 bits are sent.
        var p = bytes(bool(isTemperatureUnit), name.size) + name + bytes(days.size)
        for (w in days) {
            // Each day adds 8 bytes, so five days add 40; bytes() writes a temperature of -5 as
            // 0xFB.
            p += ParseUtil.longToByteArray(w.timeStamp, 4) +
                    bytes(w.weatherType, w.currentTemperature, w.highTemperature, w.lowTemperature)
        }
        write(cb, BluetoothCommandType.SEND_WEATHER, CMD_WEATHER, p)
    }

    /** The L38I takes the same forecast: five days in the unit the weather was fetched in. */
    fun send38IWeather(cb: PVBluetoothCallback?, weather: Weather) =
        sendWeather(cb, weather.city, weather.isTemperatureUnit, ModeConvertUtil.weatherInfoDetailToWeatherBTList(weather, weather.isTemperatureUnit, 5))

    /** id (2), type, year (2), month, day, hour, min, shock, cycle, on, content length, content. */
    @JvmStatic
    fun reminderBytes(r: ReminderBT): ByteArray {
        // Content as stringToUnicode bytes, empty when that gives null.
        val content = ParseUtil.stringToUnicode(r.content ?: "") ?: ByteArray(0)
        // 13 header bytes before the content: id 2, type, year 2, month, day, hour, min, shock,
        // cycle, on, length; reminderOf reads the same offsets.
        return ParseUtil.intToByteArray(r.id, 2) + bytes(r.type) + ParseUtil.intToByteArray(r.year, 2) +
                bytes(r.month, r.day, r.hour, r.min, r.shock, r.cycle.toInt(), bool(r.isOpen), content.size) + content
    }

    @JvmStatic
    fun reminderOf(b: ByteArray, at: Int = 0): ReminderBT {
        // Content length sits at offset 12, and the content runs from 13 to 13 + len.
        val len = u8(b, at + 12)
        // The cycle is passed as the raw signed byte; the other one-byte fields are read as 0 to
        // 255.
        return ReminderBT(le(b, at, 2), u8(b, at + 2), le(b, at + 3, 2), u8(b, at + 5), u8(b, at + 6), u8(b, at + 7),
                u8(b, at + 8), u8(b, at + 9), b[at + 10], u8(b, at + 11) == 1,
                ParseUtil.unicodeToString(b.copyOfRange(at + 13, at + 13 + len)))
    }

    /**
     * The count as one unsigned byte.
     */
    override fun getReminderCount(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_REMINDER_COUNT, CMD_REMINDER_COUNT) { arrayOf(u8(it, 0)) }

    /**
     * Reads reminders 0 until count from the watch and puts them in place of the local ones; with
     * count 0 the watch is asked for its count first.
     */
    override fun getReminder(cb: PVBluetoothCallback?, count: Int) {
        // With count 0 or less the watch is asked for its count first, and the answer starts
        // readReminders from inside the read lambda.
        if (count <= 0) {
            // An empty next: the count's success is not passed to cb, while its failure is
            // reported as GET_REMINDER.
            request(chain(null, {}, { cb?.onFail(sp.mac, BluetoothCommandType.GET_REMINDER) }), BluetoothCommandType.GET_REMINDER_COUNT,
                    CMD_REMINDER_COUNT, ByteArray(0)) { n -> readReminders(cb, u8(n, 0)); arrayOf() }
        } else readReminders(cb, count)
    }

    private fun readReminders(cb: PVBluetoothCallback?, count: Int) {
        // Reminders are read one at a time: the answer to reminder i starts reminder i + 1.
        val got = ArrayList<ReminderBT>()
        fun one(i: Int) {
            if (i >= count) {
                // The local reminders are replaced only after all count answers came; a failure
                // midway leaves them as they were.
                PBluetoothRecords.replaceReminders(got)
                // objects[0] is how many reminders were read.
                cb?.onSuccess(arrayOf(got.size), 1, 0, sp.mac ?: "", BluetoothCommandType.GET_REMINDER)
                return
            }
            // The lambda returns an empty array, which counts as success so chain goes on to i +
            // 1; reminderOf throwing on a short answer becomes the failure.
            request(chain(null, { one(i + 1) }, { cb?.onFail(sp.mac, BluetoothCommandType.GET_REMINDER) }),
                    BluetoothCommandType.GET_REMINDER, CMD_REMINDER_GET, bytes(i)) { got.add(reminderOf(it)); arrayOf() }
        }
        one(0)
    }

    /**
     * Saved locally only after the watch answers 01; change and delete below work the same way.
     */
    override fun newReminder(cb: PVBluetoothCallback?, reminder: ReminderBT) =
        write(cb, BluetoothCommandType.NEW_REMINDER, CMD_REMINDER_NEW, reminderBytes(reminder)) { PBluetoothRecords.saveReminder(reminder) }

    override fun changeReminder(cb: PVBluetoothCallback?, oldReminder: ReminderBT, newReminder: ReminderBT) =
        write(cb, BluetoothCommandType.CHANGE_REMINDER, CMD_REMINDER_CHANGE, reminderBytes(oldReminder) + reminderBytes(newReminder)) {
            PBluetoothRecords.changeReminder(oldReminder, newReminder)
        }

    /**
     * The whole reminder is sent, not just its id.
     */
    override fun deleteAReminder(cb: PVBluetoothCallback?, reminder: ReminderBT) =
        write(cb, BluetoothCommandType.DELETE_A_REMINDER, CMD_REMINDER_DELETE, reminderBytes(reminder)) { PBluetoothRecords.deleteReminder(reminder) }

    /**
     * Asks where a face with this CRC would go: the answer is the slot number (4 bytes), 0xFFFFFFFF
     * when the watch already holds it; objects[0] is {slot, slot}.
     */
    override fun getCustomizeWatchFace(cb: PVBluetoothCallback?, type: Int, crc: ByteArray?) =
        request(cb, BluetoothCommandType.GET_CUSTOMIZE_WATCH_FACE, CMD_FACE_GET, bytes(type) + (crc ?: ByteArray(2)).copyOf(2)) {
            // Four little-endian bytes kept as Long, so 0xFFFFFFFF stays 4294967295 instead of
            // turning negative.
            val slot = ParseUtil.bytesToLong(it, 0, 3)
            arrayOf(longArrayOf(slot, slot))
        }

    /** The watch takes the layout and answers 01, the slot and the address the image goes to; objects[0] is {slot, address}. */
    override fun setCustomizeWatchFace(cb: PVBluetoothCallback?, type: Int, isOTA: Boolean, crc: ByteArray?, bt: CustomizeWatchFaceBT?) =
        request(cb, BluetoothCommandType.SET_CUSTOMIZE_WATCH_FACE, CMD_FACE_SET,
                bytes(type, bool(isOTA)) + (crc ?: ByteArray(2)).copyOf(2) + (bt?.toBytes() ?: ByteArray(0))) {
            // Slot in bytes 1 to 4 and address in 5 to 8, both little-endian Longs; a first byte
            // other than 01 is a failure.
            if (it[0].toInt() != 1) null else arrayOf(longArrayOf(ParseUtil.bytesToLong(it, 1, 4), ParseUtil.bytesToLong(it, 5, 8)))
        }

    /**
     * The same type, flag and two-byte CRC head as the set frame, without the layout.
     */
    override fun delCustomizeWatchFace(cb: PVBluetoothCallback?, type: Int, isOTA: Boolean, crc: ByteArray?) =
        write(cb, BluetoothCommandType.DEL_CUSTOMIZE_WATCH_FACE, CMD_FACE_DELETE, bytes(type, bool(isOTA)) + (crc ?: ByteArray(2)).copyOf(2))

    /** attr: 160-162 one of several numbers, 163 a single number; number in ASCII, name in ParseUtil.stringToUnicode. */
    override fun setPhoneContact(cb: PVBluetoothCallback?, attr: Int, numberLength: Int, number: String?, name: String?) {
        // Number as ASCII bytes; characters outside ASCII are encoded as '?'.
        val num = (number ?: "").toByteArray(Charsets.US_ASCII)
        val nm = ParseUtil.stringToUnicode(name ?: "") ?: ByteArray(0)
        // Layout: attr, number length, number, name length, name; numberLength is not sent, the
        // length of the bytes is.
        write(cb, BluetoothCommandType.SET_PHONE_BOOK_CONTACT, CMD_CONTACT, bytes(attr, num.size) + num + bytes(nm.size) + nm)
    }

    // ---------------------------------------------------------------- device

    override fun getBatteryPower(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_BATTERY_POWER, ID_BATTERY) { sp.batteryPower = u8(it, 0); arrayOf(u8(it, 0)) }

    /**
     * Both version reads fill the same PSP field; only the command differs.
     */
    override fun getDeviceVersion(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_DEVICE_VERSION, ID_DEVICE_VERSION) { sp.deviceVersion = text(it); arrayOf(text(it)) }

    override fun getDeviceVersionAfterOTA(cb: PVBluetoothCallback?) =
        read(cb, BluetoothCommandType.GET_DEVICE_VERSION_EX, ID_DEVICE_VERSION_EX) { sp.deviceVersion = text(it); arrayOf(text(it)) }

    /**
     * Pairing: the bind frame carries the bind flags, language, unit and user info; the watch
     * answers 01 and its id, version, type and IMEI (zero-terminated texts), which are kept.
     */
    override fun bindDevice(cb: PVBluetoothCallback?, bindType: Int, deviceType: String?, mac: String?) {
        // Age from the birth year alone: born in year Y, bound in year Y + 30, gives 30 whatever
        // the birthday.
        val age = Calendar.getInstance().get(Calendar.YEAR) - sp.birthdayYear
        // Bind type as four bytes, then language code, unit, gender, age, rounded height and
        // weight, one byte each.
        val p = ParseUtil.intToByteArray(bindType, 4) +
                bytes(ParseUtil.getLanguageCode(java.util.Locale.getDefault().language), sp.unit, sp.gender, age, Math.round(sp.height), Math.round(sp.weight))
        // Only the given mac is asked; a refusal or an answer that cannot be read reports
        // BIND_FAIL instead of BIND_SUCCESS.
        request(cb, BluetoothCommandType.BIND_SUCCESS, CMD_BIND, p, arrayOf(mac), BluetoothCommandType.BIND_FAIL) {
            if (it[0].toInt() != 1) null else {
                // Everything after the 01 is split at zero bytes into id, version, type and IMEI;
                // missing parts become empty.
                val parts = text(it.copyOfRange(1, it.size)).split('\u0000')
                sp.watchID = parts.getOrElse(0) { "" }
                sp.deviceVersion = parts.getOrElse(1) { "" }
                // The watch's own type wins; the caller's deviceType is used only when the watch
                // sends none, and with neither PSP keeps its old type.
                if (parts.getOrElse(2) { "" }.isNotEmpty()) sp.deviceType = parts[2] else if (!deviceType.isNullOrEmpty()) sp.deviceType = deviceType
                // The mac becomes the bound watch only once the watch has accepted.
                sp.mac = mac
                // The IMEI is kept only when the bind type asked for it.
                if ((bindType and PVBluetoothCall.BIND_TYPE_GET_IMEI) != 0) sp.imei = parts.getOrElse(3) { "" }
                arrayOf<Any?>(sp.watchID)
            }
        }
    }

    /** objects[0]: whether the watch is still paired with this phone (false after a reset on the watch). */
    override fun checkInit(cb: PVBluetoothCallback?, mac: String?) =
        read(cb, BluetoothCommandType.CHECK_INIT, CMD_CHECK_INIT, arrayOf(mac)) { arrayOf(u8(it, 0) == 1) }

    /**
     * Hand angles as two bytes each, then hour, minute, second and mode: 8 bytes.
     */
    override fun machineTiming(cb: PVBluetoothCallback?, hourAngle: Int, minuteAngle: Int, hour: Int, min: Int, sec: Int, mode: Int) =
        write(cb, BluetoothCommandType.MACHINE_TIME, CMD_MACHINE_TIME,
                ParseUtil.intToByteArray(hourAngle, 2) + ParseUtil.intToByteArray(minuteAngle, 2) + bytes(hour, min, sec, mode))

    /** mode as the calibration screen sends it: 2 unlocks the hands (answered as WATCH_MOVE_UNLOCK), 1 keeps turning, 0 stops, 3 and 5 leave. */
    override fun watchMoveKeep(cb: PVBluetoothCallback?, step: Int, clockwise: Boolean, mode: Int) =
        write(cb, if (mode == 2) BluetoothCommandType.WATCH_MOVE_UNLOCK else BluetoothCommandType.WATCH_MOVE, CMD_WATCH_MOVE,
                ParseUtil.intToByteArray(step, 2) + bytes(bool(clockwise), mode))

    /** Single steps (mode: how many), answered as WATCH_MOVE: a nudge is not the unlock. */
    override fun watchMoveOne(cb: PVBluetoothCallback?, step: Int, clockwise: Boolean, mode: Int) =
        write(cb, BluetoothCommandType.WATCH_MOVE, CMD_WATCH_MOVE, ParseUtil.intToByteArray(step, 2) + bytes(bool(clockwise), mode))

    // ---------------------------------------------------------------- sync

    /** Reads records 0 until count of cmd one after another; done gets them, or null on a failure. */
    private fun fetch(cmd: Int, count: Int, mac: String?, done: (List<ByteArray>?) -> Unit) {
        val got = ArrayList<ByteArray>()
        fun one(i: Int) {
            // A count of 0 calls done with an empty list at once, so a sync moves on when a kind
            // has no records.
            if (i >= count) return done(got)
            // Each record is asked for by its two-byte index, the next only after this answer.
            val sent = MBluetooth.send(mac, MBluetooth.frame(cmd, ParseUtil.intToByteArray(i, 2)), true, 1) { frame ->
                val data = MBluetooth.payload(frame)
                // A missing payload ends the fetch with null, and the records read so far are
                // dropped.
                if (data == null) done(null) else { got.add(data); one(i + 1) }
            }
            // A refused send also ends the fetch with null, posted to the main looper.
            if (!sent) main.post { done(null) }
        }
        one(0)
    }

    private fun storeDisplay(d: ByteArray) {
        // Four little-endian totals of four bytes each: steps, calories, distance, sport time.
        sp.deviceStep = le(d, 0, 4); sp.deviceCalories = le(d, 4, 4); sp.deviceDistance = le(d, 8, 4); sp.deviceSportTime = le(d, 12, 4)
    }

    /**
     * Reads what the flags ask for (unit, today's totals), then every stored sport and sleep
     * record and, as the flags ask, the heart rate, exercise and GPS records (record counts: sport,
     * sleep, heart rate, exercise, GPS, 2 bytes each), keeps them in the database, clears them on the watch (only the sport
     * records while heart rate, exercise or GPS records the flags left out are on it) and reports SYNC_SUCCESS
     * (or SYNC_FAIL at the first failing step).
     */
    override fun syncBluetoothData(cb: PVBluetoothCallback?, syncType: Int) {
        // The mac is read once, so every step of this sync talks to the same watch even if the
        // binding changes meanwhile.
        val mac = sp.mac
        if (syncing) return
        syncing = true
        // Every failing step ends here: the guard is cleared before SYNC_FAIL is reported with
        // this sync's mac.
        fun fail() { syncing = false; cb?.onFail(mac, BluetoothCommandType.SYNC_FAIL) }
        // Each step gets a continuation and calls it once on success; on failure it calls fail
        // instead, so the later steps never run.
        val steps = ArrayList<(() -> Unit) -> Unit>()
        // Empty clears every record, 01 only the sport records; the count step decides it before
        // the delete step reads it.
        var clear = ByteArray(0)
        // The optional reads come first, and their successes are also passed to cb.
        if (syncType and PVBluetoothCall.SYNC_TYPE_GET_UNIT != 0) steps.add { next -> getUnit(chain(cb, next, ::fail)) }
        if (syncType and PVBluetoothCall.SYNC_TYPE_GET_DEVICE_DISPLAY != 0) steps.add { next -> getSportSleepMode(chain(cb, next, ::fail), 0, mac) }
        // Count step: c holds five two-byte counts (sport, sleep, heart rate, exercise, GPS);
        // kinds the flags leave out are read as 0.
        steps.add { next ->
            request(chain(null, {}, ::fail), BluetoothCommandType.GET_ALL_DATA_TYPE_COUNT, CMD_DATA_COUNT, ByteArray(0), arrayOf(mac)) { c ->
                val sport = le(c, 0, 2); val sleep = le(c, 2, 2)
                val heart = if (syncType and PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE != 0) le(c, 4, 2) else 0
                val exercises = if (syncType and PVBluetoothCall.SYNC_TYPE_GET_REAL_TIME_SPORT != 0) le(c, 6, 2) else 0
                val positions = if (syncType and PVBluetoothCall.SYNC_TYPE_GET_GPS != 0) le(c, 8, 2) else 0
                // If the watch holds records of a kind that is not read, only sport records are
                // deleted so those stay: heart rate count 3 without its flag gives 3 > 0 and clear
                // = 01. An answer under 10 bytes leaves clear empty.
                if (c.size >= 10 && le(c, 4, 2) + le(c, 6, 2) + le(c, 8, 2) > heart + exercises + positions) clear = bytes(1)
                // Kinds are fetched in a fixed order, each after the previous one ended; any null
                // ends the sync with fail.
                fetch(CMD_SPORT_RECORD, sport, mac) { s -> if (s == null) fail() else
                    fetch(CMD_SLEEP_RECORD, sleep, mac) { sl -> if (sl == null) fail() else
                        fetch(CMD_HEART_RATE_RECORD, heart, mac) { h -> if (h == null) fail() else
                        fetch(CMD_EXERCISE_RECORD, exercises, mac) { ex -> if (ex == null) fail() else
                        fetch(CMD_GPS_RECORD, positions, mac) { gps -> if (gps == null) fail() else {
                            // Saving happens only once all five fetches succeeded, so a sync that
                            // fails here stores none of these records.
                            PBluetoothRecords.saveSport(s); PBluetoothRecords.saveSleep(sl); PBluetoothRecords.saveHeartRate(h)
                            PBluetoothRecords.saveExercises(ex); PBluetoothRecords.saveGps(gps)
                            if (s.isNotEmpty()) EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_UPDATE_SPORT_DATA"))
                            if (sl.isNotEmpty()) EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_UPDATE_SLEEP_DATA"))
                            // Byte 4 of the last heart rate record becomes the current heart rate.
                            h.lastOrNull()?.let { realTimeHeartRate = u8(it, 4) }
                            // Goes on to the delete step.
                            next()
                        } } } }
                    }
                }
                // The empty array marks the count answer as understood; the sync goes on from the
                // fetch callbacks, not from chain's empty next.
                arrayOf()
            }
        }
        // Deletes on the watch only after the records were saved; the watch's 01 completes the
        // step.
        steps.add { next -> write(chain(cb, next, ::fail), BluetoothCommandType.DELETE_SPORT_DATA, CMD_DELETE_DATA, clear, arrayOf(mac)) }
        fun run(i: Int) {
            // Runs step i and hands it run(i + 1) as its continuation.
            if (i < steps.size) return steps[i] { run(i + 1) }
            syncing = false
            // The sync time is kept only when every step succeeded.
            sp.lastSyncTime = System.currentTimeMillis()
            cb?.onSuccess(arrayOf(100), 1, 0, mac, BluetoothCommandType.SYNC_SUCCESS)
            // Carries SYNC_SUCCESS as its command type; MSG_TYPE_SYNC_ALL_SUCCESS follows.
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_SYNC_SUCCESS").apply { bluetoothCommandType = BluetoothCommandType.SYNC_SUCCESS })
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_SYNC_ALL_SUCCESS"))
        }
        run(0)
    }

    /** A callback that passes successes on to cb and then goes on with next; a failure ends the chain. */
    private fun chain(cb: PVBluetoothCallback?, next: () -> Unit, fail: () -> Unit) = object : PVBluetoothCallback {
        override fun onSuccess(objects: Array<Any?>, len: Int, dataType: Int, mac: String?, type: BluetoothCommandType?) {
            // cb hears the success before next starts the following step.
            cb?.onSuccess(objects, len, dataType, mac, type)
            next()
        }

        // The failure is not passed to cb; the given fail decides what is reported.
        override fun onFail(mac: String?, type: BluetoothCommandType?) = fail()
    }

    // ---------------------------------------------------------------- W06S / X23P (LemovtBluetooth)

    fun getWatchID(cb: PVBluetoothCallback?, type: Int, vararg macs: String?) =
        read(cb, BluetoothCommandType.GET_WATCH_ID, ID_WATCH_ID, macs) { sp.watchID = text(it); arrayOf(text(it)) }

    /** which 1: firmware version, 0: device type. */
    fun getLemovtDeviceVersion(cb: PVBluetoothCallback?, which: Int, type: Int, vararg macs: String?) =
        if (which == 1) read(cb, BluetoothCommandType.GET_DEVICE_VERSION, ID_DEVICE_VERSION, macs) { sp.deviceVersion = text(it); arrayOf(text(it)) }
        else read(cb, BluetoothCommandType.GET_DEVICE_TYPE, ID_DEVICE_TYPE, macs) { sp.deviceType = text(it); arrayOf(text(it)) }

    /**
     * Only the four-byte bind type is sent; 01 counts as success and nothing is stored.
     */
    fun bindLemovtDevice(cb: PVBluetoothCallback?, type: Int, vararg macs: String?) =
        request(cb, BluetoothCommandType.BIND_LEMOVT_DEVICE, CMD_BIND, ParseUtil.intToByteArray(type, 4), macs) {
            if (it[0].toInt() == 1) arrayOf(1) else null
        }

    /** isTime: the phone's time (ParseUtil.getTimeCmdsBytes); else the user info from PSP. */
    fun syncLemovtDeviceData(cb: PVBluetoothCallback?, isTime: Boolean, type: Int, vararg macs: String?) {
        // The frame from getTimeCmdsBytes is unwrapped to its payload, and write frames it again
        // as CMD_DATE_TIME.
        if (isTime) {
            write(cb, BluetoothCommandType.SYNC_USER_INFO_TIME, CMD_DATE_TIME, MBluetooth.payload(ParseUtil.getTimeCmdsBytes())!!, macs)
        } else {
            val age = Calendar.getInstance().get(Calendar.YEAR) - sp.birthdayYear
            // Same user-info layout as setUserInfo, but taken from PSP and without setting
            // isSyncUserInfoToWatch.
            write(cb, BluetoothCommandType.SYNC_USER_INFO_TIME, ID_USER_INFO + SET, bytes(sp.gender, age, Math.round(sp.height), Math.round(sp.weight)), macs)
        }
    }

    /** Payload 01: only the sport records (an empty payload clears every record, after a sync). */
    fun deleteSportData(cb: PVBluetoothCallback?, vararg macs: String?) =
        write(cb, BluetoothCommandType.DELETE_SPORT_DATA, CMD_DELETE_DATA, bytes(1), macs)

    /** objects[0] is {sport, sleep, heart rate} record counts. */
    fun getAllDataTypeCount(cb: PVBluetoothCallback?, type: Int, vararg macs: String?) =
        read(cb, BluetoothCommandType.GET_ALL_DATA_TYPE_COUNT, CMD_DATA_COUNT, macs) { arrayOf(intArrayOf(le(it, 0, 2), le(it, 2, 2), le(it, 4, 2))) }

    /**
     * Fetches count sleep records from one mac, saves them all and answers with how many were
     * read; any failed record fails the whole call.
     */
    fun getSleepData(cb: PVBluetoothCallback?, count: Int, type: Int, mac: String?) =
        fetch(CMD_SLEEP_RECORD, count, mac) {
            if (it == null) cb?.onFail(mac, BluetoothCommandType.GET_SLEEP_DATA) else {
                PBluetoothRecords.saveSleep(it)
                cb?.onSuccess(arrayOf(it.size), 1, 0, mac, BluetoothCommandType.GET_SLEEP_DATA)
            }
        }

    /** Today's totals shown on the watch: steps, calories, distance, sport time. */
    fun getSportSleepMode(cb: PVBluetoothCallback?, type: Int, vararg macs: String?) =
        read(cb, BluetoothCommandType.GET_DEVICE_DISPLAY, ID_DEVICE_DISPLAY, macs) { storeDisplay(it); arrayOf(le(it, 0, 4), le(it, 4, 4)) }
}
