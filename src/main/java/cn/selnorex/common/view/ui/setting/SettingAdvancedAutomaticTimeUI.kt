/*
 * Calibrates a watch's analog hands over Bluetooth, either in an automatic camera mode or in a
 * manual step-by-step mode, with isAutoCalibration choosing between them. In automatic mode the
 * surface callbacks open the camera and preview frames are cropped to the scan box and written as
 * a JPEG. DynamicTimeSDK then reports to mCalibrationResult, and setTimeAndFinish sends the
 * phone's time and the detected hand angles, whose MACHINE_TIME reply moves on to the next screen.
 * In manual mode the screen starts locked; Start sends a watchMoveKeep command whose
 * WATCH_MOVE_UNLOCK reply unlocks it. After that, dial gestures and arrow taps move the hand
 * chosen by curStep, and Next walks the steps to STEP_SYNC, where a date-time command and its
 * SET_DATE_TIME reply close the screen. Both modes share onBluetoothResult, the flags that block
 * leaving in mid-sync, and lastUI, which picks the screen to return to.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.DynamicTimeSDK
import cn.selnorex.common.R
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.AutomaticTimeView
import cn.selnorex.common.view.ui.dialog.CustomNewDialog
import cn.selnorex.common.view.ui.widget.CameraSurfaceView
import cn.selnorex.interfaces.ResultCallBack
import cn.selnorex.presenter.interfaces.IRemoteAutomaticControl
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.remotecontrol.RemoteControlManager
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

/**
 * Implements SurfaceHolder.Callback so the camera preview surface reports its creation and
 * destruction here; camera work starts only from surfaceCreated.
 */
class SettingAdvancedAutomaticTimeUI(context: Context) : BaseUI(context), SurfaceHolder.Callback {


    /**
     * STEP_START to STEP_SYNC are the manual-flow values of curStep. STEP_UNLOCK and STEP_LOCK are
     * values of the separate lock field. STEP_MINUTE is also sent as the hand selector in the
     * watchMoveKeep commands that run outside the step flow.
     */
    companion object {
        private const val TAG = "SettingAdvancedAutomaticTimeUI"
        private const val STEP_START = -1
        private const val STEP_HOUR = 0
        private const val STEP_MINUTE = 1
        private const val STEP_SECOND = 2
        private const val STEP_SYNC = 3

        private const val STEP_UNLOCK = 4
        private const val STEP_LOCK = 5

    }

    private var atv_setting_advanced_settings_automatic_rotate: AutomaticTimeView? = null
    private var btn_next: Button? = null
    private var ll_setting_advanced_settings_automatic_reduce_increase: LinearLayout? = null
    private var tv_setting_advanced_settings_automatic_tip: TextView? = null
    private var btn_setting_system: Button? = null
    private var btn_system_device: Button? = null
    private var tv_error_tip: TextView? = null

    private var rl_show_calibration: RelativeLayout? = null
    private var rl_automatic_show: LinearLayout? = null
    /**
     * Each processed preview frame is cropped and written to this path as a JPEG just before
     * DynamicTimeSDK.startDynamicTime is called; deleteCacheFile removes a leftover copy in init.
     */
    private val inputPath = Environment.getExternalStorageDirectory().absolutePath + "/src.jpg"
    private val saveVideoPath = Environment.getExternalStorageDirectory().absolutePath + "/vidio.mp4"
    private var iv_reduce: ImageView? = null
    private var iv_increase: ImageView? = null
    /**
     * Manual-mode step, moved only by doBackNext and initButtonView; nudges and dial rotations
     * send it to the watch as the hand selector.
     */
    private var curStep = 0
    /**
     * Direction value sent with the last continuous-rotation command; stop() sends the same value
     * again with a final argument of 0.
     */
    private var stopDirection: Boolean = false
    // Initialize clockwise and counterclockwise counter
    private var clockwiseCount: Int = 0
    private var counterClockwiseCount: Int = 0
    /**
     * Read but never assigned in this class, so with its initial false a clockwise gesture sends
     * true and a counterclockwise gesture sends false.
     */
    private var isClockwise = false
    /**
     * Set when Start is pressed in manual mode; cleared on a failed unlock, on any SET_DATE_TIME
     * reply and when the manual view is rebuilt. While it is true, exitUI and the mode buttons
     * refuse to leave and show the must-finish-sync toast.
     */
    private var isMustSetTime = false
    /**
     * Simple class name of the previous screen, captured in initData; every exit path compares it
     * with SettingAdvancedSettingUI to choose its destination.
     */
    private var lastUI: String? = null
    /**
     * When true the manual flow includes STEP_SECOND between STEP_MINUTE and STEP_SYNC.
     */
    private var isShowSecond = false
    private var isTwoLine = 0
    private var mHolder: SurfaceHolder? = null
    /**
     * True for camera mode. init derives it from DeviceConfig.uiAutomaticTime == 2, and the two
     * mode buttons overwrite it; almost every branch below reads it.
     */
    private var isAutoCalibration = true
    /**
     * True from surfaceCreated until surfaceDestroyed or onPause; grantedCameraDetail opens the
     * camera only while it is true, and onActivityResume rebuilds the surface view only while it
     * is false.
     */
    private var mIsStartCamera = false
    /**
     * Set by grantedCameraDetail so one surface opens the camera once; surfaceDestroyed, onPause
     * and initData clear it.
     */
    private var mHasSurface = false
    private var mSurfaceView: CameraSurfaceView? = null
    private var mCamera: Camera? = null
    private var mImgScanBox: ImageView? = null
    /**
     * Frames are not processed until a WATCH_MOVE_UNLOCK reply arrives in automatic mode;
     * initButtonView clears it just before sending the command that produces that reply.
     */
    private var mCanProcessImage = false
    /**
     * The crop rectangle and its side length are computed from the first processed frame and then
     * reused for every later frame.
     */
    private var mImageRect: Rect? = null
    private var mRectImageWidth = 0
    private var mIsWaitAnges = false
    /**
     * Once set, it stays set in this class, so only the first Bluetooth-off or disconnect event
     * shows the dialog.
     */
    private var mIsAlreadyPopup: Boolean = false
    /**
     * True while a frame is being encoded and handed to the SDK, so preview frames arriving
     * meanwhile are dropped rather than queued.
     */
    private var mIsProcessImage: Boolean = false
    /**
     * 0 when idle, 1 while a clockwise continuous move is running, 2 while a counterclockwise one
     * is running; this keeps a repeated gesture in the same direction from resending the command.
     */
    private var curRotate = 0
    /**
     * True once setTimeAndFinish has sent its commands and until the MACHINE_TIME reply arrives;
     * while it is set, the mode buttons refuse to switch.
     */
    private var calibrationResult = false
    private var passTimeStamp: Long = 0L
    /**
     * Handler() with no looper argument binds to the thread that constructs this screen; it only
     * schedules the low-light tip reset.
     */
    private var mHandler: Handler? = Handler()
    private var dialog: CustomNewDialog? = null
    /**
     * Gates the frame counter in previewCallback. setTimeAndFinish clears it, and only the
     * automatic branch of initButtonView sets it again.
     */
    private var flag: Boolean = true
    /**
     * A frame is processed only once count exceeds 10. Starting at -5, the 16th frame is the first
     * one processed; after a result of 1 resets it to 0, the 11th following frame is the next one.
     */
    private var count = -5
    private var RESULT_OK = 0
    /**
     * This is a lock flag, separate from curStep: STEP_LOCK means locked and STEP_UNLOCK means
     * unlocked. Nudges, rotation and stop are refused while locked.
     */
    private var lock: Int = STEP_LOCK//是否解锁


