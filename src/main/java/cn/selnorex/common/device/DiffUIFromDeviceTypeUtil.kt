package cn.selnorex.common.device

import android.content.Context
import android.widget.ImageView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.model.ShowItem
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

/**
 * What the screens show differently per bound watch model (DeviceConfig): version text, watch
 * face sizes and defaults, reminder icons, vibration and screen-time rows.
 */
object DiffUIFromDeviceTypeUtil {

    /** Vibration modes in the order of R.array.shock_mode_names; mode 0 is stored as 14, the disconnect alert's "on" is 7. */
    private val SHOCK_MODES = intArrayOf(0, 1, 2, 3, 4, 5)
    private const val SHOCK_MODE_OFF_STORED = 14
    private const val SHOCK_MODE_DISCONNECT_ON = 7
    private val REMINDER_ICONS = intArrayOf(R.mipmap.reminder_type_0, R.mipmap.reminder_type_1, R.mipmap.reminder_type_2,
            R.mipmap.reminder_type_3, R.mipmap.reminder_type_4, R.mipmap.reminder_type_5, R.mipmap.reminder_type_6,
            R.mipmap.reminder_type_7)

    /** Put before the firmware version on the info screen. */
    val versionHead = "V"

    fun returnDeviceType(): String = DeviceConfig.deviceType

    /** The version part of what the watch reports (model prefixes such as "L38U_" dropped). */
    fun updateSettingInfoDeviceVersion(version: String?, isAllview: Boolean): String? {
        val number = version?.substringAfterLast('_')?.trim() ?: return version
        // ALLVIEW shows major.minor only
        return if (isAllview) number.split('.').take(2).joinToString(".") else number
    }

    /** The version is read again after an update: newer models have their own command for it. */
    fun getDeviceVersionAfterOTA(pvBluetoothCall: PVBluetoothCall, pvBluetoothCallback: PVBluetoothCallback) {
        if (DeviceConfig.isSupportProtocolSet) {
            pvBluetoothCall.getDeviceVersionAfterOTA(pvBluetoothCallback)
        } else {
            pvBluetoothCall.getDeviceVersion(pvBluetoothCallback)
        }
    }

    /** Pixel width of a watch face's thumbnail on the watch. */
    fun getSmallWacthFaceWidth(): Int = if (DeviceConfig.deviceType.startsWith("L28")) 120 else 160

    /** The faces the watch comes with: an analog one and a digital one in the user's time format. */
    fun updateDefaultWatchFaceArray(chinese: Boolean, is24Hour: Boolean): IntArray =
            intArrayOf(R.mipmap.watch_face_default_analog,
                    if (is24Hour || chinese) R.mipmap.watch_face_default_24h else R.mipmap.watch_face_default_12h)

    fun updateWatchFaceUIBG(context: Context, imageView: ImageView) {
        imageView.setImageResource(R.mipmap.setting_img_floor_blank)
    }

    fun updateOTAResultUIBG(context: Context, imageView: ImageView, dfuResult: Boolean) {
        imageView.setImageResource(if (dfuResult) ViewUIConfig.otaSuccessBG else ViewUIConfig.otaFailedBG)
    }

    /** Reminder types 0..7 (ParseUtil's new types); unknown types get type 0's icon. */
    fun updateReminderItemIconResId(type: Int): Int = REMINDER_ICONS.getOrElse(type) { REMINDER_ICONS[0] }

    /** The row of a stored vibration mode. */
    fun updateNotificationShockPosition(shockMode: Int): Int = when (shockMode) {
        SHOCK_MODE_OFF_STORED -> 0
        SHOCK_MODE_DISCONNECT_ON -> 1
        else -> maxOf(0, SHOCK_MODES.indexOf(shockMode))
    }

    /** One row per vibration mode (tag = mode), the selected one checked; the disconnect alert only has off and on. */
    fun updateNotificationShockShowItems(context: Context, showItems: MutableList<ShowItem>?, notificationsType: Int,
                                         selectPos: Int): MutableList<ShowItem> {
        val list = showItems ?: ArrayList()
        list.clear()
        val names = context.resources.getStringArray(R.array.shock_mode_names)
        val count = if (notificationsType == PublicConstant.NOTIFICATIONS_BLE_DIS_REMINDER) 2 else SHOCK_MODES.size
        for (i in 0 until count) {
            list.add(ShowItem(names[i], if (i == selectPos) 0 else 1, SHOCK_MODES[i]))
        }
        return list
    }

    /** Rows of the screen-on times (5 s .. 5 min), the selected one checked. */
    fun updateScreenTimeOutList(context: Context, showItems: MutableList<ShowItem>?, selectIndex: Int): MutableList<ShowItem> {
        val list = showItems ?: ArrayList()
        list.clear()
        context.resources.getStringArray(R.array.screen_time_out_names).forEachIndexed { i, name ->
            list.add(ShowItem(name, if (i == selectIndex) 0 else 1))
        }
        return list
    }
}
