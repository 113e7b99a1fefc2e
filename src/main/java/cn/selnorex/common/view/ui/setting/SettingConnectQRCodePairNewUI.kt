/*
 * Runs a camera QR pairing screen. Once its surface exists it opens the camera, crops each preview
 * frame to a centred square and decodes it off the main thread. From the first non-empty result it
 * reads the device name, MAC, serial, version and an optional type. It then connects over
 * Bluetooth both to the scanned address and to any advertised device with the same name. A
 * connected event on the EventBus triggers a bind order one second later, and
 * ToolUtil.showPairResult receives the outcome on a bind result, Bluetooth off or timeout. Shared
 * flags keep at most one frame decoding and stop scanning after a hit; init must run before
 * initData, and showPairResult and goBack both end in onDestroy.
 */
package cn.selnorex.common.view.ui.setting

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.BitmapUtils
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.utils.WeatherLocation
import cn.selnorex.common.view.CustomQRCodeView
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.widget.CameraSurfaceView
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil
import cn.bingoogolapple.qrcode.core.QRCodeView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.Timer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own surface, QR delegate and autofocus callback; onScanQRCodeSuccess is called from
 * processImage's subscriber with the decoded text.
 */
class SettingConnectQRCodePairNewUI(context: Context) : BaseUI(context), QRCodeView.Delegate, SurfaceHolder.Callback, Camera.AutoFocusCallback {
    private var mHolder: SurfaceHolder? = null
    /**
     * Set true by connectToWatch and reset when scanning restarts; goBack clears the stored watch
     * ID only while this is false.
     */
    private var isConnect = false
    /**
     * Set true by showPairResult; once true, the progress dialog callback returns early so a
     * finished pairing is not rolled back into scanning.
     */
    private var isChangeUI = false
    private var mIvScanBox: CustomQRCodeView? = null
    /**
     * deviceName and mac start from the QR fields and are replaced by the advertised name and
     * address when a scan match is found; showPairResult passes both on.
     */
    var deviceName = ""
    var mac = ""
    private var deviceType = ""
    private var deviceVersion = ""
    private var watchID = ""
    private var mCsvScan: CameraSurfaceView? = null
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this UI; it carries the timeout and the autofocus loop, apart from the base-class
     * handler that sends the bind order.
     */
    private var mHandler: Handler? = Handler()
    private var mCamera: Camera? = null
    private var mByteArrayOutputStream: ByteArrayOutputStream? = null
    private var mDisposable: Disposable? = null
    /**
     * mIsScanFinish stops frames and the focus loop after the first decoded text; mIsProcessImage
     * admits at most one frame into the decoding stream, and both stream outcomes plus closeCamera
     * clear it.
     */
    private var mIsScanFinish: Boolean = false
    private var mIsProcessImage: Boolean = false
    /**
     * Side of the square crop and the crop itself, computed from the first decoded frame and
     * reused for every later frame.
     */
    private var mRectImageWidth: Int = 0
    private var mImageRect: Rect? = null

    /**
     * Posted by initData with a 60,000 ms delay; unless showPairResult or goBack removes it first,
     * it reports a failed pairing.
     */
    private val failedViewRunnable = Runnable {
        LogUtil.i(TAG, "绑定超时----------------------")
        ViewUtil.showToast(context, R.string.s_pairing_failed)
        showPairResult(false)
    }