    /**
     * The layout must contain every id bound here: the non-null casts on the title views and the
     * !! on the tip, Next and arrow views throw otherwise.
     */
    override fun init() {
        LogUtil.e(TAG, ">>>>>>>>>>>>>>>>init")
        val context = getContext()
        val view = View.inflate(context, R.layout.ui_setting_advanced_setting_automatic_time, null)
        setMiddle(view as ViewGroup)

        mSurfaceView = getMiddle()?.findViewById(R.id.capture_surfaceview) as CameraSurfaceView?
        mImgScanBox = getMiddle()?.findViewById(R.id.iv_scan_box) as ImageView?
        tv_error_tip = getMiddle()?.findViewById(R.id.tv_tip) as TextView?
        btn_setting_system =
            getMiddle()?.findViewById(R.id.btn_setting_system) as Button?
        btn_system_device = getMiddle()?.findViewById(R.id.btn_system_device) as Button?
        rl_show_calibration = getMiddle()?.findViewById(R.id.rl_show_calibration) as RelativeLayout?
        rl_automatic_show = getMiddle()?.findViewById(R.id.rl_automatic_show) as LinearLayout?
        ll_setting_advanced_settings_automatic_reduce_increase =
            getMiddle()?.findViewById(R.id.ll_setting_advanced_settings_automatic_reduce_increase) as LinearLayout?
        atv_setting_advanced_settings_automatic_rotate =
            getMiddle()?.findViewById(R.id.atv_setting_advanced_settings_automatic_rotate) as AutomaticTimeView?
        btn_next = getMiddle()?.findViewById(R.id.btn_next) as Button?
        tv_setting_advanced_settings_automatic_tip =
            getMiddle()?.findViewById(R.id.tv_setting_advanced_settings_automatic_tip) as TextView?
        iv_increase = getMiddle()?.findViewById(R.id.iv_increase) as ImageView?
        iv_reduce = getMiddle()?.findViewById(R.id.iv_reduce) as ImageView?
        DiffUIFromCustomTypeUtil.updateTitleTextColor(
            getContext(),
            getMiddle()?.findViewById(R.id.tv_show_text) as TextView
        )
        DiffUIFromCustomTypeUtil.updateAutomaticTimeTitleBG(
            getMiddle()?.findViewById(
                R.id.rl_calibration_title
            ) as RelativeLayout
        )
        val iv_back = getMiddle()?.findViewById<ImageView>(R.id.iv_back)
        DiffUIFromCustomTypeUtil.updateImageView(getContext(), iv_back)
        DiffUIFromCustomTypeUtil.updateTitleTextColor(
            getContext(),
            tv_setting_advanced_settings_automatic_tip!!
        )
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next!!)
        DiffUIFromCustomTypeUtil.updateAutomaticIncreaseAndReduce(
            getContext(),
            iv_increase!!,
            iv_reduce!!
        )

        // All six views share onClick below, which branches on the view id.
        setOnClickListener(
            btn_setting_system,
            btn_system_device,
            iv_back,
            iv_reduce,
            iv_increase,
            btn_next
        )

        // Mode is fixed here from device config before initData builds the matching views.
        isAutoCalibration = DeviceConfig.uiAutomaticTime == 2

