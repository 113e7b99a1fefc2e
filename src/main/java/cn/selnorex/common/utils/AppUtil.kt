/*
 * Collects app-wide helper routines, most of which read or write settings through PSP and
 * coordinate the Bluetooth, scan and NB service layers. Default settings are handed out as fresh
 * key/value maps. Saved bank and traffic cards are kept in PSP as Gson JSON and are parsed again
 * on every query. Exit, logout and unpair are ordered sequences: they stop scanning and
 * connections, persist what must survive, and then clear stored device or account fields. The
 * remaining helpers wrap platform work: permission prompts keyed by request codes 34311 to 34319,
 * camera capture and preview sizing, share intents, media store lookups, keyboard control and
 * free-space checks.
 */
package cn.selnorex.common.utils

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.hardware.Camera
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Pair
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.box.ui.BoxingActivity
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.listener.OnViewSaveListener
import cn.selnorex.common.model.CardBean
import cn.selnorex.common.view.manager.BottomManager
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.dialog.AppSettingsDialog
import cn.selnorex.common.view.ui.widget.CameraSurfaceView
import cn.selnorex.easyiotservice.service.NBGlobalService
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PBluetoothScan
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.logic.NetDownloadCache
import cn.selnorex.presenter.logic.NetUploadCache
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.remotecontrol.RemoteControlManager
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.ImageUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.util.Calendar
import java.util.UUID

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.EasyPermissions

/**
 * 公共方法类
 */
object AppUtil {

    private val TAG = AppUtil::class.java.simpleName

    /**
     * getDefaultMap reads these goal and push-switch defaults under fixed keys on every call, so
     * any change to one of them changes what later maps contain.
     */
    private var DEFAULT_GOAL_STEP = 7000
    private var DEFAULT_GOAL_DISTANCE = 5
    private var DEFAULT_GOAL_SPORT_TIME = 60
    private var DEFAULT_GOAL_CALORIES = 350
    private var DEFAULT_GOAL_SLEEP = 8
    private val DEFAULT_UNIT = 0
    private var DEFAULT_PUSH_CALL = true
    private var DEFAULT_PUSH_MISCALL = true
    private var DEFAULT_PUSH_SMS = true
    private var DEFAULT_PUSH_EMAIL = true
    private var DEFAULT_PUSH_SOCIAL = true
    private var DEFAULT_PUSH_CALENDAR = true
    private val DEFAULT_PUSH_ANTI = false
    private var DEFAULT_WEATHER_CITY = "Beijing, China"

    /**
     * 提醒协议
     */
    private var DEFAULT_REMINDER_PROTOCOL = 1

    /**
     * 是否是 固件版本 8003 对应的服务器 0x7006版本
     */
    private val DEFAULT_IS_8003_SERVER_7006 = false

    /**
     * 是否支持统计运动时长
     */
    private var DEFAULT_IS_SUPPORT_SPORT_TIME = true

    /**
     * 是否支持新版本的社交消息
     */
    private var DEFAULT_IS_SUPPORT_NEW_SOCIAL = true

    /**
     * 社交消息设置类型
     */
    private var DEFAULT_SOCIAL_SETTING_TYPE = 1

    /**
     * 截图文件夹路径
     *
     * @return
     */
    private val screenshotsPath: String
        get() {
            // DCIM/Screenshots is preferred. Pictures/Screenshots is returned only when the first
            // folder does not exist, and the second path is not checked, so the result can name a
            // folder that is absent.
            var path = Environment.getExternalStorageDirectory().toString() + "/DCIM/Screenshots"
            if (!File(path).exists()) {
                path = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots"
            }
            return path
        }