    override fun init() {
        val view = View.inflate(context, R.layout.ui_setting_connect_qr_code_pair_new, null)
        middle = view as ViewGroup
        mCsvScan = middle?.findViewById<CameraSurfaceView>(R.id.csv_scan)!!
        mIvScanBox = middle?.findViewById<CustomQRCodeView>(R.id.iv_scan_box_new)!!

        autoFocusTimer = Timer()

        val iv_back = middle?.findViewById<ImageView>(R.id.iv_back)
        val tv_show_content = middle?.findViewById<TextView>(R.id.tv_show_content)

        // Custom types other than the four listed get the white text colour; the listed ones use
        // ViewUIConfig.topTextColor.
        DiffUIFromCustomTypeUtil.updateTextColor(context,
            if (DiffUIFromCustomTypeUtil.returnCustomType() != "selnorex" && DiffUIFromCustomTypeUtil.returnCustomType() != "TechFusion"
                && DiffUIFromCustomTypeUtil.returnCustomType() != "titan" && DiffUIFromCustomTypeUtil.returnCustomType() != "aigo"
            ) R.color.colorTextSelectWhite else ViewUIConfig.topTextColor,tv_show_content!! )

        DiffUIFromCustomTypeUtil.updateImageView(context, iv_back)

        setOnClickListener(iv_back)
        // The preview is clickable so a tap restarts the autofocus countdown, see onClick.
        setOnClickListener(mCsvScan)
        mHolder = mCsvScan?.holder
        mHolder?.setKeepScreenOn(true)
        mHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    /**
     * Frames arriving after a hit or while an earlier frame is still decoding are dropped, not
     * queued.
     */
    private var previewCallback = Camera.PreviewCallback({ data, camera ->
        if (mIsScanFinish || mIsProcessImage) return@PreviewCallback
        processImage(data!!, camera)
    })

    /**
     * The camera is opened only once the surface exists, because setPreviewDisplay needs a live
     * holder; initData registers this callback.
     */
    override fun surfaceCreated(surfaceHolder: SurfaceHolder?) {
        initCamera()
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder?, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder?) {
        closeCamera()
    }

    /**
     * Turns one NV21 preview frame into a cropped JPEG, decodes a QR code from it on the io
     * scheduler and reports the text on the main thread.
     */
    private fun processImage(data: ByteArray, camera: Camera?) {
        if (camera?.parameters == null) {
            return
        }
        val previewSize = camera.parameters.previewSize
        if (previewSize == null) {
            return
        }

        // The crop depends on on-screen sizes, so frames arriving before the views are measured
        // are skipped; && binds tighter than || here.
        if (mIvScanBox != null && mIvScanBox?.width == 0 || mCsvScan != null && mCsvScan?.width == 0) {
            return
        }
        if (mCsvScan != null && mCsvScan!!.height == 0) {
            return
        }

        // Set before subscribing so later frames are dropped until this one finishes or fails.
        mIsProcessImage = true
        mDisposable = Observable.just(data)
                .map({
                    val image = YuvImage(it, ImageFormat.NV21, previewSize.width, previewSize.height, null)
                    // The stream is shared by all frames; reset discards the previous JPEG so the
                    // decoded bytes belong to this frame.
                    if (mByteArrayOutputStream != null) {
                        mByteArrayOutputStream?.reset()
                    }


                    // Example: a 1280x720 preview with a 600x600 scan box gives min(720*600/600,
                    // 1280*600/600) = min(720, 1280) = 720.
                    if (mRectImageWidth == 0) {
                        mRectImageWidth = Math.min(image.height * mIvScanBox!!.width / mIvScanBox!!.width,
                                image.width * mIvScanBox!!.width / mIvScanBox!!.height)
                    }

                    // With the example above the crop is centred: left (1280-720)/2 = 280, top
                    // (720-720)/2 = 0, right 1000, bottom 720.
                    if (mImageRect == null) {
                        mImageRect = Rect()
                        mImageRect?.set((image.width - mRectImageWidth) / 2, (image.height - mRectImageWidth) / 2,
                                (image.width + mRectImageWidth) / 2, (image.height + mRectImageWidth) / 2)
                    }


                    image.compressToJpeg(mImageRect, 100, mByteArrayOutputStream)
                    // A null decode result becomes an empty string because RxJava's map cannot
                    // emit null; the subscriber treats empty as no code found.
                    BitmapUtils.decodeQRCode(BitmapFactory.decodeByteArray(mByteArrayOutputStream?.toByteArray(), 0, mByteArrayOutputStream?.toByteArray()!!.size)) ?: run {
                        LogUtil.i(TAG,"没有识别到二维码")
                        ""
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> {
                    // Clearing the flag reopens the preview gate for the next frame whether or not
                    // a code was found.
                    mIsProcessImage = false
                    val result = it.toString()
                    if (!TextUtils.isEmpty(result)) {
                        // The first non-empty text ends scanning and stops the focus loop before
                        // the result is handled.
                        mIsScanFinish = true
                        mHandler?.removeCallbacks(mAutoFocusRunnable)
                        onScanQRCodeSuccess(result)
                    }
                }, Consumer<Throwable> {
                    // A failure, such as a bitmap that cannot be decoded, only reopens the gate so
                    // the next frame is tried.
                    mIsProcessImage = false
                })
    }
    /**
     * Resets the pairing flags, arms the timeout and prepares the bind handler and frame buffer
     * before registering the surface callback that starts the camera.
     */
    override fun initData() {
        isChangeUI = false
        isConnect = false
        LogUtil.i(TAG, "initData: ")

        mHandler?.postDelayed(failedViewRunnable, TIME_THREE_MINUTES)
        // The handler is kept across calls; message HANDLER_DELAY_WHAT sends the bind protocol for
        // the current mac and deviceType.
        if (handler == null) {
            handler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    if (msg.what == HANDLER_DELAY_WHAT) {
                        DiffNotUIFromDeviceTypeUtil.sendBindDeviceProtocolOrder(mac, deviceType, false, getPvBluetoothCall(), pvBluetoothCallback!!)
                    }
                }
            }
        }

        // 2 shl 18 gives 524,288 bytes of initial capacity for each frame's JPEG.
        mByteArrayOutputStream = ByteArrayOutputStream(2 shl 18)
        mHolder?.addCallback(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                Log.d(TAG, "onClick: ")
                goBack()
            }
            R.id.csv_scan -> {
                autoCameraFocus()
            }
        }
    }