        // Removes a frame JPEG left by an earlier session before the SDK is initialized.
        deleteCacheFile()
        DynamicTimeSDK.initDynamicTime(context)
    }

    /**
     * Rebuilds the same path as inputPath; the boolean result of delete is ignored.
     */
    private fun deleteCacheFile() {
        val inputPath = Environment.getExternalStorageDirectory().absolutePath + "/src.jpg"
        val file = File(inputPath)
        if (file.exists()) {
            file.delete()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_setting_system, R.id.btn_system_device -> {
                // && binds tighter than ||, so the switch is refused in manual mode while a sync
                // is required, or in either mode while a camera result is awaiting its reply.
                if (!isAutoCalibration && isMustSetTime || calibrationResult) {
                    ViewUtil.showToast(context, R.string.s_must_finish_sync_time)
                    return
                }
                // The current mode is torn down with the old isAutoCalibration before the flag
                // flips; onActivityResume then re-adds the surface view if needed and calls
                // onResume for the new mode.
                stopTimer()
                onPause(isAutoCalibration)
                isAutoCalibration = v.id == R.id.btn_setting_system
                onActivityResume()
            }
            R.id.iv_back -> {
                goBack()
            }
            R.id.iv_increase -> {
                LogUtil.i(TAG, "微调 增加")
                // When the watch link check fails, the tap does nothing further here.
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {

                } else {
                    if (lock == STEP_LOCK) {
                        DialogUtil.showTipDialog(
                            context as Activity,
                            R.string.s_please_unlock_first
                        )
                        return
                    }
                    // Sends one step for the hand in curStep with direction true; the reduce
                    // branch sends the same call with false. While checkContainPageCommand returns
                    // true, the tap is dropped.
                    if (!getPvBluetoothCall().checkContainPageCommand()) {

                        getPvBluetoothCall().watchMoveOne(
                            getPvBluetoothCallback(),
                            curStep,
                            true,
                            2
                        )
                    }
                }
            }
            R.id.iv_reduce -> {
                LogUtil.i(TAG, "微调 减少")
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {

                } else {
                    if (lock == STEP_LOCK) {
                        DialogUtil.showTipDialog(
                            context as Activity,
                            R.string.s_please_unlock_first
                        )
                        return
                    }
                    if (!getPvBluetoothCall().checkContainPageCommand()) {
                        getPvBluetoothCall().watchMoveOne(
                            getPvBluetoothCallback(),
                            curStep,
                            false,
                            2
                        )
                    }
                }
            }
            // When locked, this is the Start button: it sets isMustSetTime, shows a loading dialog
            // and sends watchMoveKeep. The WATCH_MOVE_UNLOCK reply closes the dialog, unlocks the
            // screen and advances from STEP_START to STEP_HOUR. When unlocked, it advances the
            // step, or at STEP_SYNC sends the phone's date and time.
            R.id.btn_next -> {
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {
                    return
                }
                if (lock == STEP_LOCK) {
                    LogUtil.i(TAG, "解锁")
                    isMustSetTime = true
                    DialogUtil.showLoadingDialog(context, true)
                    pvBluetoothCall.watchMoveKeep(
                        pvBluetoothCallback,
                        STEP_MINUTE,
                        true,
                        2
                    )
                    LogUtil.i(TAG, "R.id.btn_next---pvBluetoothCall.watchMoveKeep 221")
                } else {
                    LogUtil.i(TAG, "下一步")
                    if (curStep == STEP_SYNC) {
                        LogUtil.i(TAG, "时间同步")
                        DialogUtil.showLoadingDialog(context, true)
                        // Indexes 0 to 2 of this array are read below, so it must hold at least
                        // three entries.
                        val pvTimeZoneArray = TimeUtil.getTimeZone4City()
                        val now = Calendar.getInstance()
                        // Calendar.MONTH is zero-based, hence the +1; the reply arrives as
                        // SET_DATE_TIME, and on success onBluetoothResult closes the screen.
                        pvBluetoothCall.setDateTime(
                            pvBluetoothCallback,
                            now.get(Calendar.YEAR),   //年
                            now.get(Calendar.MONTH) + 1,   //月
                            now.get(Calendar.DAY_OF_MONTH),   //日
                            now.get(Calendar.HOUR_OF_DAY),   //时
                            now.get(Calendar.MINUTE),   //分
                            now.get(Calendar.SECOND),  //秒
                            0,
                            1,
                            pvTimeZoneArray[0],
                            pvTimeZoneArray[1],
                            pvTimeZoneArray[2],
                            arrayOf()

                        )
                    } else {
                        doBackNext(true)
                    }
                }
            }

        }
    }

    override fun initData() {
        LogUtil.e(TAG, "initData...")
        // Reset on every show, so the first no-red-dot result of a session shows the low-light
        // toast.
        isShowLowLightAreasTips = true
        // The 60 s timer runs only in automatic mode. It is stopped in onPause, on a mode switch
        // and on a successful MACHINE_TIME result.
        if (isAutoCalibration) startTimer(60)
        // The calibrator title row is shown only when CustomConfig.uiManualTime is true.
        getMiddle()?.let {
            it.findViewById<View>(
                R.id.ll_title_calibratior
            )?.visibility =
                when (CustomConfig.uiManualTime) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }
        }
        mHasSurface = false
        isShowSecond = DeviceConfig.uiSecondHand
        // Captured on every show; exitUI, commonNextOrBack and the disconnect dialog all route
        // from it.
        lastUI = UIManager.getLastUI()
        // The handler is created on the main looper if missing, since it later posts navigation
        // after a successful MACHINE_TIME reply.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        mIsWaitAnges = false
        mIsProcessImage = false

        initButtonView(isAutoCalibration)
        // Set before any frame can reach DynamicTimeSDK.startDynamicTime.
        DynamicTimeSDK.setParam(intArrayOf(7))
        // Remote end-of-rectify requests are accepted only in automatic mode; manual mode
        // unregisters so a stale registration is dropped.
        if (isAutoCalibration) {
            RemoteControlManager.registerRemoteAutomatic(remoteAutomaticControl)
        } else {
            RemoteControlManager.unregisterRemoteAutomatic()
        }
    }

    /**
     * Checks the mode again when called and ignores the request in manual mode; in automatic mode
     * goBack leads to goNext0rBack(true).
     */
    private val remoteAutomaticControl = object : IRemoteAutomaticControl {
        override fun endRectify() {
            if (!isAutoCalibration) {
                return
            }
            goBack()
        }
    }

    /**
     * Each rotate callback increments its own counter and zeroes the other. Ten consecutive
     * callbacks in one direction, while no command is pending and that direction is not already
     * running, start a continuous move of the hand in curStep. Example: ten clockwise callbacks
     * set curRotate to 1 and send true; further clockwise callbacks then send nothing until stop()
     * or ten counterclockwise callbacks.
     */
    private fun initAutomaticView() {
        atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
        atv_setting_advanced_settings_automatic_rotate?.setRotateCallBack(object :
            AutomaticTimeView.RotateCallBack {
            override fun clockwise() {
                // Clockwise
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {
                    return
                }
                if (lock == STEP_LOCK) {
                    return
                }
                // The counter grows even while a command is pending, so a move can start on the
                // first callback after the pending command clears.
                clockwiseCount++
                counterClockwiseCount = 0
                if (!getPvBluetoothCall().checkContainPageCommand()) {
                    if (curRotate != 1) {
                        if (clockwiseCount >= 10) {
                            curRotate = 1
                            clockwiseCount = 0
                            // At STEP_SYNC the direction is still recorded in curRotate, but no
                            // command is sent.
                            if (curStep == STEP_SYNC) {
                                return
                            }
                            stopDirection = !isClockwise
                            pvBluetoothCall.watchMoveKeep(
                                pvBluetoothCallback,
                                curStep,
                                stopDirection,
                                1
                            )
                            LogUtil.i(TAG, "clockwise isClockwise is $isClockwise")
                            LogUtil.i(TAG, "clockwise---pvBluetoothCall.watchMoveKeep 267")
                        }
                    }
                }
            }

            override fun counterClockwise() {
                // Counterclockwise
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {

                } else {
                    if (lock == STEP_LOCK) {
                        return
                    }
                    counterClockwiseCount++
                    clockwiseCount = 0
                    if (!getPvBluetoothCall().checkContainPageCommand()) {
                        if (curRotate != 2) {
                            if (counterClockwiseCount >= 10) {
                                curRotate = 2
                                counterClockwiseCount = 0
                                if (curStep == STEP_SYNC) {
                                    return
                                }
                                stopDirection = isClockwise
                                pvBluetoothCall.watchMoveKeep(
                                    pvBluetoothCallback,
                                    curStep,
                                    stopDirection,
                                    1
                                )
                                LogUtil.i(TAG, "counterClockwise isClockwise is $isClockwise")
                                LogUtil.i(TAG, "counterClockwise---pvBluetoothCall.watchMoveKeep 287")
                            }

                        }
                    }
                }
            }

            // Unlike the rotate callbacks, which return silently when locked, stop shows the
            // unlock tip. It always resets both counters and curRotate so the next gesture needs
            // ten fresh callbacks.
            override fun stop() {
                // Stop
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {

                } else {
                    if (lock == STEP_LOCK) {
                        DialogUtil.showTipDialog(
                            context as Activity,
                            R.string.s_please_unlock_first
                        )
                        return
                    }
                    curRotate = 0
                    clockwiseCount = 0
                    counterClockwiseCount = 0
                    // A final argument of 0 with the last stopDirection is what this screen sends
                    // to end the move.
                    pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, curStep, stopDirection, 0)
                    LogUtil.i(TAG, "stop isClockwise is $isClockwise")
                    LogUtil.i(TAG, "stop---pvBluetoothCall.watchMoveKeep 304")
                }
            }
        })
    }

    /**
     * isInitData is passed on to parseLast only. Manual mode locks the screen, returns to
     * STEP_START and attaches the dial callbacks. Automatic mode resets the result text, registers
     * for surface events and re-arms flag. It then sends the same watchMoveKeep as manual Start,
     * and its WATCH_MOVE_UNLOCK reply sets mCanProcessImage.
     */
    private fun initButtonView(isInitData: Boolean) {
        LogUtil.i(TAG, "initButtonView 执行了 isAutoCalibration is $isAutoCalibration")
        ViewUtil.setSwitchButtonToggleBackground(
            getContext(),
            btn_setting_system,
            btn_system_device,
            !isAutoCalibration
        )
        rl_automatic_show?.visibility = if (isAutoCalibration) View.GONE else View.VISIBLE
        rl_show_calibration?.visibility = if (isAutoCalibration) View.VISIBLE else View.GONE
        // parseLast takes true here for manual mode, the opposite sense of onPause's parameter.
        parseLast(!isAutoCalibration, isInitData)
        if (!isAutoCalibration) {
            setLocked(true)
            curStep = STEP_START
            updateView()
            // Cleared so a rebuilt manual view does not block leaving until Start is pressed
            // again.
            isMustSetTime = false
            initAutomaticView()
        } else {
            showFaceCalibrationResult(-1)
            mHolder = mSurfaceView?.holder
            // surfaceCreated, triggered through this callback, is what starts the permission
            // request and camera opening.
            mHolder?.addCallback(this)
            mHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
            flag = true
            calibrationResult = false
            // Only used to log how many seconds calibration took.
            passTimeStamp = System.currentTimeMillis()
            DynamicTimeSDK.initDynamicTime(getContext())
            // Without a link the camera path is still set up, but mCanProcessImage stays false, so
            // no frame is processed.
            if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {
                return
            }
            mCanProcessImage = false
            pvBluetoothCall.watchMoveKeep(
                pvBluetoothCallback,
                STEP_MINUTE,
                true,
                2
            )
            LogUtil.i(TAG, "initButtonView---pvBluetoothCall.watchMoveKeep 335")
        }
    }

    /**
     * The parameter is the mode being left, with true meaning automatic. Automatic mode removes
     * the surface callback, clears the preview callback before stopping and releasing the camera
     * so no frame arrives on a released camera, and then sends watchMoveKeep with final argument
     * 5. Manual mode sends final argument 3 instead. A failed link check returns before the
     * command and the log.
     */
    fun onPause(isCalibration: Boolean) {
        mIsStartCamera = false
        //移除消息机制
        handler?.removeCallbacksAndMessages(null)
        if (isCalibration) {
            mHasSurface = false
            if (null != mHolder && null != mSurfaceView) {
                mHolder?.removeCallback(this)
            }
            try {
                if (null != mCamera) {
                    mCamera?.setPreviewCallback(null)
                    mCamera?.stopPreview()
                    mCamera?.release()
                }
                mCamera = null
                if (!ToolUtil.checkWatchBluetoothConnType(
                        getContext(),
                        getPvBluetoothCall(),
                        true
                    )
                ) {
                    return
                }
                pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, STEP_MINUTE, true, 5)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            if (!ToolUtil.checkWatchBluetoothConnType(getContext(), getPvBluetoothCall(), true)) {
                return
            }
            pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, STEP_MINUTE, true, 3)
            LogUtil.i(TAG, "onPause---pvBluetoothCall.watchMoveKeep 362")
        }
        LogUtil.e(
            TAG,
            "onPause--执行了 isAutoCalibration is $isCalibration" + ", (null == mHolder) is ${null == mHolder}" + ",(null == mCamera) is ${null == mCamera}"
        )
    }

    /**
     * Called with !isAutoCalibration, so the first branch runs in manual mode: it sends
     * watchMoveKeep with final argument 5 and stops any preview, but returns first if the link
     * check fails. The second branch, for automatic mode, stops and releases mCamera when
     * isInitData is true and then calls startPreview on it. Any exception is swallowed.
     */
    private fun parseLast(isCalibration: Boolean, isInitData: Boolean) {
        LogUtil.i(TAG, "parseLast---执行")
        try {
            if (isCalibration) {
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {
                    return
                }
                pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, STEP_MINUTE, true, 5)
                mCamera?.stopPreview()
                LogUtil.i(TAG, "parseLast---pvBluetoothCall.watchMoveKeep 376")
            } else {
                if (isInitData) {
                    mCamera?.stopPreview()
                    mCamera?.release()
                }
                mCamera?.startPreview()
            }
        } catch (e: Exception) {
        }
    }

    override fun onActivityPause() {
        super.onActivityPause()
        onPause()
    }

    /**
     * Removing the SurfaceView and adding it back at index 0, beneath the other children, lets
     * Android create a new surface, so surfaceCreated runs again and reopens the camera.
     */
    override fun onActivityResume() {
        if (!mIsStartCamera && isAutoCalibration) {
            rl_show_calibration!!.removeView(mSurfaceView)
            rl_show_calibration!!.addView(mSurfaceView, 0)
        }
        onResume()
    }

    /**
     * Stops the timer and cancels the tip reset before tearing down the current mode.
     */
    override fun onPause() {
        LogUtil.e(TAG, ">>>>>>>>>>>>>>>>onPause")
        stopTimer()
        mHandler?.removeCallbacks(showLowLightAreasTipsRunnable)
        onPause(isAutoCalibration)
    }

    /**
     * Unregisters the remote handler so it cannot call goBack on a destroyed screen.
     */
    override fun onDestroy() {
        LogUtil.e(TAG, ">>>>>>>>>>>>>>>>onDestroy")
        RemoteControlManager.unregisterRemoteAutomatic()
        mSurfaceView = null
        super.onDestroy()
    }

    /**
     * In manual mode, Back at STEP_HOUR or STEP_START first tries exitUI, which refuses while
     * isMustSetTime is set, and then steps back anyway; from STEP_MINUTE it simply returns to
     * STEP_HOUR. In automatic mode it navigates through goNext0rBack(true).
     */
    override fun goBack() {
        if (!isAutoCalibration) {
            if (curStep == STEP_HOUR || curStep == STEP_START) {
                exitUI()
            }
            doBackNext(false)
        } else {
            goNext0rBack(true)
        }

    }

    override fun getID(): String {
        return ID.Companion.SETTING_ADVANCED_SETTING_AUTOMATIC_TIME
    }

    override fun grantedCameraDetail() {
        // Opens the camera only while a surface exists, and only once per surface.
        if (mHasSurface || !mIsStartCamera) return
        mHasSurface = true
        initCamera()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        goBack()
    }

    /**
     * Camera.open() without an index opens the first back-facing camera. The display is rotated 90
     * degrees, which is why processImage pairs preview height with surface width. An IOException
     * from setPreviewDisplay is caught by the inner block; anything else, such as a null camera
     * reaching !!, is caught by the outer one.
     */
    private fun initCamera() {
        try {
            LogUtil.i(TAG, "grantedCameraDetail 执行了")
            if (null == mCamera) {
                mCamera = Camera.open()
            }
            mCamera?.setDisplayOrientation(90)
            AppUtil.setCameraPreviewParams(getContext(), mCamera!!, mSurfaceView!!)
            try {
                mCamera?.setPreviewDisplay(mHolder)
                mCamera?.startPreview()
                mCamera?.setPreviewCallback(previewCallback)
            } catch (ioe: IOException) {
                LogUtil.i(TAG, "设置相机预览失败")
                ioe.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //----------------------------蓝牙回调-------------------------------//
    override fun onBluetoothResult(
        bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType,
        isSuccess: Boolean
    ) {
        LogUtil.i(
            TAG,
            "goResult--bluetoothComman dType: " + bluetoothCommandType.name + ",isSuccess: " + isSuccess
        )
        // MACHINE_TIME answers setTimeAndFinish. WATCH_MOVE_UNLOCK answers the watchMoveKeep sent
        // by Start or by automatic initButtonView. SET_DATE_TIME answers either date-time command.
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.MACHINE_TIME -> {
                // flag is not restored here, so after a failed result no more frames are processed
                // until initButtonView runs again.
                calibrationResult = false
                showFaceCalibrationResult(if (isSuccess) 0 else 1)
                if (isSuccess) {
                    stopTimer()
                    mHandler?.removeCallbacks(showLowLightAreasTipsRunnable)
                    ViewUtil.showToast(getContext(), R.string.s_calibrated_successful_tip)
                    if (handler == null) {
                        handler = Handler(Looper.getMainLooper())
                    }
                    // Navigation is delayed by 300 ms on handler, so onPause's
                    // removeCallbacksAndMessages cancels it if the screen pauses first.
                    handler?.postDelayed(object : Runnable {
                        override fun run() {
                            goNext0rBack(true)
                        }
                    }, 300)

                }

            }
            PVBluetoothCallback.BluetoothCommandType.WATCH_MOVE_UNLOCK -> {
                DialogUtil.closeDialog()
                if (!isAutoCalibration && isMustSetTime) {
                    // A failed unlock keeps the dial locked. This path only runs after Start set isMustSetTime.
                    setLocked(!isSuccess)
                    if (isSuccess) {
                        doBackNext(true)
                    } else {
                        isMustSetTime = false
                    }
                }
                // In automatic mode the reply opens the frame gate whatever isSuccess is.
                if (isAutoCalibration) {
                    mCanProcessImage = true
                }
            }
            PVBluetoothCallback.BluetoothCommandType.SET_DATE_TIME -> {
                // Cleared first so exitUI does not refuse. In automatic mode this reply comes from
                // setTimeAndFinish, and exitUI only dismisses the app settings dialog, leaving
                // navigation to the MACHINE_TIME reply.
                isMustSetTime = false
                if (isSuccess) {
                    DialogUtil.closeDialog()
                    exitUI()
                } else {
                    ViewUtil.showToast(getContext(), R.string.s_calibrated_failed_tip)
                }
            }
            else -> {}
        }
    }

    /**
     * Reached on a timeout; it reports failure and leaves through the same path as the back
     * button.
     */
    override fun onOverTime() {
        LogUtil.e(TAG, ">>>>>>>>>>>>>>onOverTime")
        ViewUtil.showToast(getContext(), R.string.s_calibrated_failed_tip)
        goBack()
    }

    /**
     * A manual exit to any screen other than SettingAdvancedSettingUI records the sync time and
     * opens SettingAllSetUI. Example: a null lastUI differs from the name, so it goes to
     * SettingAllSetUI. This screen is deleted only after the next one is opened.
     */
    private fun exitUI() {
        if (isAutoCalibration) {
            if (null != getMAppSettingsDialog()) {
                getMAppSettingsDialog()?.dismiss()
            }
            return
        }
        if (isMustSetTime) {
            ViewUtil.showToast(context, R.string.s_must_finish_sync_time)
            return
        }
        if (lastUI != SettingAdvancedSettingUI::class.java.simpleName) {
            pvSpCall.setLastSyncTime(System.currentTimeMillis())
            UIManager.changeUI(SettingAllSetUI::class.java, false)
        } else {
            UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)
        }
        UIManager.deleteUI(SettingAdvancedAutomaticTimeUI::class.java)
    }

    /**
     * A negative value shows the scan-box prompt, 0 shows success and any other value shows
     * failure; the colour helper receives the same code.
     */
    private fun showFaceCalibrationResult(isSuccess: Int) {
        tv_error_tip?.setText(
            if (isSuccess < 0) R.string.s_put_device_into_the_scan_box else if (isSuccess ==
                0
            )
                R.string.s_calibrated_successful_tip else R.string.s_calibrated_failed_tip
        )
        DiffUIFromCustomTypeUtil.updateCalibrationResultTextColor(
            getContext(),
            tv_error_tip,
            isSuccess
        )
    }

    /**
     * Sends watchMoveKeep with final argument 5 only when connected, but navigates and deletes
     * this screen either way.
     */
    private fun goNext0rBack(isNext: Boolean) {
        if (ToolUtil.checkWatchBluetoothConnType(
                getContext(),
                getPvBluetoothCall(),
                true
            )
        ) {
            pvBluetoothCall.watchMoveKeep(
                pvBluetoothCallback,
                STEP_MINUTE,
                true,
                5
            )
        }
        commonNextOrBack(isNext)
        LogUtil.i(TAG, "goNext0rBack---pvBluetoothCall.watchMoveKeep 560")
        UIManager.deleteUI(SettingAdvancedAutomaticTimeUI::class.java)
    }

    /**
     * Returning to SettingAdvancedSettingUI ignores isNext; otherwise true opens SettingAllSetUI
     * and false opens SettingConnectPairResultUI.
     */
    private fun commonNextOrBack(isNext: Boolean) {
        UIManager.changeUI(
            when (lastUI == SettingAdvancedSettingUI::class.java.simpleName) {
                true -> SettingAdvancedSettingUI::class.java
                false -> {
                    if (isNext)
                        SettingAllSetUI::class.java
                    else
                        SettingConnectPairResultUI::class.java
                }
            }
        )
    }
    //----------------------------相机回调----------------------------//


    public override fun surfaceCreated(holder: SurfaceHolder) {
        // mIsStartCamera must be true before grantedCameraDetail runs, or it returns without
        // opening the camera.
        LogUtil.e(TAG, "surfaceCreated---执行")
        mHolder = holder
        mIsStartCamera = true
        setGrantedPermissionType(1)
        openPermissionCamera()
    }

    public override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
        LogUtil.e(TAG, "surfaceChanged---执行")
    }

    public override fun surfaceDestroyed(holder: SurfaceHolder) {
        LogUtil.e(TAG, "surfaceDestroyed---执行")
        // Both flags are cleared so the next surfaceCreated can open the camera again; the camera
        // itself is released only in onPause.
        mIsStartCamera = false
        mHasSurface = false
    }

    /**
     * Returns the element farthest from the mean, not the largest one. Example: for [1, 2, 9] the
     * mean is 4 and the distances are 3, 2 and 5, so 9 is returned. An empty list throws at
     * list[0].
     */
    private fun findMaxDiffValue(list: ArrayList<Double>): Double {
        var average = calcAvgValue(list)
        var max = list[0]
        var result = 0.0
        for (d in list) {
            val r = Math.abs(average - d)
            if (r > result) {
                result = r
                max = d
            }
        }
        return max
    }

    private fun calcAvgValue(list: ArrayList<Double>): Double {
        var sum = 0.0
        for (d in list) {
            sum += d
        }
        // An empty list gives 0.0 / 0, which is NaN.
        return sum / list.size
    }

    /**
     * 旋转角度
     * @param hourAngles
     * @param minuteAngles
     */
    private fun setTimeAndFinish(hourAngles: Double, minuteAngles: Double) {
        // Cleared before the link check, so frame processing stops even when no command can be
        // sent.
        flag = false
        // Set device time
        val pvTimeZoneArray = TimeUtil.getTimeZone4City()
        if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {
            return
        }
        pvBluetoothCall.setDateTime(
            pvBluetoothCallback,
            Calendar.getInstance().get(Calendar.YEAR),   //年
            Calendar.getInstance().get(Calendar.MONTH) + 1,   //月
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH),   //日
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY),   //时
            Calendar.getInstance().get(Calendar.MINUTE),   //分
            Calendar.getInstance().get(Calendar.SECOND),  //秒 
            0,
            0,
            pvTimeZoneArray[0],
            pvTimeZoneArray[1],
            pvTimeZoneArray[2],
            arrayOf()

        )
        // Send the correct command to calibrate, one rotation consists of 360 degrees
        val hourPoint = Math.round(hourAngles).toInt()
        val minutePoint = Math.round(minuteAngles).toInt()
        LogUtil.i(TAG, "setTimeAndFinish->原始时钟转: $hourAngles")
        LogUtil.i(TAG, "setTimeAndFinish->原始分钟转: $minuteAngles")
        // Bring angles of a full turn or more back below 360
        val hourCurPos = if (hourPoint >= 360) hourPoint - 360 else hourPoint // 该算法逆时针转
        val minuteCurPos = if (minutePoint >= 360) minutePoint - 360 else minutePoint // 该算法逆时针转
        LogUtil.i(
            TAG,
            "--------发送校时命令------时针逆时针转:" + hourCurPos + "度,分钟逆时针转:" + minuteCurPos + "度, 用时: " + (System.currentTimeMillis() - passTimeStamp) / 1000 + " 秒"
        )

        // h and m feed only the log line. Example: hourCurPos 6 gives 6 / 30 = 0 by integer
        // division, and minuteCurPos 90 gives 15.0, logged as 0:15.
        val h: Int = hourCurPos / 30
        val m: Double = minuteCurPos.toDouble() * 1.0 / 6
        LogUtil.i(TAG, "当前识别时间:" + h + ":" + m.toInt())
        // The hand positions go with the phone's current hour, minute and second; the reply
        // arrives in onBluetoothResult as MACHINE_TIME.
        pvBluetoothCall.machineTiming(
            pvBluetoothCallback,
            hourCurPos,
            minuteCurPos,
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY),   //时
            Calendar.getInstance().get(Calendar.MINUTE),   //分
            Calendar.getInstance().get(Calendar.SECOND),  //秒
            2
        )

        calibrationResult = true
    }

    //保存分钟没有识别出进行分钟调整
    var canMove = true
    /**
     * Throttles the low-light toast: the runnable sets it back to true 10000 ms after a toast, and
     * onPause cancels that reset.
     */
    private var isShowLowLightAreasTips: Boolean = true
    private val showLowLightAreasTipsRunnable = Runnable {
        isShowLowLightAreasTips = true
    }

    /**
     * The SDK result codes handled here are -2, 1 and 2; any other code is ignored. For 2, arr[0]
     * and arr[1] are parsed from their string forms as hour and minute angles, so an array with
     * one element throws. For 1, count is reset so the next 11 frames are skipped, and the minute
     * hand is nudged unless a nudge is still in flight.
     */
    private val mCalibrationResult = object : ResultCallBack {
        override fun onResult(result: Int, arr: Array<Any?>?) {
            when (result) {

                -2 -> {
                    LogUtil.e(TAG, "--test---ERROR_NO_FOUND_RED_DOT")

                    if (isShowLowLightAreasTips) {
                        isShowLowLightAreasTips = false
                        mHandler?.postDelayed(showLowLightAreasTipsRunnable, 10000)
                        ViewUtil.showToast(context, R.string.s_low_light_areas_tips)
                    }
                }
                1 -> {
                    LogUtil.e(TAG, "--test---RESULT_HOUR_OR_MINUTE_MOVE_ONE")
                    count = 0
                    if (canMove)
                        setMinuteMoveALittle()
                }


                2 -> {
                    LogUtil.e(TAG, "--test---RESULT_SUCCESS")
                    canMove = true
                    isTwoLine = 0
                    if (arr != null && arr.isNotEmpty()) {
                        val hourAngles = arr[0].toString().toDouble()
                        val minuteAngles = arr[1].toString().toDouble()
                        setTimeAndFinish(hourAngles, minuteAngles)
                    }
                }
                else -> {
                }
            }
        }

    }

    /**
     * Passes its own callback, whose onSuccess and onFail both set canMove back, so only one nudge
     * is in flight. If the link check fails it returns before clearing canMove.
     */
    private fun setMinuteMoveALittle() {
        if (!ToolUtil.checkWatchBluetoothConn(getContext(), getPvBluetoothCall())) {
            return
        }
        canMove = false
        pvBluetoothCall.watchMoveOne(object : PVBluetoothCallback {
            override fun onSuccess(
                o: Array<out Any>?,
                len: Int,
                dataType: Int,
                mac: String?,
                bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType?
            ) {
                canMove = true
            }

            override fun onFail(
                mac: String?,
                bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType?
            ) {
                canMove = true
            }
        }, STEP_MINUTE, true, 10)
    }

    private val previewCallback = object : Camera.PreviewCallback {

        // Frames are counted only while flag is set, and processed only after the warm-up count,
        // when no frame is in progress and after the unlock reply has opened the gate.
        override fun onPreviewFrame(bytes: ByteArray, camera: Camera) {
            if (flag) {
                count++
                if (count > 10)
                    if (!mIsProcessImage && mCanProcessImage) {
                        processImage(bytes, camera)
                    }
            }
        }
    }

    private val RESULT__FAIL_OVERLAP = -1
    /**
     * Encoding runs on the IO scheduler and the SDK is started on the main thread; mIsProcessImage
     * is cleared on both the success and error paths.
     */
    private fun processImage(bytes: ByteArray, camera: Camera) {
        if (null == camera.parameters) {
            return
        }
        val pvCameraParams = camera.parameters
        val previewSize = pvCameraParams.previewSize ?: return
        // Returns when the scan box has zero width, or when the surface has both zero width and
        // zero height.
        if (mImgScanBox!!.width == 0 || mSurfaceView!!.width == 0 && mSurfaceView!!.height == 0) {
            return
        }
        mIsProcessImage = true

        Observable.just(bytes)
            .map {
                val image = YuvImage(bytes, ImageFormat.NV21, previewSize.width, previewSize.height, null)
                val stream = BufferedOutputStream(FileOutputStream(inputPath))
                if (mRectImageWidth == 0) {
                    // The crop side scales the scan box from view pixels to preview pixels, with
                    // the smaller axis winning. Example: a 1920x1080 preview, a 600-pixel box and
                    // a 1080x1920 surface give min(1080*600/1080, 1920*600/1920) = 600.
                    mRectImageWidth = Math.min(
                        image.height * mImgScanBox!!.width / mSurfaceView!!.width,
                        image.width * mImgScanBox!!.width / mSurfaceView!!.height
                    )
                }
                if (null == mImageRect) {
                    mImageRect = Rect()
                    // Centres a square of that side in the frame; with the numbers above it spans
                    // 660,240 to 1260,840.
                    mImageRect!!.set(
                        (image.width - mRectImageWidth) / 2,
                        (image.height - mRectImageWidth) / 2,
                        (image.width + mRectImageWidth) / 2,
                        (image.height + mRectImageWidth) / 2
                    )
                }
                image.compressToJpeg(mImageRect!!, 100, stream)
                stream.flush()
                stream.close()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Unit> {
                override fun accept(t: Unit?) {
                    // Case-sensitive match on the two device types, which select pointer type 1;
                    // every other type uses 0.
                    val pointerType = if (DeviceConfig.deviceType.equals("P02A", false)
                        || DeviceConfig.deviceType.equals("P02AGZ", false)
                    ) 1 else 0
                    Log.e("processImageNew", "pointerType:" + pointerType)
                    DynamicTimeSDK.startDynamicTime(pointerType, mCalibrationResult)
                    mIsProcessImage = false
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    mIsProcessImage = false
                    t?.printStackTrace()
                }
            })
    }

    //----------------------------End----------------------------//
    fun setLocked(isLocked: Boolean) {
        LogUtil.i(TAG, "isLocked is $isLocked")
        // The parameter is true for locked: lock becomes STEP_LOCK and the button reads Start.
        // Otherwise lock is STEP_UNLOCK and the button reads Next.
        lock = if (isLocked) STEP_LOCK else STEP_UNLOCK
        btn_next?.setText(if (isLocked) R.string.s_start else R.string.s_next)
    }

    /**
     * Next at STEP_SYNC and Back at STEP_START leave the step unchanged. STEP_SECOND is skipped in
     * both directions when isShowSecond is false. Example: Next from STEP_MINUTE without a second
     * hand goes to STEP_SYNC, and Back from there returns to STEP_MINUTE. The lock state is not
     * touched.
     */
    private fun doBackNext(isNext: Boolean) {
        LogUtil.i(TAG, "before: curStep is $curStep,isNext is $isNext")
        when (curStep) {
            STEP_START -> curStep = if (isNext) STEP_HOUR else STEP_START
            STEP_HOUR -> curStep = if (isNext) STEP_MINUTE else STEP_HOUR
            STEP_MINUTE ->
                curStep = if (isNext) if (isShowSecond) STEP_SECOND else STEP_SYNC else
                    STEP_HOUR
            STEP_SECOND -> curStep = if (isNext) STEP_SYNC else STEP_MINUTE
            STEP_SYNC -> curStep =
                if (isNext) STEP_SYNC else if (isShowSecond) STEP_SECOND else STEP_MINUTE
        }
        updateView()
        LogUtil.i(TAG, "after: curStep is $curStep,isNext is $isNext")
    }

    /**
     * STEP_SECOND reuses the minute background and tip. STEP_SYNC stops dial drawing and makes the
     * arrows INVISIBLE, keeping their space; its button reads home or down depending on
     * ViewUIConfig.isAllview.
     */
    private fun updateView() {
        when (curStep) {
            STEP_START -> {
                atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
                ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.VISIBLE
                atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(
                    ViewUIConfigUtil.returnSettingAutomaticMinuteBG()
                )
                tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_start_calibrtae_watch)
                btn_next?.setText(R.string.s_start)
            }
            STEP_MINUTE -> {
                atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
                ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.VISIBLE
                atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(
                    ViewUIConfigUtil.returnSettingAutomaticMinuteBG()
                )
                tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_start_calibrtae1)
                btn_next?.setText(R.string.s_next)
            }
            STEP_SECOND -> {
                atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
                ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.VISIBLE
                atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(
                    ViewUIConfigUtil.returnSettingAutomaticMinuteBG()
                )
                tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_start_calibrtae1)
                btn_next?.setText(R.string.s_next)
            }
            STEP_HOUR -> {
                atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
                ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.VISIBLE
                atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(
                    ViewUIConfigUtil.returnSettingAutomaticHourBG()
                )
                tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_hands_12)
                btn_next?.setText(R.string.s_next)
            }
            STEP_SYNC -> {
                atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(false)
                ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.INVISIBLE
                atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(
                    ViewUIConfigUtil.returnSettingAutomaticCompleteBG()
                )
                tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_hands_right_time)
                btn_next?.setText(when {
                    ViewUIConfig.isAllview() -> R.string.s_home
                    else -> R.string.s_down
                })
            }
        }
    }

    /**
     * The OK action leaves with the same routing as exitUI, but skips the isMustSetTime check and
     * does not record the sync time; automatic mode uses goBack instead. The dialog cannot be
     * cancelled, so OK is the only way out.
     */
    override fun onBluetoothOff() {
        super.onBluetoothOff()
        DialogUtil.closeDialog()
        if (mIsAlreadyPopup) return
        mIsAlreadyPopup = true
        dialog = DialogUtil.showTipDialog(
            "",
            R.string.s_ble_disconnected,
            object : DialogUtil.DialogOkCallBack {
                override fun onClickOK() {
                    if (isAutoCalibration) {
                        goBack()
                    } else {
                        // 返回系统设置
                        if (lastUI != SettingAdvancedSettingUI::class.java.simpleName) {
                            UIManager.changeUI(SettingAllSetUI::class.java, false)
                        } else {
                            UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)
                        }
                        UIManager.deleteUI(SettingAdvancedAutomaticTimeUI::class.java)
                    }
                }
            },
        )
        dialog?.setCancelable(false)
        dialog?.show(context as Activity)
    }

    /**
     * Reuses the Bluetooth-off dialog; the mIsAlreadyPopup check here and in onBluetoothOff keeps
     * it to one dialog.
     */
    override fun onBluetoothDisconnected(isBluetoothOff: Boolean) {
        super.onBluetoothDisconnected(isBluetoothOff)
        if (mIsAlreadyPopup) return
        onBluetoothOff()
    }


}
