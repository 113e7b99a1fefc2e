/*
 * Runs one-time, process-wide startup for the app: it configures device-specific UI settings, then
 * initialises the logging, Bluetooth, preference, presenter, server, database, sharing, OTA and
 * image-picker libraries with a shared application context. onCreate does the work only in the
 * main process, and its order matters because later steps read values that earlier steps set. A
 * lifecycle callback keeps a static reference to the most recently resumed activity, which other
 * code reads through getCurrentActivity. MultiDex is installed in attachBaseContext, which runs
 * before onCreate.
 */
package cn.selnorex.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import android.util.Log

import cn.selnorex.bluetooth.BluetoothAppContext
import cn.selnorex.bluetoothscan.BluetoothScanAppContext
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.custom.BoxingGlideLoader
import cn.selnorex.db.DBAppContext
import cn.selnorex.ota.util.OtaAppContext
import cn.selnorex.presenter.PPublicVar
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.util.ServerAppContext
import cn.selnorex.sp.SpAppContext
import cn.selnorex.thirdpartyloginshare.ThirdPartLoginShareAppContext

import com.bilibili.boxing.BoxingMediaLoader
import com.bumptech.glide.request.target.ViewTarget
import com.mic.etoast2.EToastUtils
import com.mob.MobSDK

import org.litepal.LitePal

class GlobalApplication : MultiDexApplication() {

    override fun onCreate() {
        Log.e(TAG, "onCreate")
        val processName = ToolUtil.getProcessName(Process.myPid())
        val packageName = this.packageName
        // Extra processes of the app bail out here, so only the process named after the package
        // runs the setup; an empty process name is treated as the main process.
        if (!TextUtils.isEmpty(processName) && processName != packageName) {
            return
        }
        // This must run before initBase, which copies CustomConfig.customType into
        // ServerVal.customerCode and PPublicVar.
        CustomConfig.setConfig(packageName)
        DiffUIFromCustomTypeUtil.setIsAllview()
        ViewUIConfig.setConfig()
        // Set before initBase because every library init there receives this static context;
        // moving it later would hand them null.
        context = applicationContext
        // Glide stores its request under this id, which leaves the view's plain tag free for app
        // code. It has to be set before any Glide view target is created.
        // Once per process: Glide refuses a second call, and a host that starts several
        // applications in one process (Robolectric) would stop here.
        if (!isGlideTagSet) {
            ViewTarget.setTagId(R.id.glide_tag)
            isGlideTagSet = true
        }

        initBase()
        L38IRemoteControl.instance.init(this)
        PPublicVar.setWeatherListKey(PublicConstant.WEATHER_LIST_KEY)
        // The string resource is wrapped in parentheses, so a resource text of "Picture" is stored
        // as "(Picture)".
        PPublicVar.setMMSImageDesc("(" + context?.getString(R.string.s_picture_desc) + ")")
        PPublicVar.setTempAvatar(PublicConstant.PATH_TEMP_PHOTO)

        BoxingMediaLoader.getInstance().init(BoxingGlideLoader())
        // The base Application.onCreate runs only after the custom setup above.
        super.onCreate()
        registerActivityLifecycleCallbacks()
        EToastUtils.init(this)
    }

    /**
     * Tracks which activity is in the foreground for the companion's getCurrentActivity.
     */
    private fun registerActivityLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(object: Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
            }

            override fun onActivityResumed(activity: Activity?) {
                // The reference moves on each resume, so it always names the last resumed
                // activity, even after that activity is paused or stopped.
                currentActivity = activity
            }

            override fun onActivityStarted(activity: Activity?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
                // Matches by instance. Only destroying the held activity instance clears the
                // reference.
                if (currentActivity === activity) {
                    currentActivity = null
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            }

            override fun onActivityStopped(activity: Activity?) {
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            }
        })
    }

    /**
     * 初始化基础库。
     */
    private fun initBase() {
        // 初始化log打印日志。
        LogUtil.init(PublicConstant.isPrintfLog, PublicConstant.isWriteLog)
        // 初始化蓝牙库。
        BluetoothAppContext.init(context, PublicConstant.isPrintfLog)
        BluetoothScanAppContext.init(context)
        // 初始化SpAppContext。
        SpAppContext.init(context, AppUtil.getStateSPMap(), AppUtil.getDefaultMap())
        // 初始化PresenterAppContext。
        PresenterAppContext.setContext(context)
        ServerAppContext.init(context, PublicConstant.isPrintfLog)
        // 初始化server服务器。
        ServerVal.isRelease = PublicConstant.isRelease
        ServerVal.avatarPath = PublicConstant.PATH_TEMP_PHOTO
        // Reads the custom type that CustomConfig.setConfig(packageName) set in onCreate.
        ServerVal.customerCode = CustomConfig.customType
        // 初始化LitePal
        LitePal.initialize(this)
        // 初始化DBAppContext
        DBAppContext.init(context)

        ThirdPartLoginShareAppContext.init(context)
        OtaAppContext.init(context)
        ServerVal.isRelease = PublicConstant.isRelease
        ServerVal.avatarPath = PublicConstant.PATH_TEMP_PHOTO
        Log.e(TAG, "ServerVal: " + ServerVal.isRelease)
        // Sets the app id and host before the version and custom type are pushed to ServerVal and
        // PPublicVar.
        initAppCode()
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        PublicConstant.APP_VERSION = versionName
        // Relies on the previous line, since it reads PublicConstant.APP_VERSION rather than
        // versionName directly.
        ServerVal.appVersion = PublicConstant.APP_VERSION
        PPublicVar.setCustomType(CustomConfig.customType)
        MobSDK.init(this)
        PSP.packgeName = packageName
    }

    companion object {

        private val TAG = "GlobalApplication"
        var context: Context? = null
        /**
         * Static reference to a live activity; it is only cleared when that same instance is
         * destroyed.
         */
        private var currentActivity: Activity? = null
        private var isGlideTagSet = false
        /**
         * Returns null before any activity has resumed or after the tracked one is destroyed.
         */
        fun getCurrentActivity() : Activity?{
            return currentActivity
        }
    }

    private fun initAppCode() {
        // Integer.valueOf throws if APPS_APP_ID is not a decimal integer, which would abort
        // startup.
        ServerVal.appId = Integer.valueOf(BuildConfig.APPS_APP_ID)
        ServerVal.host = "https://connectedx.example/"
    }

    /**
     * MultiDex.install runs here so that classes in secondary dex files can be loaded before
     * onCreate.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        // 分包
        MultiDex.install(base)
    }
}
