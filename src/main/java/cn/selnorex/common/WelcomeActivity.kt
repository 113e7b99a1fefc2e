/*
 * Plays a bundled startup video and, while it runs, checks the stored preferences to decide
 * whether the saved login can still be used; if it can, it may also ask the server for paired
 * devices. When the video ends, the login decision, a permission check and the pairing outcome are
 * packed into a Bundle and passed to MainActivity, and then this activity finishes. The server
 * callback sets internetResult asynchronously, so the value sent depends on whether the reply came
 * before the video ended. The playback position is saved in onPause and restored when the player
 * is prepared again.
 */
package cn.selnorex.common

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils

import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.BuglyUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.widget.CustomVideoView
import cn.selnorex.library.country.CountryOperator
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.sp.SPManager

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**
 * function 欢迎界面
 * note 播放启动动画，同时请求配对设备，动画结束后根据登录状态跳转到主界面
 */
class WelcomeActivity : AppCompatActivity(){

    private var bundle: Bundle? = null
    private var mHandler: Handler? = null
    private var disposable: Disposable? = null
    private var result: Boolean = false
    /**
     * Stays 0 when no request was made or no reply came before the video ended; onServerSuccess
     * sets it to 1 and onServerFail sets it to -1, but only for GET_PAIR_DEVICE.
     */
    private var internetResult: Int = 0
    private var context: Context? = null
    var pvSpCall: PVSPCall = PSP
    private var mSeekPosition = 0 // 用来记录当前播放的进度

    companion object {
        const val TAG = "WelcomeActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 推到前台，返回事件时，直接finish
        val intent: Intent? = intent
        // When a launcher intent reaches an instance that is not the task root, the app is already
        // running in this task, so the activity closes and returns before any layout, video or
        // login work runs.
        if (!isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            intent.action != null && intent.action.equals(Intent.ACTION_MAIN)) {
            finish()
            return
        }
        setContentView(R.layout.ui_welcome)

        startUpAnim()
        // context must be set before initData, because enterFirstUI dereferences it with !!.
        context = this
        mHandler = Handler()
        internetResult = 0
        initData()
    }