    /**
     * Each call builds a new HashMap of the state flags, so a caller can edit the result without
     * changing the fields above.
     */
    fun getStateSPMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map.put("reminder_protocol", DEFAULT_REMINDER_PROTOCOL)
        map.put("is_8003_server_7006", DEFAULT_IS_8003_SERVER_7006)
        map.put("is_support_sport_time", DEFAULT_IS_SUPPORT_SPORT_TIME)
        map.put("is_support_new_social", DEFAULT_IS_SUPPORT_NEW_SOCIAL)
        map.put("social_setting_type", DEFAULT_SOCIAL_SETTING_TYPE)
        return map
    }

    /**
     * The unit and anti-disturb entries come from vals and are fixed at 0 and false. Every other
     * entry reflects the current value of its var.
     */
    fun getDefaultMap(): Map<String, Any> {
        // 放入 Map
        val map = HashMap<String, Any>()
        map.put("goal_step", DEFAULT_GOAL_STEP)
        map.put("goal_distance", DEFAULT_GOAL_DISTANCE)
        map.put("goal_sport_time", DEFAULT_GOAL_SPORT_TIME)
        map.put("goal_calories", DEFAULT_GOAL_CALORIES)
        map.put("goal_sleep", DEFAULT_GOAL_SLEEP)
        map.put("unit", DEFAULT_UNIT)
        map.put("call_switch", DEFAULT_PUSH_CALL)
        map.put("miscall_switch", DEFAULT_PUSH_MISCALL)
        map.put("sms_switch", DEFAULT_PUSH_SMS)
        map.put("email_switch", DEFAULT_PUSH_EMAIL)
        map.put("social_switch", DEFAULT_PUSH_SOCIAL)
        map.put("calendar_switch", DEFAULT_PUSH_CALENDAR)
        map.put("anti_switch", DEFAULT_PUSH_ANTI)
        map.put("weather_city", DEFAULT_WEATHER_CITY)
        return map
    }

    val isExistBankCard: Boolean
        get() {
            // This reads the JSON list that removeBankCard and the card store write. An empty
            // string short-circuits to false before Gson parses anything.
            val json = PSP.getSPValue(PublicConstant.BANK_INFOS, 1) as String
            if (TextUtils.isEmpty(json)) {
                return false
            }
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CardBean objects rather than maps. JSON that parses to null counts as no card.
            val list = Gson().fromJson<MutableList<CardBean>>(json, object : TypeToken<MutableList<CardBean>>() {
            }.type)
            return if (list == null || list.size == 0) {
                false
            } else true
        }

    val isExistTrafficCard: Boolean
        get() {
            // Both fixed traffic-card slots are checked, and either non-empty slot is enough.
            // removeTrafficCard empties a slot by writing an empty string, which makes it count as
            // absent here.
            val beijingCardJson = PSP.getSPValue(PublicConstant.BEIJING_TRAFFIC_INFO, 1) as String
            if (!TextUtils.isEmpty(beijingCardJson)) {
                return true
            }
            val shenzhenCardJson = PSP.getSPValue(PublicConstant.SHENZHEN_TRAFFIC_INFO, 1) as String
            return !TextUtils.isEmpty(shenzhenCardJson)
        }

    /**
     * Shorthand that passes isMaunal as true, so the tip depends only on isShowTip.
     */
    fun checkGPSStatus(context: Context, isShowTip: Boolean): Boolean {
        return checkGPSStatus(context, isShowTip, true)
    }

    /**
     * 检查 GPS 状态
     *
     * @param isShowTip true：gps 没有打开要提示
     * false：gps 没有打开不弹出提示
     * @return true : gps 打开 false:没有打开
     */
    fun checkGPSStatus(context: Context, isShowTip: Boolean, isMaunal: Boolean): Boolean {
        // The GPS state is returned unchanged. The tip is only a side effect and needs GPS off,
        // isShowTip true and isMaunal true all at once.
        val isOpen = DeviceUtil.checkGPSStatus(context)
        if (!isOpen && isShowTip && isMaunal) {
            // The tip runs on the activity behind the current UI, not on the passed context.
            // runOnUiThread lets callers on worker threads use this method.
            val activity = UIManager.getCurrentUI()?.context as Activity
            activity.runOnUiThread(CheckGPSStatusRunnable(activity))
        }
        return isOpen
    }

    /**
     * Returns true when the installed versionCode is greater than the one last stored in PSP. For
     * example, a stored 5 and an installed 6 give true, and equal codes give false.
     */
    fun isUpdateSoftware(context: Context): Boolean {
        val localSoftwareVersionCode = PSP.lastSoftwareVersionCode
        var mAppCode = 1
        try {
            // If the package lookup throws, mAppCode stays at 1, so the result is true only while
            // the stored code is below 1.
            val mPackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            mAppCode = mPackageInfo.versionCode   //获得新版本版本号
        } catch (e: Exception) {
            e.printStackTrace()
        }

        LogUtil.i(TAG, "lastSoftwareVersionCode = " + localSoftwareVersionCode)
        LogUtil.i(TAG, "mAppCode = " + mAppCode)
        return mAppCode > localSoftwareVersionCode
    }

    /**
     * There are three paths. isExitAllApp tears everything down and posts the
     * close-foreground-service event. isExitAccount saves state and then clears login and device
     * identity. Otherwise only the heart-rate and OTA save runs. isExitAccount is ignored when
     * isExitAllApp is true.
     */
    fun onlyMainActivityExit(context: Context, isExitAllApp: Boolean, isExitAccount: Boolean) {
        if (isExitAllApp) {
            // The connection is torn down before the UI, bottom and title managers are destroyed,
            // and the event that closes the foreground service is posted last.
            baseCommonDestroy(context)
            UIManager.onActivityDestroy()
            UIManager.onDestroy()
            BottomManager.onDestroy()
            TitleManager.onDestroy()
            PBluetooth.endService()
            NetDownloadCache.onDestroy()
            NetUploadCache.onDestroy()
            RemoteControlManager.unregister()
            PresenterAppContext.onExitPush()
            ToolUtil.setStartNetBackgroundTask(context, false)

            //通知关闭前台服务
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_CLOSE_FOREGROUND_SERVER"))
        } else {
            if (isExitAccount) {
                // The save runs before baseCommonDestroy, so the real-time heart rate is read
                // before the Bluetooth link is disconnected.
                baseCommonSave(PBluetooth)
                baseCommonDestroy(context)
                // Both the server token and the stored token are blanked so that no later request
                // or auto-login reuses the old session.
                ServerVal.accessToken = ""
                PSP.token = ""
                PBluetooth.disConnect()
                PBluetoothScan.stopScan()
                PBluetooth.resetService()
                PSP.watchID = ""
                PSP.deviceVersion = ""
                PSP.mac = ""
                PSP.deviceName = ""
                PSP.autoLogin = false
                PSP.imagePath = ""
                // thirdPartLogin must be read before it is reset two lines below. The stored email
                // is kept for ordinary logins and cleared only for third-party ones.
                if (PSP.thirdPartLogin) {
                    PSP.email = ""
                }
                PSP.thirdPartLogin = false
                // This runs while PSP.userInfoId still holds the old user, so the avatar file
                // named after that id is the one deleted.
                deletePhoneFile(context, PSP)
                PublicVar.userInfo = null
                ToolUtil.setConnectNetBackgroundTask(false)
            } else {
                baseCommonSave(PBluetooth)
            }
        }
    }

    /**
     * This is shared by full exit and account exit. It closes any open dialog, clears the
     * new-version flag, stops scanning, disconnects, and force-stops the NB service through
     * DiffUIFromCustomTypeUtil.
     */
    fun baseCommonDestroy(context: Context) {
        DialogUtil.closeDialog()
        PublicVar.existNewVersion = false
        PBluetoothScan.stopScan()
        PBluetooth.disConnect()
        DiffUIFromCustomTypeUtil.resetNBService(context, Intent(), true)
    }

    /**
     * Runs before any teardown. It stores the last positive heart rate and then lets the OTA
     * helper record its state.
     */
    private fun baseCommonSave(pvBluetoothCall: PVBluetoothCall) {
        DialogUtil.closeDialog()
        resetHeartRateValue(pvBluetoothCall)
        DiffUIFromCustomTypeUtil.isUpdateOTAOnDestory()
    }

    fun deletePhoneFile(context: Context, pvSpCall: PVSPCall) {
        // The avatar is stored as <userInfoId>.jpg in the app files directory. File.delete returns
        // false for a missing file, so absent temp photos are skipped quietly.
        File(context.getFilesDir(), pvSpCall.userInfoId.toString() + ".jpg").delete()
        File(PublicConstant.PATH_TEMP_PHOTO_SNAP).delete()
        File(PublicConstant.PATH_TEMP_PHOTO).delete()
        File(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP).delete()
    }

    /**
     * 只保存手环上报给手机的心率值
     *
     * @param pvBluetoothCall
     */
    private fun resetHeartRateValue(pvBluetoothCall: PVBluetoothCall) {
        // Reads the live value from the Bluetooth layer and discards the boolean result.
        resetHeartRateValue(pvBluetoothCall.realTimeHeartRateValue)
    }

    /**
     * Only a positive reading overwrites PSP.lastRealTimeHeartrate. For example, 72 is stored and
     * returns true, while 0 returns false and keeps the previous stored value.
     */
    fun resetHeartRateValue(realHeartRateValue: Int): Boolean {
        val isSupportHeartRate = realHeartRateValue > 0
        if (isSupportHeartRate) {
            PSP.lastRealTimeHeartrate = realHeartRateValue
        }
        return isSupportHeartRate
    }

    /**
     * 判断是否为全局的服务进行处理
     *
     * @param context
     * @param intent
     * @param isForceClose true: 强制关闭  false : 按设备类型启动或关闭
     */
    fun resetNBService(context: Context, intent: Intent?, isForceClose: Boolean) {
        // A forced close stops NBGlobalService whatever the device type is.
        if (isForceClose) {
            context.stopService(Intent(context, NBGlobalService::class.java))
        } else {
            val deviceType = PSP.deviceType
            // The service is started only for device type "WNB11-A", and any other type stops it.
            if ("WNB11-A" == deviceType) {
                // The caller's intent is reused, with its class set to NBGlobalService, so its
                // extras reach the service. A null intent becomes an empty one.
                var targetIntent = intent
                if (targetIntent == null) {
                    targetIntent = Intent()
                }
                targetIntent.setClass(context, NBGlobalService::class.java)
                context.startService(targetIntent)
            } else {
                context.stopService(Intent(context, NBGlobalService::class.java))
            }
        }
    }

    /**
     * 显示没有同意App权限对应的窗口
     *
     * @param context
     * @param requestCode
     */
    fun showPermissionDialog(context: Context, requestCode: Int, perms: List<String>): AppSettingsDialog? {
        // The dialog is built only when EasyPermissions reports at least one of perms as
        // permanently denied. Otherwise null is returned, and the caller can request the
        // permissions again.
        if (EasyPermissions.somePermissionPermanentlyDenied(context, perms)) {
            val permissionNameStr = StringBuilder()
            permissionNameStr.append(getPermissionNameByCode(context, requestCode))
            // Codes 34311 to 34318 show only their group message. Any other code, such as the
            // 34319 used for the all-permission request, also appends the readable list of groups
            // found in perms.
            if (requestCode < 34311 || requestCode >= 34319) {
                permissionNameStr.append(returnRequirePermission(context, perms))
            }
            // context is cast to Activity, so this method needs an activity context. requestCode
            // is passed through so the settings screen result returns to the same handler.
            val appSettingsDialog = AppSettingsDialog.Builder(context as Activity, permissionNameStr.toString()).setTitle(context.getString(R.string.s_permission_denied_title)).setPositiveButton(context.getString(R.string.s_settings)).setNegativeButton(context.getString(R.string.s_cancel), null).setRequestCode(requestCode).build()
            if (appSettingsDialog != null) {
                appSettingsDialog.show()
            }

            return appSettingsDialog
        }

        return null
    }

    private fun getPermissionNameByCode(context: Context, requestCode: Int): String {
        // Each single-group code has its own message, including the camera code 34315. Every other
        // code, among them 34317 and 34319, falls back to the all-permissions message.
        // updateAppName fills in the app name.
        when (requestCode) {
            34311 -> return updateAppName(context, R.string.s_permission_sms_auth)

            34312 -> return updateAppName(context, R.string.s_permission_location_auth)

            34313 -> return updateAppName(context, R.string.s_permission_phone_auth)

            34314 -> return updateAppName(context, R.string.s_permission_contact_auth)

            34315 -> return updateAppName(context, R.string.s_permission_camera_auth)

            34316 -> return updateAppName(context, R.string.s_permission_storage_auth)

            34318 -> return updateAppName(context, R.string.s_permission_calendar_auth)

            else -> return updateAppName(context, R.string.s_permission_all_auth)
        }
    }

    /**
     * Each permission group is added at most once, in the order its first member appears in perms.
     * For example, READ_SMS, SEND_SMS, CAMERA yields a single SMS line, because CAMERA matches no
     * branch and adds nothing.
     */
    fun returnRequirePermission(context: Context, perms: List<String>): String {
        val requirePermission = StringBuilder()
        // There is one flag per group: 0 storage, 1 SMS, 2 contacts, 3 phone, 4 location, 5
        // calendar. A flag starts false and is flipped to true the first time its group is
        // written.
        val isShow = BooleanArray(6)
        for (s in perms) {
            when (s) {
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR ->
                    if (!isShow[5]) {
                        requirePermission.append("\n " + context.getString(R.string.s_permission_calendar))
                        // The flag flips from false to true only once, because the append is
                        // guarded by !isShow[5].
                        isShow[5] = isShow[5].not()
                    }
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS ->
                    if (!isShow[1]) {
                        requirePermission.append("\n " + context.getString(R.string.s_permission_sms))
                        isShow[1] = isShow[1].not()
                    }
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG ->
                    if (!isShow[3]) {
                        requirePermission.append("\n " + context.getString(R.string.s_permission_phone))
                        isShow[3] = isShow[3].not()
                    }
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION ->
                    if (!isShow[4]) {
                        requirePermission.append("\n " + context.getString(R.string.s_permission_location))
                        isShow[4] = isShow[4].not()
                    }
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE ->
                    if (!isShow[0]) {
                        requirePermission.append("\n " + context.getString(R.string.s_permission_storage))
                        isShow[0] = isShow[0].not()
                    }
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_CONTACTS ->
                    if (!isShow[2]) {
                        requirePermission.append("\n " + context.getString(R.string.s_permission_contact))
                        isShow[2] = isShow[2].not()
                    }
            }
        }
        return requirePermission.toString()
    }

    /**
     * The resource string is used as a format pattern and the app name is substituted into it. The
     * string needs a placeholder, or the app name is dropped.
     */
    fun updateAppName(context: Context, resId: Int): String {
        val permissionStr = context.getString(resId)
        return String.format(permissionStr, context.getString(R.string.app_name))
    }

    /**
     * 请求对应的App权限
     *
     * @param context
     * @param type
     */
    fun showRequestPermission(context: Context, type: Int) {
        // type doubles as the EasyPermissions request code for 34311 to 34318. The permission set
        // follows each code: contacts and calendar ask for read only, while SMS, location, phone
        // and storage ask for several permissions.
        when (type) {
            34311 -> EasyPermissions.requestPermissions(context,
                    context.getString(R.string.s_permission_sms_open),
                    34311,
                    Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS)

            34312 -> EasyPermissions.requestPermissions(context,
                    context.getString(R.string.s_permission_location_open),
                    34312,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

            34313 -> EasyPermissions.requestPermissions(context,
                    context.getString(R.string.s_permission_phone_open),
                    34313,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.CALL_PHONE)

            34314 -> EasyPermissions.requestPermissions(context,
                    context.getString(R.string.s_permission_contact_open),
                    34314, Manifest.permission.READ_CONTACTS)

            34315 -> EasyPermissions.requestPermissions(context,
                    context.getString(R.string.s_permission_camera_open),
                    34315, Manifest.permission.CAMERA)

            34316 -> EasyPermissions.requestPermissions(context,
                    context.getString(R.string.s_permission_storage_open),
                    34316,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            34318 -> EasyPermissions.requestPermissions(
                    context,
                    context.getString(R.string.s_permission_calendar_open),
                    34318, Manifest.permission.READ_CALENDAR)

            else -> {
                // Any unknown type requests the whole PublicConstant.permissionArray under code
                // 34319. That code is not in the single-group range of showPermissionDialog, so a
                // later denial also lists the groups.
                val permissiontip = context.getString(R.string.app_name) + " " + context.getString(R.string.s_permission_all_open)
                val permissionArray = PublicConstant.permissionArray
                EasyPermissions.requestPermissions(
                        context,
                        permissiontip,
                        34319,
                        *permissionArray)
            }
        }
    }

    /**
     * 打开照相机
     *
     * @param activity 上下文
     */
    fun startCamera(activity: Activity, requestCode: Int) {
        // Returns silently when no activity can handle ACTION_IMAGE_CAPTURE, so no result arrives
        // for requestCode.
        if (!isHaveCame(activity, MediaStore.ACTION_IMAGE_CAPTURE)) {
            return
        }
        // Nothing is launched when external storage is not mounted, and the caller gets no
        // callback in that case either.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            // The base folder is created with mkdir, which creates only the last path segment. The
            // parent directories must already exist.
            val file = File(Environment.getExternalStorageDirectory().toString() + File.separator + PublicConstant.BASE_PTAH_NAME)
            if (!file.exists()) {
                file.mkdir()
            }
            // Fixed name, so each capture through this overload targets the same tempSnap1.jpg (PublicConstant.PATH_TEMP_PHOTO_SNAP1, which ToolUtil reads back).
            val appDir = File(file, "tempSnap1.jpg")
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri = FileProvider.getUriForFile(activity,
                        PublicVar.authority!!, appDir)
                LogUtil.i(TAG, "SDK>=24相机拍摄存储的uri:" + contentUri.scheme + ":" + contentUri.schemeSpecificPart)
                // The camera app writes into the content Uri. The grant flag is added here, and
                // the FileProvider entry for this path has to allow that access.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(appDir))
            }
            // The photo is written to the file itself. The result intent is not needed to find the
            // image, because the caller already knows the path.
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * 打开照相机
     *
     * @param activity 上下文
     */
    fun startCamera(activity: Activity, fileName: String, requestCode: Int) {
        // This matches the overload above except that the caller chooses the file name inside the
        // base folder. An existing file of that name becomes the capture target.
        if (!isHaveCame(activity, MediaStore.ACTION_IMAGE_CAPTURE)) {
            return
        }
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file = File(Environment.getExternalStorageDirectory().toString() + File.separator + PublicConstant.BASE_PTAH_NAME)
            if (!file.exists()) {
                file.mkdir()
            }
            val appDir = File(file, fileName)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri = FileProvider.getUriForFile(activity,
                        PublicVar.authority!!, appDir)
                LogUtil.i(TAG, "SDK>=24相机拍摄存储的uri:" + contentUri.scheme + ":" + contentUri.schemeSpecificPart)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(appDir))
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * 返回分享到 相应 APP 的Intent
     *
     * @return
     */
    fun getShareIntent(uri: Uri, position: Int): Intent {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setAction(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Positions 0 to 4 pin the intent to one fixed activity each, and 0 and 1 target two
        // screens of the same package. Any other position leaves the component unset, so the
        // result is an implicit ACTION_SEND that any image sharer can handle.
        when (position) {
            0 // 微信
            -> intent.component = ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI")
            1 // 朋友圈
            -> intent.component = ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI")
            2 // QQ
            -> intent.component = ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity")
            3 // QQ 空间
            -> intent.component = ComponentName("com.qzone",
                    "com.qzonex.module.operation.ui.QZonePublishMoodActivity")
            4 // 新浪微博
            -> intent.component = ComponentName("com.sina.weibo",
                    "com.sina.weibo.composerinde.ComposerDispatchActivity")

            else -> {
            }
        }
        // Callers can check the result with isInstalled before starting it, because a pinned
        // component that is not installed has nothing to resolve to.
        return intent
    }

    /**
     * 是否安装
     *
     * @return
     */
    fun isInstalled(context: Context, intent: Intent): Boolean {
        val pm = context.packageManager
        // True when some activity resolves the intent with MATCH_DEFAULT_ONLY. For a pinned
        // component this means that exact activity exists.
        return !(pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null)
    }

    /**
     * 未安装，弹出响应的提示
     */
    fun showShareAppNotInstalled(context: Context, position: Int) {
        // context is cast to Activity, so a non-activity context throws here. The positions match
        // those of getShareIntent.
        val activity = context as Activity
        when (position) {
            // Positions 0 and 1 belong to the same package, so they share one not-installed
            // message. Positions outside 0 to 4 show nothing.
            0 // 微信
                , 1 // 朋友圈
            -> ToastUtil.showToast(activity, R.string.s_no_install_wechat)
            2 // QQ
            -> ToastUtil.showToast(activity, R.string.s_no_install_mobileqq)
            3 // QQ 空间
            -> ToastUtil.showToast(activity, R.string.s_no_install_qzone)
            4 // 新浪微博
            -> ToastUtil.showToast(activity, R.string.s_no_install_weibo)
            else -> {
            }
        }
    }

    /**
     * 查看是否有照相应用
     *
     * @param cxt
     * @param action
     * @return
     */
    private fun isHaveCame(cxt: Context, action: String): Boolean {
        val pm = cxt.packageManager
        val intent = Intent(action)
        // Counts the activities that can handle the action, so any installed camera app is enough.
        val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    /**
     * Inserts a media row with the file's name, path, size and JPEG type, and then asks the
     * scanner to index path. The row uses targetFile.path while the scan uses the path argument,
     * so callers pass the same file in both.
     */
    fun addMediaStore(context: Context, targetFile: File, path: String) {
        val resolver = context.contentResolver
        val values = ContentValues(5)
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, targetFile.name)// 文件名称
        values.put(MediaStore.Images.ImageColumns.DATA, targetFile.path)// 完整路径
        // The MediaStore DATE_MODIFIED column holds seconds, hence the division of the millisecond
        // clock by 1000.
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)// 最新修改时间
        values.put(MediaStore.Images.ImageColumns.SIZE, targetFile.length())// 文件大小
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")// 文件类型
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        val filePath = arrayOf(path)
        // The null listener means the scan runs in the background and nobody is told when it
        // finishes.
        MediaScannerConnection.scanFile(context, filePath, arrayOf("image/jpeg"), null)
    }

    /**
     * 根据拍摄图片和相机的方向，自动旋转角度。
     *
     * @param activity 上下文
     * @param cameraId 当前选用的是  前置还是后置相机
     * @return
     */
    fun setCameraDisplayOrientation(activity: Activity,
                                    cameraId: Int): Int {
        // The front camera is mirrored, so it adds the sensor orientation to the screen rotation
        // and then negates it. The back camera subtracts. Adding 360 before % 360 keeps the result
        // between 0 and 359.
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        val rotation = display.rotation
        val degrees: Int
        // Surface rotation constants are turned into degrees, and an unknown value is treated as
        // 0.
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
            else -> degrees = 0
        }

        LogUtil.e(TAG, "-----角度是degress : $degrees")

        // 除以360，得到的余数 为正向要进行的旋转角度。
        var result: Int
        // Front example: orientation 270 and rotation 90 give (270+90)%360 = 0, then (360-0)%360 =
        // 0. Back example: orientation 90 and rotation 0 give (90-0+360)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前置的拍摄角度和执行角度相加。
            val mPreviewRotation = (info.orientation + degrees) % 360
            // 前置取反是左右的镜像互换。
            result = (360 - mPreviewRotation) % 360  // compensate the mirror

            //MI 5s 固定返回 270
            if (Build.MODEL.equals("MI 5s")) {
                // One Build.MODEL value gets a fixed 270, which overrides the computed
                // front-camera result for every rotation.
                result = 270
            }

        } else {  // back-facing
            // 后置只需要进行相机拍摄的角度和硬件的旋转角度之差。
            result = (info.orientation - degrees + 360) % 360
        }
        // The caller applies this value as the camera display orientation. It is always one of 0,
        // 90, 180 or 270, because both inputs are multiples of 90.
        return result
    }

    /**
     * True only when every permission in perms is granted. EasyPermissions checks each one.
     */
    fun isOpenPermission(context: Context, vararg perms: String): Boolean {
        return EasyPermissions.hasPermissions(context, *perms)
    }

    /**
     * 关闭键盘
     *
     * @param et
     * @param context
     */
    fun closeInputMethod(context: Context, et: View?) {
        // A null view returns before the input method service is looked up.
        if (et == null) {
            return
        }
        val imm = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        closeInputMethod(et, imm)
    }

    /**
     * 关闭软键盘
     *
     * @param et
     * @param imm
     */
    fun closeInputMethod(et: View?, imm: InputMethodManager) {
        if (et != null) {
            // Hiding uses the view's window token, so the view must be attached to a window for
            // the keyboard to close.
            imm.hideSoftInputFromWindow(et.windowToken, 0)
        }
    }

    fun showInputMethod(context: Context, view: View) {
        val imm = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        showInputMethod(view, imm)
    }

    /**
     * 显示输入法
     *
     * @param view
     * @param imm
     */
    fun showInputMethod(view: View?, imm: InputMethodManager) {
        if (view != null) {
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example
            // through closeInputMethod.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        }
    }

    /**
     * 获取屏幕的宽和高
     *
     * @param context
     * @return
     */
    fun getScreenWidthAndHeight(context: Context): IntArray {
        // Returns [width, height] from getMetrics. That is the usable display area, which can be
        // smaller than the full screen when system bars take up space.
        val dm = DisplayMetrics()
        val mWm = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mWm.defaultDisplay.getMetrics(dm)
        return intArrayOf(dm.widthPixels, dm.heightPixels)
    }

    fun getTotalHeight(context: Context): IntArray {
        var screenWidth = 0
        var screenHeight = 0

        val mWm = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = mWm.defaultDisplay
        val realMetrics = DisplayMetrics()
        try {
            var clz: Class<*>
            // getRealMetrics is called by reflection, and it reports the full physical size
            // including system bars.
            clz = Class.forName("android.view.Display")
            val method = clz.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, realMetrics)
            //屏幕实际宽度
            screenWidth = realMetrics.widthPixels
            //屏幕实际高度
            screenHeight = realMetrics.heightPixels
        } catch (e: Exception) {
            // Any reflection failure leaves both values at 0, so callers get [0, 0] and have to
            // treat that as unknown.
            e.printStackTrace()
        }

        return intArrayOf(screenWidth, screenHeight)
    }

    fun openDocument(activity: Activity, requestCode: Int): Boolean {
        var isSuccess = true
        try {
            val config = BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).withMediaPlaceHolderRes(R.drawable.ic_boxing_default_image)
            // Opens the Boxing single-image picker in BoxingActivity. The chosen image comes back
            // in onActivityResult under requestCode.
            Boxing.of(config).withIntent(activity, BoxingActivity::class.java).start(activity, requestCode)
        } catch (e: Exception) {
            // Any exception while launching the picker turns into false, so the caller can fall
            // back, for example to openContent.
            isSuccess = false
        }

        return isSuccess
    }


    fun openContent(activity: Activity, requestCode: Int): Boolean {
        // getContent
        var isSuccess = true
        try {
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream. With no
            // matching app, startActivityForResult throws and the method returns false.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            isSuccess = false
        }

        return isSuccess
    }

    /**
     * Returns the (DATE_MODIFIED, file path) of the newest image found in either the camera folder
     * or the screenshot folder, or null when both are empty.
     */
    fun getLatestPhoto(context: Context): Pair<Long, String>? {

        val cameraPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/" + "Camera"
        val shotPath = AppUtil.screenshotsPath
        // Both queries filter by bucket id rather than by path, so the ids must match the media
        // store's BUCKET_ID values for these folders.
        val cameraId = getBucketId(cameraPath)
        val shotId = getBucketId(shotPath)

        // photo from mobile
        var mobileImages = arrayOf<String>(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED)
        var selectionArg = arrayOf<String>(cameraId)
        var selection = MediaStore.Images.Media.BUCKET_ID + " = ?"
        var sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        // Sorted newest first, so moveToFirst lands on the latest image in the bucket.
        var mobileCursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mobileImages, selection, selectionArg, sortOrder)

        val mobileRet: Pair<Long, String>?
        if (mobileCursor != null && mobileCursor.moveToFirst()) {
            // DATE_MODIFIED is in seconds, which makes the comparison below compare seconds.
            mobileRet = Pair(mobileCursor.getLong(mobileCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)), mobileCursor.getString(mobileCursor.getColumnIndex(MediaStore.Images.Media.DATA)))
        } else {
            mobileRet = null
        }

        // The cursor is closed before the variable is reused for the screenshot query, so the
        // first cursor is released.
        if (mobileCursor != null && !mobileCursor.isClosed) {
            mobileCursor.close()
        }


        // photo from screenshots
        mobileImages = arrayOf<String>(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED)
        selectionArg = arrayOf<String>(shotId)
        selection = MediaStore.Images.Media.BUCKET_ID + " = ?"
        sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        mobileCursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mobileImages, selection, selectionArg, sortOrder)
        val screenShotRet: Pair<Long, String>?
        if (mobileCursor != null && mobileCursor.moveToFirst()) {
            screenShotRet = Pair(mobileCursor.getLong(mobileCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)), mobileCursor.getString(mobileCursor.getColumnIndex(MediaStore.Images.Media.DATA)))
        } else {
            screenShotRet = null
        }

        if (mobileCursor != null && !mobileCursor.isClosed) {
            mobileCursor.close()
        }

        if (mobileRet != null && screenShotRet != null) {
            // The newer picture wins. On equal timestamps the strict > picks the screenshot, for
            // example 1000 against 1000 returns screenShotRet.
            return if (mobileRet.first > screenShotRet.first) mobileRet else screenShotRet
        } else if (mobileRet != null && screenShotRet == null) {
            return mobileRet
        } else if (mobileRet == null && screenShotRet != null) {
            return screenShotRet
        }
        // Reached only when neither bucket returned a row.
        return null

    }

    private fun getBucketId(path: String): String {
        // The lower-cased path's String.hashCode is turned into text, so the same folder name with
        // different letter case gives the same id.
        return path.toLowerCase().hashCode().toString()
    }

    fun getAppNameByType(context: Context, type: Byte): String {
        // Maps a social message type byte to its display name. Any unlisted byte returns an empty
        // string, so callers must handle "".
        when (type) {
            10.toByte() -> return context.getString(R.string.s_whatsapp)
            11.toByte() -> return context.getString(R.string.s_mobileqq)
            18.toByte() -> return context.getString(R.string.s_Linkedin)
            20.toByte() -> return context.getString(R.string.s_line)
            12.toByte() -> return context.getString(R.string.s_facebook_katana)
            16.toByte() -> return context.getString(R.string.s_instagram)
            8.toByte() -> return context.getString(R.string.s_Viber)
            7.toByte() -> return context.getString(R.string.s_wechat)
            17.toByte() -> return context.getString(R.string.s_twitter)
            9.toByte() -> return context.getString(R.string.s_Snapchat)
            13.toByte() -> return context.getString(R.string.s_Hangouts)
            21.toByte() -> return context.getString(R.string.s_skype_verizon)

            else -> return ""
        }
    }

    /**
     * Unpairs the watch. The order matters: heart rate and crash info are recorded first, then the
     * link and scan are stopped, then the stored device fields are cleared, and finally the bind
     * screen is shown.
     */
    fun proUnpair(context: Context, pvSpCall: PVSPCall) {
        // Runs first, while PBluetooth still holds the real-time value, so a positive reading is
        // kept across the unpair.
        resetHeartRateValue(PBluetooth)
        BuglyUtil.recordDeviceInfo()
        PBluetooth.resetService()
        PBluetoothScan.stopScan()
        ToolUtil.setConnectNetBackgroundTask(false)
        DiffUIFromCustomTypeUtil.isUpdateOTAResetEmpty()
        // The phone's Bluetooth adapter is switched off. The adapter is null on hardware without
        // Bluetooth, and then this step is skipped.
        val mAdapter = BluetoothAdapter.getDefaultAdapter() //获取本地蓝牙适配器，即蓝牙设备
        if (null != mAdapter) {
            mAdapter.disable() //关闭蓝牙设备
        }

        PublicVar.existNewVersion = false
        // 清空前记录上一次的手表信息
        pvSpCall.lastWatchID = pvSpCall.watchID
        pvSpCall.lastDeviceType = pvSpCall.deviceType
        pvSpCall.deviceType = ""
        pvSpCall.mac = ""
        pvSpCall.deviceName = ""
        pvSpCall.watchID = ""
        pvSpCall.deviceVersion = ""
        // Heart rate support is reset to true, the default for the next device, and the experience
        // time is reset to 0.
        pvSpCall.isSupportHeartRate = true
        pvSpCall.lastExperienceTime = 0L
        pvSpCall.imei = ""
        PServer.uploadDeviceVersion(null) // no watch: the server forgets the pairing too
        // Force-stops the NB service, because without a paired device nothing should keep it
        // running.
        DiffUIFromCustomTypeUtil.resetNBService(context, Intent(), true)
        ViewUtil.showToast(context, R.string.s_unpairing_successful_tip)
        // The empty device type clears the per-device configuration before the bind UI opens.
        ToolUtil.setDeviceTypeConfig("")
        DiffUIFromCustomTypeUtil.goNextStartBindUI()

    }

    fun isChinaPhone(phoneNum: String): Boolean {
        // Only the length is checked. Any 11-character string passes, including one with
        // non-digits.
        return phoneNum.length == 11
    }

    /**
     * 根据卡号获得卡的相关信息
     *
     * @param cardCode 卡号
     * @param context
     * @return 卡的相应信息：
     */
    fun getBankCardByCode(cardCode: String, context: Context): CardBean? {
        // The unknown-bank placeholder is filled in only on a match. Every path that finds no
        // match, or a match the list does not handle, returns null.
        var isMath = false
        val cardBean = CardBean(cardCode, context.getString(R.string.s_unknow_bank_card), -1, R.mipmap.bankcard_yinlian)
        // bank_head and bank_name are parallel arrays. The prefix at index i belongs to the name
        // at index i, so both must have the same order and length.
        val bankTags = context.getResources().getStringArray(R.array.bank_head)
        val bankNames = context.getResources().getStringArray(R.array.bank_name)

        for (i in bankTags.indices) {
            val tag = bankTags[i]
            // The first prefix that matches wins, so a longer, more specific prefix has to appear
            // before a shorter one that shares its start.
            if (cardCode.startsWith(tag)) {
                cardBean.cardName = bankNames[i]
                val cardName = cardBean.cardName

                // The matched bank name is classified by substring to pick a background image and
                // a bankCardType from 1 to 13. Type 10 reuses the generic card background.
                if (cardName.contains("工商银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_icbc
                    cardBean.bankCardType = 1
                } else if (cardName.contains("农业银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_abc
                    cardBean.bankCardType = 2
                } else if (cardName.contains("中国银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_china
                    cardBean.bankCardType = 3

                } else if (cardName.contains("建设银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_ccb
                    cardBean.bankCardType = 4
                } else if (cardName.contains("邮政储蓄银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_postal
                    cardBean.bankCardType = 5
                } else if (cardName.contains("交通银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_communications
                    cardBean.bankCardType = 6
                } else if (cardName.contains("中信银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_citic
                    cardBean.bankCardType = 7

                } else if (cardName.contains("招商银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_merchants
                    cardBean.bankCardType = 8
                } else if (cardName.contains("光大银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_everbright
                    cardBean.bankCardType = 9
                } else if (cardName.contains("华夏银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_yinlian
                    cardBean.bankCardType = 10

                } else if (cardName.contains("浦东发展银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_shanghai_pudong
                    cardBean.bankCardType = 11
                } else if (cardName.contains("民生银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_minsheng
                    cardBean.bankCardType = 12
                } else if (cardName.contains("广发银行")) {
                    cardBean.cardBgId = R.mipmap.bankcard_guangfa
                    cardBean.bankCardType = 13
                } else {
                    // A prefix that matches a name none of the branches know returns null
                    // immediately, so the card is treated the same as an unknown one.
                    return null
                }
                isMath = true
                break
            }
        }
        if (!isMath) {
            return null
        }
        return cardBean
    }

    /**
     * 判断已经存在的银行卡里面是否有无相同的银行卡
     *
     * @param cardNum
     * @return
     */
    fun isExistSameBankCard(cardNum: String): Boolean {
        // The probe card carries only cardCode, so whether a stored card counts as the same
        // depends on how CardBean's equality compares cards.
        val json = PSP.getSPValue(PublicConstant.BANK_INFOS, 1) as String
        if (!TextUtils.isEmpty(json)) {
            val list = Gson().fromJson<MutableList<CardBean>>(json, object : TypeToken<MutableList<CardBean>>() {
            }.type)
            val cardBean = CardBean()
            cardBean.cardCode = cardNum
            // An empty stored JSON string never reaches Gson and gives false.
            return list.contains(cardBean)
        }
        return false
    }

    /**
     * 删除本地保存的银行卡
     *
     * @param cardBean
     */
    fun removeBankCard(cardBean: CardBean) {
        val json = PSP.getSPValue(PublicConstant.BANK_INFOS, 1) as String
        if (!TextUtils.isEmpty(json)) {
            val list = Gson().fromJson<MutableList<CardBean>>(json, object : TypeToken<MutableList<CardBean>>() {
            }.type)
            // remove uses CardBean equality and drops the first equal card only. The whole list is
            // then written back as JSON, even when nothing was removed.
            list.remove(cardBean)
            PSP.setSPValue(PublicConstant.BANK_INFOS, Gson().toJson(list))
        }
    }

    /**
     * indexType 0 selects the first fixed slot and any other value selects the second, so each
     * slot holds at most one card.
     */
    fun removeTrafficCard(cardBean: CardBean) {
        //0 是北京 1 是深圳
        if (cardBean.indexType == 0) {
            PSP.setSPValue(PublicConstant.BEIJING_TRAFFIC_INFO, "")
        } else {
            PSP.setSPValue(PublicConstant.SHENZHEN_TRAFFIC_INFO, "")
        }

    }

    /**
     * 保存交通卡的信息
     *
     * @param cardBean
     */
    fun saveTrafficBean(cardBean: CardBean) {
        //0 是北京 1 是深圳
        val cardType: String
        if (cardBean.indexType == 0) {
            cardType = PublicConstant.BEIJING_TRAFFIC_INFO
        } else {
            cardType = PublicConstant.SHENZHEN_TRAFFIC_INFO
        }
        // Writing the JSON replaces whatever card was already in that slot.
        PSP.setSPValue(cardType, Gson().toJson(cardBean))
    }

    /**
     * Creates the share folder, renders the view to a bitmap, writes it as a PNG and has it
     * scanned. Each failing step calls onSaveFailed and stops, and success is reported only after
     * the scan.
     */
    fun saveViewToPhotoFile(activity: Activity, view: View, saveListener: OnViewSaveListener) {
        //创建目录
        val dir = File(PublicConstant.SHARE_PHOTO_DIR)
        // Both conditions are needed: a folder that already exists skips mkdirs, and a failing
        // mkdirs aborts.
        if (!dir.exists() && !dir.mkdirs()) {
            saveListener.onSaveFailed()
            return
        }

        //先去根据当前View生成对应的图片
        val bitmap = ImageUtil.getBitmap(view)
        if (bitmap == null) {
            saveListener.onSaveFailed()
            return
        }
        // A random UUID name keeps one save from overwriting an earlier file in the shared folder.
        val photoName = UUID.randomUUID().toString() + ".png"
        val file = File(dir, photoName)
        val filePath = file.path
        //进行存储
        if (!ImageUtil.saveBitmapToImage(bitmap, filePath, Bitmap.CompressFormat.PNG, 100)) {
            // PNG is lossless, so quality 100 has no effect on the output, but the bitmap helper
            // still takes a quality argument.
            saveListener.onSaveFailed()
            return
        }
        // The scan yields the content Uri that callers receive. Without this step the listener
        // would only get a file path.
        MediaScannerConnection.scanFile(activity, arrayOf(filePath), arrayOf("image/*"), object : MediaScannerConnection.OnScanCompletedListener {
            override fun onScanCompleted(internalFilePath: String?, uri: Uri?) {
                // The scanner's completion callback can arrive off the main thread, so both
                // outcomes are posted to the UI thread before the listener is called.
                activity.runOnUiThread {
                    if (uri == null || internalFilePath==null) {
                        saveListener.onSaveFailed()
                    } else {
                        saveListener.onSaveSuccess(internalFilePath, uri)
                    }
                }
            }
        })
    }

    /**
     * 当监测到蓝牙连接的时候，去给手表设置初始用户信息
     */
    fun updateUserInfoToWatch(pvBluetoothCall: PVBluetoothCall, pvBluetoothCallback: PVBluetoothCallback, pvSpCall: PVSPCall) {
        // The sync flag is cleared first, even when no watch is connected.
        pvSpCall.isSyncUserInfoToWatch = false
        if (pvBluetoothCall.isConnect) {
            // Age is sent as the current year minus birthdayYear, so a birthdayYear 30 below the
            // current year sends 30. Months and days are ignored.
            pvBluetoothCall.setUserInfo(pvBluetoothCallback, pvSpCall.gender,
                    Calendar.getInstance().get(Calendar.YEAR) - pvSpCall.birthdayYear,
                    pvSpCall.height,
                    pvSpCall.weight)

        }
    }

    /**
     * Only the two device types listed report NFC support, and every other type, including an
     * empty one, returns false.
     */
    fun isSupportNFC(): Boolean {
        val deviceType = DiffUIFromDeviceTypeUtil.returnDeviceType()
        when (deviceType) {
            "WNB11-A" -> return true
            "P01B" -> return true
            else -> return false
        }
    }

    /**
     * Same preview sizing as setCameraPreviewParams but without changing the focus mode. It tries
     * the widest supported size first, then 1920x1080, then 1280x720, and stops at the first one
     * the camera accepts.
     */
    fun setCameraPreviewParamsCopy(context: Context, camera: Camera, surfaceView: CameraSurfaceView) {

        val parameters = camera.parameters

        //1.得到屏幕宽高
        val point = Point()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getSize(point)
        val wh = AppUtil.getScreenWidthAndHeight(context)
        val screenHeight = point.y
        val screenWidth = point.x
        //2.设置  预览界面 宽高
        var isError = false
        var previewSize = parameters.supportedPreviewSizes
        var currentSize: Camera.Size? = null

        if (previewSize != null && previewSize.size > 0) {
            // 取宽度最大的预览尺寸
            currentSize = previewSize[0]
            // The widest size wins, and on equal widths the earlier entry is kept. For example,
            // 1920x1080 is chosen over 1280x720 and over a later 1920x1088.
            for (size in previewSize) {
                if (size.width > currentSize!!.width) {
                    currentSize = size
                }
            }
        }

        if (currentSize != null) {
            try {
                parameters.setPreviewSize(currentSize.width, currentSize.height)
                LogUtil.i(TAG, "previewSize.width : " + currentSize.width)
                LogUtil.i(TAG, "previewSize.height : " + currentSize.height)
                camera.parameters = parameters
                // The surface gets height and width swapped, which matches a portrait layout over
                // a landscape sensor size.
                surfaceView.setAspectSize(currentSize.height, currentSize.width)
            } catch (e: Exception) {
                e.printStackTrace()
                isError = true
            }

        } else {
            isError = true
        }

        // The 1920x1080 fallback runs when no size was listed or when applying the chosen size
        // threw. Success clears isError and skips the last step.
        if (isError) {
            try {
                parameters.setPreviewSize(1920, 1080)
                camera.parameters = parameters
                surfaceView.setAspectSize(1080, 1920)
                isError = false
            } catch (e: Exception) {
                isError = true
                e.printStackTrace()
            }

        }

        // 1280x720 is the last attempt, and a failure here is only logged, so the camera keeps
        // whatever parameters it already had.
        if (isError) {
            try {
                parameters.setPreviewSize(1280, 720)
                camera.parameters = parameters
                surfaceView.setAspectSize(720, 1280)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Sets continuous video focus and then picks a preview size the same way as
     * setCameraPreviewParamsCopy.
     */
    fun setCameraPreviewParams(context: Context, camera: Camera, surfaceView: CameraSurfaceView) {

        val parameters = camera.parameters

        // The focus mode goes into the same parameters object, so it is applied together with the
        // first size that succeeds.
        parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        //1.得到屏幕宽高
        val point = Point()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getSize(point)
        val wh = AppUtil.getScreenWidthAndHeight(context)
        val screenHeight = point.y
        val screenWidth = point.x
        //2.设置  预览界面 宽高
        var isError = false
        var previewSize = parameters.supportedPreviewSizes
        var currentSize: Camera.Size? = null

        if (previewSize != null && previewSize.size > 0) {
            // 取宽度最大的预览尺寸
            currentSize = previewSize[0]
            for (size in previewSize) {
                if (size.width > currentSize!!.width) {
                    currentSize = size
                }
            }
        }

        if (currentSize != null) {
            try {
                parameters.setPreviewSize(currentSize.width, currentSize.height)
                LogUtil.i(TAG, "previewSize.width : " + currentSize.width)
                LogUtil.i(TAG, "previewSize.height : " + currentSize.height)
                camera.parameters = parameters
                surfaceView.setAspectSize(currentSize.height, currentSize.width)
            } catch (e: Exception) {
                e.printStackTrace()
                isError = true
            }

        } else {
            isError = true
        }

        if (isError) {
            try {
                parameters.setPreviewSize(1920, 1080)
                camera.parameters = parameters
                surfaceView.setAspectSize(1080, 1920)
                isError = false
            } catch (e: Exception) {
                isError = true
                e.printStackTrace()
            }

        }

        if (isError) {
            try {
                parameters.setPreviewSize(1280, 720)
                camera.parameters = parameters
                surfaceView.setAspectSize(720, 1280)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * gender 1 selects the women's avatar as placeholder, and every other value, including unset,
     * selects the men's.
     */
    fun updateHeadPhoto(headPhotoView: SimpleDraweeView, pvSpCall: PVSPCall) {
        val defHeadIconId: Int
        if (pvSpCall.gender == 1) {
            defHeadIconId = R.mipmap.profile_avatar_women_sel
        } else {
            defHeadIconId = R.mipmap.profile_avatar_man_sel
        }
        // The placeholder shows while the image loads or when the path cannot be loaded.
        headPhotoView.hierarchy.setPlaceholderImage(defHeadIconId)

        if (!TextUtils.isEmpty(pvSpCall.imagePath)) {
            headPhotoView.setImageURI(pvSpCall.imagePath)
        } else {
            headPhotoView.setImageURI("res://" + headPhotoView.getContext().getPackageName() + "/" + defHeadIconId)
        }
    }

    /**
     * Shows a given Uri, such as a freshly picked or captured photo, with the same gender
     * placeholder, and leaves PSP.imagePath unchanged.
     */
    fun updateHeadPhoto(headPhotoView: SimpleDraweeView, pvSpCall: PVSPCall, uri: Uri, context: Context) {
        headPhotoView.hierarchy.setPlaceholderImage(if (pvSpCall.gender == 1)
            R.mipmap.profile_avatar_women_sel
        else
            R.mipmap.profile_avatar_man_sel)
        // 本地图片或者SD卡上的图片
        headPhotoView.setImageURI(uri, context)
    }

    /**
     * 获取缓存目录所在分区的可用空间大小
     *
     * @param context
     * @return 返回的单位为Mb
     */
    fun getSystemMemoryInfo(context: Context): Float {
        // Returns the free space on the cache directory's partition in MB, as computed by
        // getDataTotalSize.
        return getDataTotalSize(context)
    }

    /**
     * 可用空间小于 200Mb 视为内存不足
     */
    fun isLowMemory(context: Context): Boolean {
        // Below 200 MB of free space counts as low. For example, 150 MB returns true and exactly
        // 200 returns false.
        return 200 > AppUtil.getSystemMemoryInfo(context)
    }

    fun getDataTotalSize(context: Context): Float {
        val path = context.cacheDir.absolutePath
        val mMemInfo = StatFs(path)
        //Bytes
        val blockSize = mMemInfo.blockSize.toFloat()
        //空闲的Block数量
        val availableBlocks = mMemInfo.availableBlocks.toFloat()
        // The free space in MB is blockSize/1024 times availableBlocks/1024. For example,
        // 4096-byte blocks with 262144 free give 4 × 256 = 1024 MB. Float math avoids the int
        // overflow that multiplying the raw values could cause.
        val availableSize = blockSize / 1024f * (availableBlocks / 1024f)
        Log.v("memInfo", "(blockSize/1024)* (availableBlocks /1024):" + availableSize)
        return availableSize
    }

    /**
     * 应用主工程退出相关
     */
    private fun mainOnDestroy() {

    }

}