    /**
     * The frame callback is cleared before stopping and releasing so processImage never gets a
     * released camera; clearing the flag keeps a decode abandoned here from blocking the next
     * camera's frames.
     */
    private fun closeCamera() {
        if (mCamera != null) {
            mCamera?.setPreviewCallback(null)
            mCamera?.stopPreview()
            mCamera?.release()
        }
        mCamera = null
        mIsProcessImage = false
    }

    /**
     * Closes any existing camera first, so repeated surfaceCreated calls reopen it; any exception,
     * including a missing activity or a failed open, is only printed and leaves the screen without
     * preview.
     */
    private fun initCamera() {
        try {
            closeCamera()
            if (mCamera == null) {
                mCamera = Camera.open()
            }
            // Rotates only the on-screen preview for portrait; the frame bytes passed to
            // processImage keep the sensor orientation.
            mCamera?.setDisplayOrientation(90)

            if (activity != null) {
                AppUtil.setCameraPreviewParamsCopy(activity, mCamera!!, mCsvScan!!)
            } else {
                throw RuntimeException("Activity is null")
            }

            try {
                mCamera?.setPreviewDisplay(mHolder)
                mCamera?.startPreview()
                mCamera?.setPreviewCallback(previewCallback)
            } catch (e: IOException) {
                LogUtil.i(TAG,"设置相机预览失败")
                e.printStackTrace()
            }

            try {
                // Starts one focus pass now; autoCameraFocus then repeats it every 3 s.
                mCamera?.autoFocus(this)
            } catch (e: Exception) {
                LogUtil.i(TAG,"设置自动聚焦失败")
                e.printStackTrace()
            }
            autoCameraFocus()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var sss = Runnable { }
    private var mBindTimeRunnable: Runnable = Runnable {
        if (isChangeUI) {
            return@Runnable
        }

        isConnect = false
        getPvBluetoothScanCall().stopScan()
        getPvBluetoothCall().disConnect(mac)
        handler?.removeMessages(HANDLER_DELAY_WHAT)
        onResume()
        setGrantedPermissionType(1)
        openPermissionCamera()
    }

    /**
     * Only bind results end the screen, and isSuccess decides the outcome for both BIND_SUCCESS
     * and BIND_FAIL.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.BIND_SUCCESS, PVBluetoothCallback.BluetoothCommandType.BIND_FAIL -> {
                LogUtil.i(TAG,"绑定结果: $isSuccess")
                showPairResult(isSuccess)
            }
            else -> {
            }
        }
    }

    /**
     * Losing Bluetooth while pairing counts as a failed pairing.
     */
    override fun onBluetoothOff() {
        showPairResult(false)
    }

    private var autoFocusTimer: Timer? = null

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeSuccess(result: String?) {
        LogUtil.i(TAG, "onScanQRCodeSuccess 执行了,result:$result")
        handleResult(result!!)
    }
    /**
     * Expects Info= followed by name|mac|serial|version with an optional fifth type field, for
     * example Info=Watch|a1b2c3d4e5f6|SN1|1.0. Empty text or text without Info= rejects the
     * device; fewer than four fields returns silently with scanning still stopped.
     */
    private fun handleResult(resultString: String) {
        Log.d(TAG, "handleResult: ")

        if (!TextUtils.isEmpty(resultString)) {
            if (resultString.contains("Info=")) {
                val splitDeviceInfo = resultString.split("Info=".toRegex()).dropLastWhile { it.isEmpty() }
                // Only the text between the first Info= and any second Info= is used.
                val deviceInfoStr = splitDeviceInfo.toTypedArray()[1]
                val deviceInfo = deviceInfoStr.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (deviceInfo.size >= 4) {
                    deviceType = if (deviceInfo.size > 4) {
                                    deviceInfo[4]
                                }else{
                                    ""
                                }
                    LogUtil.i(TAG, "绑定 扫描成功设备名:${deviceInfo[0]} MAC地址:${deviceInfo[1]} SN:${deviceInfo[2]} 版本号:${deviceInfo[3]},deviceType: $deviceType,customType: ${CustomConfig.customType}" )

                    // A name with this prefix and no type field gets a default type.
                    if (deviceInfo[0].startsWith("ITING V+") && TextUtils.isEmpty(deviceType)){
                        deviceType = "WNB11-A"
                    }
                    // A true result from isSupportDevice for this type rejects the scan.
                    if (DiffUIFromCustomTypeUtil.isSupportDevice(deviceType)) {
                        showFailedDevice()
                        return
                    }
                    deviceVersion = deviceInfo[3]
                    watchID = deviceInfo[2]

                    isChangeUI = false
                    // Stops the focus timer; the preview keeps running, but its frames are ignored
                    // because mIsScanFinish is set.
                    onPause()
                    deviceName = deviceInfo[0]

                    if (!TextUtils.isEmpty(deviceName)) {
                        // When the app's package matches the constant in PublicConstant and
                        // DeviceConfig.deviceType is one of these two values, the scanned name
                        // must contain the matching model marker.
                        if (PublicConstant.aigoPackageName == GlobalApplication.context!!.packageName && "P02AGZ" == DeviceConfig.deviceType) {
                            if (!deviceName.contains("BW02")) {
                                showFailedDevice()
                                return
                            }
                        }else if (PublicConstant.aigoPackageName == GlobalApplication.context!!.packageName && "P01AGZ" == DeviceConfig.deviceType) {
                            if (!deviceName.contains("BW01")) {
                                showFailedDevice()
                                return
                            }
                        }
                    }

                    // The dialog callback undoes the attempt unless pairing already finished: it
                    // clears the scan flag, stops scanning and the connection, drops a pending
                    // bind message and calls openPermissionCamera to scan again.
                    DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false, false) {
                        if (isChangeUI) return@showProgressDialog
                        isConnect = false
                        mIsScanFinish = false

                        getPvBluetoothScanCall().stopScan()
                        getPvBluetoothCall().disConnect(mac)
                        handler?.removeMessages(HANDLER_DELAY_WHAT)
                        onResume()
                        setGrantedPermissionType(1)
                        openPermissionCamera()

                    }
                    // Inserts a colon after every two characters, so a1b2c3d4e5f6 becomes
                    // A1:B2:C3:D4:E5:F6. The field needs an even length of at least two, or
                    // substring or deleteCharAt throws.
                    val macAddress = deviceInfo[1].toUpperCase(Locale.US)
                    val sb = StringBuilder()
                    var i = 0
                    while (i < macAddress.length) {
                        sb.append(macAddress.substring(i, i + 2))
                        sb.append(":")
                        i += 2
                    }
                    sb.deleteCharAt(sb.length - 1)

                    mac = sb.toString()
                    // Registering before connecting lets the connected event reach
                    // handleEventBusMsg.
                    setEventBus(true)
                    // Connects to the QR address first; the scan below then looks for a device
                    // advertising the QR name and, on a match, reconnects with the advertised
                    // address.
                    connectToWatch()
                    getPvBluetoothScanCall().startScan(object : IBluetoothScanResultCallBack {
                        override fun onLeScan(device: BluetoothDevice, rssi: Int) {
                            activity.runOnUiThread {
                                if (TextUtils.isEmpty(device.name) || TextUtils.isEmpty(device.address)) return@runOnUiThread
                                LogUtil.e(TAG, "绑定: 扫描到的($deviceName) ,deviceNameStr: ${deviceInfo[0]}")
                                // Matching is by exact name; connectToWatch stops the scan, so the
                                // first match normally ends it.
                                if (device.name == deviceInfo[0].toString()) {
                                    deviceName = device.name
                                    mac = device.address
                                    LogUtil.w(TAG, "绑定: 找到目标设备:$deviceName")
                                    connectToWatch()
                                }
                            }
                        }

                        override fun onStopScan(isTimeoutStopScan: Boolean) {
                            LogUtil.i(TAG,"停止扫描")
                        }

                    })
                    return
                } else {
                    return
                }
            } else {
                showFailedDevice()
                return
            }
        } else {
            showFailedDevice()
        }
    }

    /**
     * Cancels the timeout and marks the UI as changed so dialog callbacks do nothing. It
     * unsubscribes from EventBus and, on failure, turns the Bluetooth adapter off, then passes the
     * collected device fields to ToolUtil.showPairResult and tears this UI down.
     */
    fun showPairResult(isPairSuccess: Boolean) {
        Log.d(TAG, "showPairResult: ")
        mHandler?.removeCallbacks(failedViewRunnable)
        isChangeUI = true

        setEventBus(false)
        if (!isPairSuccess) {
            BluetoothAdapter.getDefaultAdapter()?.disable()
        }
        ToolUtil.showPairResult(context, bundle, isPairSuccess, false, mac, deviceName, deviceType, deviceVersion, watchID, getPvSpCall(), getPvDbCall(), getPvBluetoothCall())

        WeatherLocation.instance.onStart()
        WeatherLocation.instance.onResume()

        UIManager.deleteUI(SettingConnectQRCodePairNewUI::class.java)
        onDestroy()
    }

    private fun showFailedDevice() {
        ViewUtil.showToast(context, R.string.s_can_not_support_device)
        goBack()
    }

    /**
     * Marks a connection as started, which later stops goBack from clearing the watch ID; the scan
     * is stopped before connecting.
     */
    fun connectToWatch() {
        isConnect = true

        getPvBluetoothScanCall().stopScan()
        getPvBluetoothCall().connect(mac)
    }

    override fun onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错")
    }