    fun startUpAnim() {
        bgVideo = findViewById(R.id.video_welcome) as CustomVideoView
        bgVideo?.setVideoWidthAndHeight(414,736)
        // Builds an android.resource URI from the package name and the raw resource id of the
        // welcome video.
        val uri = "android.resource://" + packageName + "/" + R.raw.ui_welcome
        bgVideo?.setVideoURI(Uri.parse(uri))
        bgVideo?.setOnPreparedListener(mOnPreparedListener)
        bgVideo?.start()
        bgVideo?.setOnCompletionListener {
            bgVideo?.stopPlayback()
            // Only for this device type, the two registration flags are cleared and the integer 5
            // is posted on EventBus before navigating.
            if ("WNB11-A" == pvSpCall.getDeviceType()) {
                SPManager.setSPValue("is_device_register_success", false)
                SPManager.setSPValue("is_push_register_success", false)
                EventBus.getDefault().post(5)
            }
            // Evaluated when playback completes, so it reflects permissions granted up to that
            // moment.
            val isPermission: Boolean = AppUtil.isOpenPermission(context!!,
                    *PublicConstant.permissionArray)
            // The field starts as null, so the first completion creates the Bundle, and any later
            // pass reuses it and overwrites the same keys.
            if (bundle == null) {
                bundle = Bundle()
            }
            bundle?.putBoolean(PublicConstant.BUNDLE_WELCOME_ENTER_RESULT, result)
            bundle?.putBoolean(PublicConstant.BUNDLE_WELCOME_HAS_PERMISSION, isPermission)
            bundle?.putInt(PublicConstant.BUNDLE_PAIR_INTERNET_RESULT, internetResult)
            val intent: Intent =  Intent(context,MainActivity::class.java)
            intent.putExtra(PublicConstant.BUNDLE_WELCOME_RESULT, bundle)
            startActivity(intent)
            finish()
        }
    }
    private var bgVideo: CustomVideoView? = null
    private val mOnPreparedListener = MediaPlayer.OnPreparedListener { mediaPlayer -> // 让视频加载完成后立即播放
        LogUtil.e(TAG, "onPrepared： mSeekPosition = $mSeekPosition")
        // If the player is not yet playing, it seeks to the saved position, on both the view and
        // the player, and starts; a saved position of 0 simply starts from the beginning.
        if (!mediaPlayer?.isPlaying!!) {
            if (mSeekPosition != 0) {
                bgVideo?.seekTo(mSeekPosition)
                mediaPlayer.seekTo(mSeekPosition)
                mediaPlayer.start()
            } else {
                mediaPlayer.start()
            }
        } else {
            // If the player is already playing, the seek is postponed until the first frame
            // renders; the listener reports the event as handled only for
            // MEDIA_INFO_VIDEO_RENDERING_START.
            mediaPlayer.setOnInfoListener { mp, what, extra ->
                LogUtil.e(TAG, "what：$what")
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // 指定播放的位置
                    if (mSeekPosition != 0) {
                        mp?.seekTo(mSeekPosition)
                        mp?.start()
                    }
                    true
                } else {
                    false
                }
            }
        }
    }

    fun initData() {
        try {
            pvSpCall.setIsSupportManyAccount(true)
            // An exception leaves result as false, so MainActivity is told the saved login cannot
            // be used.
            result = enterFirstUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun enterFirstUI(): Boolean {
        val isAutoLogin = pvSpCall.getAutoLogin()
        pvSpCall.getThirdPartLogin()
        val loginEmail = pvSpCall.getEmail()
        val password = pvSpCall.getPassword()
        // Needs a non-empty token, either auto-login with a non-empty email and password or a
        // third-party login, and a token expiry in seconds that is still in the future; for
        // example, with a token time of 5000 and a current time of 4900 seconds, 100 > 0 passes,
        // while equal values fail.
        if ((!TextUtils.isEmpty(pvSpCall.getToken()) && (isAutoLogin && !TextUtils.isEmpty(loginEmail)
                        && !TextUtils.isEmpty(password) || pvSpCall.getThirdPartLogin()) && pvSpCall.getTokenTime() -
                        System.currentTimeMillis()/1000 > 0)){

            // After an app update, the experience flag is reset, the time is recorded and the
            // current versionCode is stored, falling back to 0 if the package info is unavailable.
            if(AppUtil.isUpdateSoftware(this)){
                pvSpCall.setIsAlreadyExperience(false)
                pvSpCall.setLastExperienceTime(System.currentTimeMillis())
                pvSpCall.setLastSoftwareVersionCode(
                        context?.getPackageManager()?.getPackageInfo(packageName,0)?.versionCode ?: 0)
            }
            BuglyUtil.recordLoginInfo(context!!, loginEmail, password)
            CommonUtil.enterUIInit(context?.getApplicationContext(), false)
            // Without network the request is skipped and internetResult stays 0, but the method
            // still returns true.
            if(ToolUtil.showNetResult(context!!)){
                PServer.getPairDevice(pvSpCall.getDeviceType(), pvServerCallback)
            }
            return true
        }
        return false
    }

    // 服务器请求回调
    var pvServerCallback: PVServerCallback = object : PVServerCallback {
        // This overload and the message-only onFail ignore the outcome, so they never change
        // internetResult.
        override fun onSuccess(`object`: Any?, requestType: PVServerCallback.RequestType) {
        }

        override fun onSuccess(requestType: PVServerCallback.RequestType) {
            onServerSuccess(requestType)
        }

        override fun onSuccess(baseResponse: BaseResponse, requestType: PVServerCallback.RequestType) {
            onServerSuccess(requestType)
        }

        override fun onFail(requestType: PVServerCallback.RequestType, responseCode: Int, message: String) {
            onServerFail(requestType)
        }

        override fun onFail(requestType: PVServerCallback.RequestType, message: String?) {
        }
    }


    override fun onDestroy() {
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this handler.
            mHandler?.removeCallbacksAndMessages(null)
        }
        mHandler = null
        super.onDestroy()
    }

    fun onServerSuccess(requestType: PVServerCallback.RequestType){
        if (requestType == PVServerCallback.RequestType.GET_PAIR_DEVICE) {
            internetResult = 1
        }
    }

    fun onServerFail(requestType: PVServerCallback.RequestType){
        if (requestType ==  PVServerCallback.RequestType.GET_PAIR_DEVICE) {
            internetResult = -1
        }
    }

    override fun onResume() {
        super.onResume()
        bgVideo?.resume()
        // The country map is cleared every time the activity comes to the foreground.
        CountryOperator.clearCountryMap()
    }

    override fun onPause() {
        // Saves the position so the prepared listener can seek back to it once playback is set up
        // again.
        mSeekPosition = bgVideo?.currentPosition!!
        super.onPause()
    }

}
