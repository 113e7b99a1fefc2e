/*
 * Hosts the whole app in one activity whose screens are swapped by UIManager, with TitleManager
 * and BottomManager for the bars. onCreate builds the drawer, sets up the managers, registers on
 * EventBus, starts the background jobs and only then picks the first screen. Each lifecycle call
 * is passed to UIManager, and results, permission answers and the back key go to
 * UIManager.currentUI. The watch's remote keys arrive through L38IRemoteControl and are answered
 * back to the watch. onDestroy releases the managers, the EventBus registration and the shared
 * PublicVar references.
 */
package cn.selnorex.common

import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.NotifyRunnable
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.utils.WeatherLocation
import cn.selnorex.common.view.manager.BottomManager
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.LoginUI
import cn.selnorex.common.view.ui.profile.MyProfileBirthdayUI
import cn.selnorex.common.view.ui.profile.MyProfileCountryUI
import cn.selnorex.common.view.ui.profile.MyProfileGenderUI
import cn.selnorex.common.view.ui.profile.MyProfileHeightUI
import cn.selnorex.common.view.ui.profile.MyProfileNameUI
import cn.selnorex.common.view.ui.profile.MyProfileWeightUI
import cn.selnorex.common.view.ui.widget.AdvanceDrawerLayout
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.IRemoteFindPhoneControl
import cn.selnorex.presenter.interfaces.IRemoteTakePhotoControl
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.logic.NetDownloadCache
import cn.selnorex.presenter.logic.NetUploadCache
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.DeviceUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The one activity behind every screen: the drawer with the profile menu, the title bar, rl_ui
 * with the current BaseUI and the bottom bar. It picks the first screen from what
 * WelcomeActivity found, forwards lifecycle, results, permissions and the back key to the
 * current screen, and runs the app-wide jobs: the background net task, location for the
 * weather, the watch's remote take-photo / find-phone keys, the notification listener check and
 * the foreground service.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
        IRemoteTakePhotoControl, IRemoteFindPhoneControl {

    /**
     * PSP is used through the PVSPCall interface and is passed to helpers that need the stored
     * user and watch data.
     */
    private val pvSpCall: PVSPCall = PSP
    private var drawer: AdvanceDrawerLayout? = null
    private var navPhoto: SimpleDraweeView? = null
    /**
     * Profile data from the last drawer refresh, passed to the profile screens when a menu item is
     * picked.
     */
    private var navBundle: Bundle? = null
    /**
     * Created on the main thread, so NotifyRunnable's posts run there.
     */
    private val handler = Handler()
    private var notifyRunnable: NotifyRunnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        PublicVar.allActivities.add(this)
        initDrawer()
        // The managers need the content view set first, and showFirstUI needs them before it can
        // change screens.
        UIManager.init(this)
        TitleManager.init(this)
        BottomManager.init(this)
        // Registered before the jobs start so events they post are received.
        EventBus.getDefault().register(this)
        startJobs()
        showFirstUI(intent.getBundleExtra(PublicConstant.BUNDLE_WELCOME_RESULT))
    }

    private fun initDrawer() {
        val drawerLayout = findViewById<AdvanceDrawerLayout>(R.id.drawer_layout)
        drawer = drawerLayout
        PublicVar.drawer = drawerLayout
        // The NavigationView is expected as the drawer's second child; onKeyDown relies on the
        // same index.
        val navView = drawerLayout.getChildAt(1) as NavigationView
        DiffUIFromCustomTypeUtil.updateNavigationViewMenu(this, drawerLayout, navView)
        navView.setNavigationItemSelectedListener(this)
        navPhoto = navView.getHeaderView(0)?.findViewById(R.id.iv_nav_photo)
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                // Refreshed each time the drawer opens; the previous bundle is passed in and the
                // result replaces it.
                navBundle = ViewUtil.updateNavigationViewFromUserInfo(this@MainActivity, navBundle, drawer, navPhoto, pvSpCall)
            }
        })
    }

    /** The login screen, or for a stored valid login what LoginUI does after GET_PAIR_DEVICE. */
    private fun showFirstUI(welcome: Bundle?) {
        // Missing welcome data counts as not logged in and leads to LoginUI.
        if (welcome?.getBoolean(PublicConstant.BUNDLE_WELCOME_ENTER_RESULT) == true) {
            ToolUtil.pairDevice(this, pvSpCall)
            if (!TextUtils.isEmpty(pvSpCall.watchID)) {
                // The background net connection is enabled only when a watch id is stored.
                ToolUtil.setConnectNetBackgroundTask(true)
            }
            // A pairing result of -1 still enters the app, but shows a login-failed tip.
            if (welcome.getInt(PublicConstant.BUNDLE_PAIR_INTERNET_RESULT) == -1) {
                DialogUtil.showTipDialog(this, R.string.s_login_failed)
            }
        } else {
            UIManager.changeUI(LoginUI::class.java)
        }
        // Compared with false so that missing welcome data does not trigger the request.
        if (welcome?.getBoolean(PublicConstant.BUNDLE_WELCOME_HAS_PERMISSION) == false) {
            // The answer comes back through onRequestPermissionsResult to the current screen.
            AppUtil.showRequestPermission(this, 34319)
        }
    }

    private fun startJobs() {
        ToolUtil.setStartNetBackgroundTask(this, true)
        NetUploadCache.init()
        NetDownloadCache.init()
        // Location for the weather uses Google's services only when Play services report SUCCESS
        // on this device.
        val isUseGoogleMap = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
        WeatherLocation.instance.init(this, isUseGoogleMap)
        // The 0x8002 listener is registered before the take-photo and find-phone handlers that it
        // dispatches to.
        L38IRemoteControl.instance.register8002Listener()
        L38IRemoteControl.instance.registerRemoteTakePhoto(this)
        L38IRemoteControl.instance.registerRemoteFindPhone(this)
        notifyRunnable = NotifyRunnable(this, handler)
        if (AppUtil.isLowMemory(this)) {
            DialogUtil.showLowMemoryDialog(this)
        }
        ToolUtil.checkGoogleVersion(this, GOOGLE_EXPERIENCE_TIME, packageManager.getPackageInfo(packageName, 0).versionCode, PSP)
        setForegroundService(true)
    }

    private fun setForegroundService(isStart: Boolean) {
        val service = Intent(this, ForegroundService::class.java)
        if (!isStart) {
            stopService(service)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service)
        } else {
            startService(service)
        }
    }

    @Subscribe
    fun onUIModuleEvent(info: UIModuleCallBackInfo) {
        // Events with any other msgType are ignored.
        when (info.msgType) {
            "MSG_TYPE_CLOSE_FOREGROUND_SERVER" -> setForegroundService(false)
            "MSG_TYPE_GOOGLE_EXPERIENCE" -> DialogUtil.showChooseGrayGoogleDialog(this, R.string.app_name, R.string.s_rate_app,
                    object : DialogUtil.DialogOkCallBack {
                        override fun onClickOK() {
                            // Opens this app's page through the market scheme.
                            ToolUtil.goToWebsite(this@MainActivity, "market://details?id=$packageName")
                        }
                    })
            "MSG_TYPE_BLUETOOTH_OFF" -> UIManager.currentUI?.onBluetoothOff()
        }
    }

    /** A lost watch link reaches the screen showing (true when the phone's Bluetooth is off). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBluetoothEvent(message: BluetoothMessage) {
        if (message.msgType == BluetoothMessage.ACTION_GATT_DISCONNECTED) {
            // Passes true when the phone's own Bluetooth is off, so the screen can tell that apart
            // from a lost watch.
            UIManager.currentUI?.onBluetoothDisconnected(!DeviceUtil.checkBluetoothStatus(this))
        }
    }

    /** The watch's camera key: the phone's camera opens, and the watch hears it did. */
    override fun startTakePhoto() {
        // Switches to the UI thread, since camera and dialogs must be opened there.
        runOnUiThread {
            ToolUtil.openCameraOrAlbum(this, true)
            L38IRemoteControl.instance.sendTakePhotoResponse()
        }
    }

    /** The watch looks for the phone: it rings, and the watch hears it was found. */
    override fun startFindPhone() {
        runOnUiThread {
            // getRingtone can give null, in which case nothing rings but the watch is still
            // answered.
            RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))?.play()
            L38IRemoteControl.instance.sendFindPhoneResponse()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Only the six profile items are handled; others return false so the drawer treats them as
        // not selected.
        val screen = when (item.itemId) {
            R.id.menu_nav_username -> MyProfileNameUI::class.java
            R.id.menu_nav_gender -> MyProfileGenderUI::class.java
            R.id.menu_nav_birthday -> MyProfileBirthdayUI::class.java
            R.id.menu_nav_weight -> MyProfileWeightUI::class.java
            R.id.menu_nav_height -> MyProfileHeightUI::class.java
            R.id.menu_nav_country -> MyProfileCountryUI::class.java
            else -> return false
        }
        drawer?.closeDrawers()
        UIManager.changeUI(screen, navBundle, false)
        return true
    }

    override fun onStart() {
        super.onStart()
        // Each lifecycle step reaches UIManager in the same order as the activity's, with pause
        // and stop forwarded before super.
        UIManager.onActivityStart()
        UIManager.notifyOnStart()
    }

    override fun onResume() {
        super.onResume()
        UIManager.onActivityResume()
    }

    override fun onPause() {
        UIManager.onActivityPause()
        super.onPause()
    }

    override fun onStop() {
        UIManager.onActivityStop()
        UIManager.notifyOnStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Unregistered first so no event reaches screens that are being torn down.
        EventBus.getDefault().unregister(this)
        notifyRunnable?.onDestroy()
        UIManager.onActivityDestroy()
        UIManager.onDestroy()
        TitleManager.onDestroy()
        BottomManager.onDestroy()
        PublicVar.allActivities.remove(this)
        // Cleared so PublicVar does not keep a view of this destroyed activity.
        PublicVar.drawer = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go only to the screen showing at the time they arrive.
        UIManager.currentUI?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        UIManager.currentUI?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val drawerLayout = drawer
            // An open drawer is closed first; otherwise the current screen decides what back
            // means.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                drawerLayout.closeDrawers()
            } else {
                UIManager.currentUI?.goBack()
            }
            // Back is always consumed, so the activity itself never finishes on back; leaving is
            // up to the screen's goBack.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an Int.
     */
    companion object {
        /** A bound watch in use for this long (ms) since pairing leads to the store rating. */
        private const val GOOGLE_EXPERIENCE_TIME = 7 * 24 * 60 * 60 * 1000
    }
}