    /**
     * Cancels and restarts autofocus, then reschedules itself every 3000 ms. The loop ends once a
     * code is decoded, the camera is closed or the handler's callbacks are removed.
     */
    private var mAutoFocusRunnable = object : Runnable {
        override fun run() {
            if (mIsScanFinish || mCamera == null) {
                return
            }
            try {
                mCamera?.cancelAutoFocus()
            } catch (e: Exception) {
                LogUtil.i(TAG,"取消自动聚焦失败")
                e.printStackTrace()
            }
            try {
                mCamera?.autoFocus(this@SettingConnectQRCodePairNewUI)
            } catch (e: Exception) {
                LogUtil.i(TAG,"自动聚焦失败")
                e.printStackTrace()
            }
            mHandler?.postDelayed(this, 3000)
        }
    }

    override fun onAutoFocus(success: Boolean, camera: Camera?) {

    }

    override fun onResume() {
        super.onResume()
        LogUtil.i(TAG, "onResume 执行了")
    }


    /**
     * Only cancels the focus timer; surfaceDestroyed and onDestroy handle the camera.
     */
    override fun onPause() {
        LogUtil.i(TAG, "onPause 执行了")
        autoFocusTimer?.cancel()
        autoFocusTimer = null
    }

    /**
     * removeCallbacksAndMessages(null) also ends the autofocus loop; the pending decode is
     * disposed before the output stream is dropped.
     */
    override fun onDestroy() {
        LogUtil.i(TAG, "onDestroy 执行了")
        mHolder?.removeCallback(this)
        mHandler?.removeCallbacks(failedViewRunnable)
        mHandler?.removeCallbacksAndMessages(null)
        closeCamera()
        if(mDisposable !=null && !mDisposable!!.isDisposed){
            mDisposable!!.dispose()
        }
        autoFocusTimer?.cancel()
        autoFocusTimer = null
        mByteArrayOutputStream = null
    }
    override fun onActivityResume() {
        onResume()
    }

    override fun onActivityPause() {
        onPause()
    }

    override fun onActivityDestroy() {
        onDestroy()
    }

    override fun getID(): String {
        return ID.SETTING_CONNECT_OPEN_DEVICE_QR_CODE_SCAN
    }

    /**
     * Removing first means a repeated call postpones the next cycle to 3 s from now instead of
     * starting a second loop.
     */
    private fun autoCameraFocus() {
        mHandler?.removeCallbacks(mAutoFocusRunnable)
        mHandler?.postDelayed(mAutoFocusRunnable, 3000)

    }

    /**
     * Goes back to the tip UI. It unsubscribes, clears the saved watch ID only when no connection
     * was started, stops scanning, and removes the timeout and any pending bind order before
     * destroying this UI.
     */
    override fun goBack() {
        setEventBus(false)
        Log.d(TAG, "goBack: ")
        if (!isConnect) {
            getPvSpCall().setWatchID("")
        }
        getPvBluetoothScanCall().stopScan()

        mHandler?.removeCallbacks(failedViewRunnable)
        handler?.removeMessages(HANDLER_DELAY_WHAT)

        UIManager.changeUI(SettingConnectQRCodeTipUI::class.java)
        UIManager.deleteUI(SettingConnectQRCodePairNewUI::class.java)
        onDestroy()

    }

    /**
     * Only the connected string is handled; the one-second delay before the bind order runs
     * through the handler built in initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: String?) {
        when (msg) {
            "cn.selnorex.bluetooth.connected" -> {
                LogUtil.i(TAG, "蓝牙已经连接")
                handler?.sendEmptyMessageDelayed(HANDLER_DELAY_WHAT, 1000)
            }
        }
    }

    /**
     * TIME_THREE_MINUTES holds 60,000 ms; HANDLER_DELAY_WHAT identifies the delayed bind message.
     */
    companion object {
        var TAG = "SettingConnectQRNewUI"
            private set
        private var TIME_THREE_MINUTES = 1 * 60 * 1000L
        private var HANDLER_DELAY_WHAT = 101
    }

}
