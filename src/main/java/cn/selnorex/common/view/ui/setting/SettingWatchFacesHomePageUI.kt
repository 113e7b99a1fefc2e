/*
 * Runs the custom watch-face home screen: ten large previews and a bottom row of up to four
 * recently sent faces. Each face is stored as big, small and merged bitmaps named prefix + number
 * + ".bmp", with an order string in preferences under key + number. Sending chains several steps:
 * a tap sets curSendIndex, grantedWriteStorageDetail asks the watch for its order, and each
 * Bluetooth success callback issues the next command until the image upload finishes.
 * grantedPermissionType must be set before each openPermissionWriteStorage call, because it picks
 * the branch that runs. smallPathList holds the bottom row oldest first and is saved as an
 * "&"-joined string.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.selnorex.bluetooth.util.ParseUtil
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.bean.OnClickFindEvent
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.utils.ChangeWatchFacesImagePatchUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.widget.WatchFaceSelectedFrameLayout
import cn.selnorex.common.view.ui.widget.WatchFacesHomePageImage
import cn.selnorex.ota.OtaApolloCommand
import cn.selnorex.ota.OtaManager
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.ota.util.OtaUtil
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.FileUtil
import cn.selnorex.presenter.util.ImageUtil
import cn.selnorex.presenter.util.LogUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections

/**
 * 表盘首页
 *
 */
class SettingWatchFacesHomePageUI(context: Context) : BaseUI(context), WatchFaceSelectedFrameLayout.OnWatchFaceSelectedViewListener, View.OnLongClickListener
{

    private val TAG = SettingWatchFacesHomePageUI::class.java.simpleName
    /**
     * 限制间隔时间1,callback选中点击事件
     */
    private var lastOnClickedSelectedImageIconTime = 0L
    /**
     * 限制间隔时间2,callDel删除点击事件
     */
    private var lastOnClickedDelImageIconTime = 0L
    /**
     * 限制间隔时间3,选中事件时间限制
     */
    private var lastonClickedPauseTime = 0L
    /**
     * 大图表盘视图列表
     */
    private var watchFacesHomePageImageList: MutableList<WatchFacesHomePageImage>? = null
    /**
     * 底部列阵
     */
    private var circleImageViewList: MutableList<WatchFaceSelectedFrameLayout>? = null
    /**新增表盘按钮*/
    private var wfhp_setting_watch_face_home_page_add: WatchFacesHomePageImage? = null
    private var mLayoutBigWatchFace: LinearLayout? = null
    // Parent of the bottom-row circles; updateSmallWatchFaceView removes the filled circles and
    // re-adds each one at position 0 to reorder them.
    private var mLayoutSmallWatchFace: LinearLayout? = null
    // Path prefixes for the three bitmap files of a face, set in initSmallPathList by stripping
    // "Temp.bmp" from the temp-file constants; prefix + number + ".bmp" names a file, e.g. bigPath
    // + 3 + ".bmp" for slot 3.
    private var bigPath: String? = null
    private var smallPath: String? = null
    private var mergePath: String? = null
    // Bottom-row entries as full small-image paths, oldest first; resetCurrentPathAndList trims
    // the list to four and saves it, and its last entry is treated as the face currently on the
    // watch.
    private var smallPathList: MutableList<String>? = null

    // Bottom-row position picked for deletion, taken from the delete icon's tag minus 200; -1
    // means none, and grantedWriteStorageDetail type 4 ignores values outside the list.
    private var delI = -1

    /**
     * 表盘sp键前缀
     */
    private var key: String? = null
    /**
     * 是否正在升级图片
     */
    private var isUpdateImage = false
    /**
     * 是否有蓝牙命令交互
     */
    private var mHaveBluetoothCommand = false
    /**
     * 蓝牙最大超时时间
     */
    private val MAX_BLUETOOTH_TIME = 20
    // True for the WBT21 device type; it selects the 360/210 pixel image sizes, the unsigned
    // 32-bit range check on the watch number and the "FACE" upload header instead of "UFACE".
    private var isWBT21 = false
    // Edge length in pixels of the square big image, set in initData: 360 on WBT21, otherwise 240.
    private var bigWidth: Int = 0
    // Edge length of the square small image: 210 on WBT21, 200 in the allview case, otherwise the
    // device-type default.
    private var smallWidth: Int = 0
    /**
     * 当前点击查阅的时间戳或者索引，单位S/s
     */
    private var curSendIndex = -1L

    // Number the watch returned for the face, read in setCustomizeWatchFace after truncation to a
    // signed 32-bit value; it decides whether an upload is needed and which header the upload
    // gets.
    private var number = 0L
    // CRC of bTotalBin from OtaUtil.crc16; its bytes lead the 8-byte upload name and go with the
    // order request.
    private var bCRC: ByteArray? = null
    // Merged big+small image bytes built by returnCrcByteArray for curSendIndex; this is the
    // payload passed to updateImage.
    private var bTotalBin: ByteArray? = null
    // Set only after a non-WBT21 face was accepted without upload; the next
    // GET_TIME_SURFACE_SETTING success then stores backgroundStyle as "query_max_index" instead of
    // refreshing the screen.
    private var isQueryMaxIndex = false


    // True while a bottom-row delete runs; together with a non-negative backgroundStyle and an
    // empty current-show value, it stops resetCurrentPathAndList from naming a new current face.
    private var isDelete = false


    // Shows the loading dialog when this event arrives during an upload, but only if this screen
    // is the current UI and no progress dialog is already showing, so dialogs do not stack.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickFindEvent(event: OnClickFindEvent)
    {
        if (!isUpdateImage)
        {
            return
        }
        // Compares simple class names, so the handler ends here whenever another screen is
        // current.
        if (SettingWatchFacesHomePageUI::class.java.simpleName != UIManager.currentUI!!.javaClass.simpleName)
        {
            return
        }
        if (DialogUtil.progressDialog != null && DialogUtil.progressDialog?.isShowing!!)
        {
            return
        }
        DialogUtil.showLoadingDialog(context, false)
    }

    /**
     * 底下表盘点击-发送到手表
     */
    private fun sendToWatch()
    {
        // Stops before the confirm dialog if the watch is not connected over Bluetooth.
        if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall))
        {
            return
        }
        DialogUtil.showChooseGrayGoogleDialog(context as Activity,
                R.string.s_watch_face,
                R.string.s_send_watch_face_tip,
                R.string.s_yes_capital,
                R.string.s_no_capital,
                false, object : DialogUtil.DialogOkCallBack
        {
            override fun onClickOK()
            {
                // If the OTA service flag is already set, no new transfer starts: the dialog
                // closes, a failure toast shows and the Bluetooth adapter is switched off; an
                // exception there is only printed.
                if (OtaManager.getStartServiceFlag())
                {
                    try
                    {
                        DialogUtil.closeDialog()
                        ToastUtil.showToast(R.string.s_failed)
                        BluetoothAdapter.getDefaultAdapter().disable()
                    }
                    catch (e: Exception)
                    {
                        e.printStackTrace()
                    }
                    return
                }
                // Type 2 makes grantedWriteStorageDetail build the image bytes and start the send
                // chain once storage access is granted.
                grantedPermissionType = 2
                openPermissionWriteStorage()
            }
        }, null)

    }

    // Inflates the layout and collects the views; the null checks keep the preview and circle
    // lists from being rebuilt, and list order fixes each view's tag in setOnClickListener.
    override fun init()
    {
        middle =
                View.inflate(context, R.layout.ui_setting_watch_faces_home_page, null) as ViewGroup
        wfhp_setting_watch_face_home_page_add =
                middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_add) as WatchFacesHomePageImage?
        mLayoutBigWatchFace = middle?.findViewById<View>(R.id.layout_big_watch_face) as LinearLayout?
        mLayoutSmallWatchFace =
                middle?.findViewById<View>(R.id.layout_small_watch_face) as LinearLayout?
        if (watchFacesHomePageImageList == null)
        {
            // Position in this list is the view's tag (0 to 9), and it lines up with the reversed
            // face list in updateBigWatchFaceView and onClick.
            watchFacesHomePageImageList = ArrayList()
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_01) as WatchFacesHomePageImage)
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_02) as WatchFacesHomePageImage)
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_03) as WatchFacesHomePageImage)
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_04) as WatchFacesHomePageImage)
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_05) as WatchFacesHomePageImage)
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_06) as WatchFacesHomePageImage)
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_07) as WatchFacesHomePageImage)
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_08) as WatchFacesHomePageImage)
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_09) as WatchFacesHomePageImage)
            watchFacesHomePageImageList!!.add(middle?.findViewById<View>(R.id.wfhp_setting_watch_face_home_page_10) as WatchFacesHomePageImage)
        }
        if (circleImageViewList == null)
        {
            circleImageViewList = ArrayList()
            // Position i here is bottom-row position i, with click tag 100 + i and delete tag 200
            // + i.
            circleImageViewList!!.add(middle?.findViewById<View>(R.id.iv_watch_faces_home_page_select_01) as WatchFaceSelectedFrameLayout)
            circleImageViewList!!.add(middle?.findViewById<View>(R.id.iv_watch_faces_home_page_select_02) as WatchFaceSelectedFrameLayout)
            circleImageViewList!!.add(middle?.findViewById<View>(R.id.iv_watch_faces_home_page_select_03) as WatchFaceSelectedFrameLayout)
            circleImageViewList!!.add(middle?.findViewById<View>(R.id.iv_watch_faces_home_page_select_04) as WatchFaceSelectedFrameLayout)
        }
        val tvShowTxt = middle?.findViewById<View>(R.id.tv_show_text) as TextView
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, tvShowTxt)
        setOnClickListener()

        // Registers for EventBus so onClickFindEvent can receive events; onDestroy unregisters.
        setEventBus(true)
    }

    /**
     * 几个点击事件的click
     */
    override fun onClick(v: View)
    {
        // 直接点击'+',表示要新增一个表盘
        if (v.id == R.id.wfhp_setting_watch_face_home_page_add)
        {
            LogUtil.i(TAG, "新增一张表盘")
            // 表盘已满
            if (checkIsFull())
            {
                // Full means all ten slots have their three files and a non-empty preference
                // value, so no slot is left for a new face.
                ViewUtil.showToastFailed(context, false)
            }
            else
            {
                // 清空暂存的大图
                File(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP).delete()
                UIManager.changeUI(SettingWatchFacesAddChgUI::class.java, false)
            }
        }
        else if (v.tag != null && v.tag is Int)
        {
            // Tap debounce: a second tap within 1000 ms of the last accepted one is dropped. Each
            // of the three click paths keeps its own timestamp, so they do not block each other.
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastonClickedPauseTime < 1000)
            {
                LogUtil.e(TAG, "一秒内重复点击3")
                return
            }
            lastonClickedPauseTime = currentTime

            val watchFacesImages = ChangeWatchFacesImagePatchUtil.getInstance().getWatchFacesImages()
            var num = v.tag as Int
            // Reversed so that index num matches the view order used by updateBigWatchFaceView,
            // which reverses the same list before filling views 0 to 9.
            Collections.reverse(watchFacesImages)
            // 点击删除图标
            if(num >= 100)
            {
                // Delete tags on big previews are 100 + position, so num 103 deletes the face
                // shown in view 3; the subtraction happens inside the OK callback.
                DialogUtil.showChooseGrayGoogleDialog(context as Activity,
                        R.string.s_watch_faces,
                        R.string.s_determine_delete,
                        object : DialogUtil.DialogOkCallBack
                        {
                            override fun onClickOK()
                            {
                                num -= 100
                                LogUtil.i(TAG, "点击进行删除$num")
                                // Guards against the face list having shrunk since the tap; e.g.
                                // num 5 with only four faces returns without deleting.
                                if (num > watchFacesImages.size - 1)
                                {
                                    return
                                }
                                // getIndex gives the number used in the face's file names and
                                // preference key, so rIndex addresses the same slot that doDelBig
                                // and setSpKeyEmptyValue work on.
                                val currentIndex = ChangeWatchFacesImagePatchUtil.getInstance().getIndex(watchFacesImages.get(num))
                                val rIndex = currentIndex
                                val watchFacesHomePageImage = watchFacesHomePageImageList!![num]
                                watchFacesHomePageImage.visibility = View.GONE
                                doDelBig(rIndex)
                                setSpKeyEmptyValue(rIndex)
                                // Recomputed after the delete, because freeing a slot can make the
                                // add button visible again.
                                wfhp_setting_watch_face_home_page_add?.visibility = if (checkIsFull()) View.GONE else View.VISIBLE
                                updateBigWatchFaceView()
                                //删除后查询手表表盘设置
                                if (ToolUtil.checkWatchStateAll(context, pvBluetoothCall))
                                {
                                    // Asks the watch again for its face setting; the success
                                    // callback then refreshes the views through permission type 0.
                                    pvBluetoothCall.getTimeSurfaceSetting(pvBluetoothCallback)
                                }
                            }
                        })

            }
            else
            {
                // A big-preview tap (tag 0 to 9) picks the slot to send; sendToWatch then asks for
                // confirmation.
                curSendIndex = ChangeWatchFacesImagePatchUtil.getInstance().getIndex(watchFacesImages.get(num)).toLong()
                sendToWatch()
            }
        }

    }

    /**
     * 检查是否full
     */
    private fun checkIsFull(): Boolean
    {
        // Returns true only if every slot from 1 to 10 has all three files and a non-empty
        // preference value; e.g. slot 4 missing its merged file ends the loop with false.
        var flag = true
        for (i in 1..10)
        {
            if (isFileAllExist(i.toLong()) && !TextUtils.isEmpty(pvSpCall.getSPValue(key!! + i, 1) as String?))
            {
            }
            else
            {
                flag = false
                break
            }
        }
        return flag
    }

    // Frees a big-preview slot. If the same slot is still in the bottom row, its three files and
    // preference value move to a name built from the current millisecond time T, the row entry
    // becomes smallPath + T + ".bmp" and the row is saved, so the bottom-row face survives.
    // Otherwise the three files are deleted.
    private fun doDelBig(index: Int)
    {
        val timeTamp = System.currentTimeMillis()
        val path = pvSpCall.getSPValue(key!! + index, 1) as String
        // 找出是否在curPathList
        var ishas = false
        for (i in smallPathList!!.indices)
        {
            val s = smallPathList!![i]
            if (s.contains(smallPath + index + ".bmp"))
            {
                FileUtil.reName(File(bigPath + index + ".bmp"), File(bigPath + timeTamp + ".bmp"))
                FileUtil.reName(File(smallPath + index + ".bmp"), File(smallPath + timeTamp + ".bmp"))
                FileUtil.reName(File(mergePath + index + ".bmp"), File(mergePath + timeTamp + ".bmp"))
                // Copies the order string to the new key before the old key is cleared, so the
                // moved face keeps its order data.
                pvSpCall.setSPValue(this.key!! + timeTamp, path)
                setSpKeyEmptyValue(index)
                smallPathList!![i] = smallPath + timeTamp + ".bmp"
                ishas = true
                break
            }
        }
        if (ishas)
        {
            resetCurrentPathAndList()
        }
        else
        {
            delByTimeStamp(index.toLong())
        }
    }

    /**
     * 根据时间戳（S/s）判断对应的文件是否在本地都存在
     */
    private fun isFileAllExist(timeStamp: Long): Boolean
    {
        return File(bigPath + timeStamp + ".bmp").exists() && File(smallPath + timeStamp + ".bmp").exists() && File(mergePath + timeStamp + ".bmp").exists()
    }

    // Writes smallPathList back to preferences. It joins the entries with "&" (e.g. [a,b,c] gives
    // "a&b&c") and stores the last entry, with "Small" replaced by "Big", as the current face. An
    // empty list clears the current face.
    private fun resetCurrentPathAndList()
    {
        // True when no current face is stored; used only in the condition that decides whether the
        // last entry becomes the current face.
        val smallType = TextUtils.isEmpty(pvSpCall.getSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, 1) as String?)
        val sb = StringBuilder()
        if (smallPathList!!.size > 0)
        {
            // Removes only the first (oldest) entry, e.g. five entries become four.
            if (smallPathList!!.size > 4)
            {
                smallPathList!!.removeAt(0)
            }
            for (i in smallPathList!!.indices)
            {
                sb.append(smallPathList!![i])
                if (i < smallPathList!!.size - 1)
                {
                    sb.append("&")
                }
                else if (!isDelete || pvSpCall.backgroundStyle < 0 || !smallType)
                {
                    // Reached only for the last entry. It is skipped only when a delete is
                    // running, backgroundStyle is at least 0 and no current face is stored, which
                    // leaves the current face empty.
                    pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList!![i].replace("Small", "Big"))
                }
            }
        }
        else
        {
            pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
        }
        LogUtil.i(TAG, "smallList sp: $sb ,\n smallList.toArray: ${smallPathList!!.toTypedArray().contentToString()}")
        pvSpCall.setSPValue(PublicConstant.SP_ORDER_OF_WATCH_FACE_LIST, sb.toString())
    }

    // Deletes the three files of a face; File.delete returns false for a missing file, so a partly
    // missing set raises no error.
    private fun delByTimeStamp(timeStamp: Long)
    {
        File(bigPath + timeStamp + ".bmp").delete()
        File(smallPath + timeStamp + ".bmp").delete()
        File(mergePath + timeStamp + ".bmp").delete()
    }

    // Stops the Bluetooth command timer when the screen is paused.
    override fun onPause()
    {
        super.onPause()
        stopTimer()
    }

    // Runs on each entry. It clears the query and delete flags, re-enables failure handling by
    // clearing OtaApolloCommand.isStop, fixes the image sizes and reloads the bottom row from
    // preferences. Then it either asks the watch for its face setting, whose success refreshes the
    // views, or refreshes straight from local files.
    override fun initData()
    {

        isDelete = false
        isQueryMaxIndex = false
        OtaApolloCommand.isStop = false

        isWBT21 = DiffNotUIFromDeviceTypeUtil.isWBT21()
        val otaVersion=OtaUtil.parseDeviceVersion(pvSpCall.deviceVersion)
        // Allview sizing applies only when the parsed apollo version is 0.1, the beta version is
        // above 1.1 and ViewUIConfig reports allview.
        val allview = otaVersion.apolloVersion==0.1f && otaVersion.betaVersion>1.1 && ViewUIConfig.isAllview()
        LogUtil.i(TAG,"otaVersion: ${otaVersion.betaVersion},${otaVersion.apolloVersion}")
        smallWidth = when {
            isWBT21 -> 210
            allview ->200
            else -> DiffUIFromDeviceTypeUtil.getSmallWacthFaceWidth()
        }
        bigWidth = if (isWBT21) 360 else 240
        wfhp_setting_watch_face_home_page_add?.visibility = if (checkIsFull()) View.GONE else View.VISIBLE
        initSmallPathList()

        if (ToolUtil.checkWatchStateAll(context, pvBluetoothCall))
        {
            pvBluetoothCall.getTimeSurfaceSetting(pvBluetoothCallback)

        }
        else
        {
            // Without a usable watch connection, the screen still fills from local files through
            // type 0.
            grantedPermissionType = 0
            openPermissionWriteStorage()
        }
    }

    // Unregisters from EventBus and sets OtaApolloCommand.isStop, which makes a later
    // onBluetoothFail return right after closing the dialog.
    override fun onDestroy()
    {
        setEventBus(false)
        super.onDestroy()
        OtaApolloCommand.isStop = true
    }

    /**
     * 页面跳转
     */
    override fun goBack()
    {
        // Back is ignored while an upload runs and the connection check passes, so the screen
        // cannot be left mid-transfer; otherwise it returns to the watch-face settings screen.
        if (isUpdateImage && ToolUtil.checkWatchBluetoothConnType(context, pvBluetoothCall, false))
        {
            return
        }
        UIManager.changeUI(SettingWatchFacesUI::class.java, false)
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType)
    {
        //关闭发送图片时候的计时器
        mHaveBluetoothCommand = false
        // Every success first ends the pending command and its timer. Steps that start another
        // command set mHaveBluetoothCommand again, and setCustomizeWatchFace also restarts the
        // timer.
        stopTimer()
        when (bluetoothCommandType)
        {

            PVBluetoothCallback.BluetoothCommandType.GET_CUSTOMIZE_WATCH_FACE ->
            {
                // The watch answered the order request; setCustomizeWatchFace reads its number and
                // sends the order string.
                setCustomizeWatchFace()
            }

            PVBluetoothCallback.BluetoothCommandType.SET_CUSTOMIZE_WATCH_FACE ->
            {
                //发送到手表，选中
                //DFU升级
                if (isWBT21)
                //W21升级：FACE + crc
                {
                    // 4294967295 is the largest unsigned 32-bit value. Because number went through
                    // toInt().toLong(), a watch value at or above 2^31 arrives negative and, like
                    // zero (invalid for the setup step too), takes the else branch, which skips the
                    // upload and runs the success path directly.
                    if (number < 4294967295L && number > 0L)
                    {
                        var imageName: ByteArray? = null
                        // bluetoothDataLongArray holds the data of the last reply; element 1 is
                        // cut to Int and packed into 4 bytes for updateImage.
                        val fileNameLongArray = bluetoothDataLongArray
                        //根据手表选择的onLine表盘，对应upgrade区域 大+小图 区域的起始写地址
                        val imageValue = ParseUtil.intToByteArray(fileNameLongArray!![1].toInt(), 4)
                        val fileNameArray = ByteArray(8)
                        try
                        {
                            imageName = "FACE".toByteArray(charset("utf-8"))
                        }
                        catch (e: Exception)
                        {
                            e.printStackTrace()
                        }
                        // The CRC bytes go at the front of the 8-byte name and "FACE" fills bytes
                        // 4 to 7.
                        System.arraycopy(bCRC, 0, fileNameArray, 0, bCRC!!.size)

                        if (imageName == null || imageName.size != 4)
                        {
                            return
                        }
                        System.arraycopy(imageName, 0, fileNameArray, 4, imageName.size)
                        // Marks the upload as pending, so onBluetoothOff and onOverTime report it
                        // as failed.
                        mHaveBluetoothCommand = true
                        pvOtaCall.updateImage(DeviceConfig.dfuName, imageValue, bTotalBin, fileNameArray, iUpdateProgressCallBack)
                        // With four or more bottom entries, the oldest is dropped now to make room
                        // for the face that the post-success step adds.
                        if (smallPathList != null && smallPathList!!.size >= 4)
                        {
                            deleteSmallWatchFace(0)
                        }
                    }
                    else
                    {
                        ViewUtil.showToastSuccess(context)
                        success4Show()
                    }
                }
                else
                {
                    // A zero number means no upload. Success is shown at once, isQueryMaxIndex
                    // makes the next setting reply store the watch's backgroundStyle as
                    // "query_max_index", and the post-success refresh runs.
                    if (number == 0L)
                    {
                        ViewUtil.showToastSuccess(context)
                        isQueryMaxIndex = true
                        pvBluetoothCall.getTimeSurfaceSetting(pvBluetoothCallback)
                        success4Show()
                    }
                    else
                    {
                        var imageName: ByteArray? = null
                        val fileNameLongArray = bluetoothDataLongArray
                        // Element 1 of the reply is the start address, passed to updateImage as 4
                        // bytes.
                        val startAddress = fileNameLongArray!![1].toInt()
                        //根据手表选择的onLine表盘，对应upgrade区域 大+小图 区域的起始写地址
                        val imageValue = FormatUtil.intToByteArray(startAddress, 4)
                        val fileNameArray = ByteArray(8)
                        try
                        {
                            imageName = "UFACE".toByteArray(charset("utf-8"))
                        }
                        catch (e: Exception)
                        {
                            e.printStackTrace()
                        }
                        // The CRC is copied first and then partly overwritten. Byte 2 becomes the
                        // low byte of number (9 stays 9, 300 becomes 44) and bytes 3 to 7 take
                        // "UFACE", so only CRC bytes 0 and 1 survive.
                        System.arraycopy(bCRC, 0, fileNameArray, 0, bCRC!!.size)
                        //注意顺序
                        fileNameArray[2] = number.toByte()

                        if (imageName == null || imageName.size != 5)
                        {
                            return
                        }
                        // Five bytes at offset 3 fill the 8-byte name exactly.
                        System.arraycopy(imageName, 0, fileNameArray, 3, 5)
                        mHaveBluetoothCommand = true
                        pvOtaCall.updateImage(DeviceConfig.dfuName, imageValue, bTotalBin, fileNameArray, iUpdateProgressCallBack)
                        if (smallPathList != null && smallPathList!!.size >= 4)
                        {
                            deleteSmallWatchFace(0)
                        }
                    }
                }
            }

            PVBluetoothCallback.BluetoothCommandType.GET_TIME_SURFACE_SETTING ->
            {
                LogUtil.e(TAG, "current backgroundStyle id = ${pvSpCall.backgroundStyle}")

                LogUtil.i(TAG, "isQueryMaxIndex:$isQueryMaxIndex")

                // After a send accepted without upload, the reply is used only to record
                // backgroundStyle; any other reply refreshes the screen through permission type 0.
                if (isQueryMaxIndex)
                {
                    isQueryMaxIndex = false
                    pvSpCall.setSPValue("query_max_index", pvSpCall.backgroundStyle)
                }
                else
                {
                    grantedPermissionType = 0
                    openPermissionWriteStorage()
                }
            }

            PVBluetoothCallback.BluetoothCommandType.DEL_CUSTOMIZE_WATCH_FACE ->
            {
                ViewUtil.showToastSuccess(context)
                //大于7时递减
                try{
                    // Lowers the stored max index by one when it is above 7 (e.g. 10 becomes 9),
                    // within the range updateSmallWatchFaceView2 reads; a failing read or cast is
                    // swallowed.
                    val mMaxIndex = pvSpCall.getSPValue("query_max_index",2) as Int
                    if(mMaxIndex > 7)
                    {
                        var matches=mMaxIndex-1
                        pvSpCall.setSPValue("query_max_index", matches)
                    }
                }catch (e: Exception){

                }
                // Then asks the watch for its current face, so the GET_TIME_SURFACE_SETTING branch
                // refreshes the screen.
                if (ToolUtil.checkWatchStateAll(context, pvBluetoothCall))
                {
                    isQueryMaxIndex = false
                    pvBluetoothCall.getTimeSurfaceSetting(pvBluetoothCallback)
                }

            }
        else -> {}
        }
    }

    // Clears the query flag and closes any dialog first, and after onDestroy nothing else happens.
    // Delete failures end silently, a failed setting query still refreshes from local files, and
    // any other failure ends the upload state with a failure toast.
    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType)
    {
        isQueryMaxIndex = false
        DialogUtil.closeDialog()
        if (OtaApolloCommand.isStop)
        {
            return
        }
        mHaveBluetoothCommand = false
        stopTimer()
        if (bluetoothCommandType.name == PVBluetoothCallback.BluetoothCommandType.DEL_CUSTOMIZE_WATCH_FACE.name)
        {
            return
        }
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_TIME_SURFACE_SETTING)
        {
            grantedPermissionType = 0
            openPermissionWriteStorage()
        }
        else
        {
            isUpdateImage = false
            ViewUtil.showToastFailed(context)
        }
    }

    // Bluetooth turning off counts as a failure only if a command was pending.
    override fun onBluetoothOff()
    {
        LogUtil.i(TAG, "onBluetoothOff")
        isQueryMaxIndex = false
        if (mHaveBluetoothCommand)
        {
            ViewUtil.showToastFailed(context)
            mHaveBluetoothCommand = false
            stopTimer()
        }
    }

    // Timer expiry reports failure only for a pending command, and it also clears isUpdateImage so
    // goBack works again.
    override fun onOverTime()
    {
        if (mHaveBluetoothCommand)
        {
            ViewUtil.showToastFailed(context)
            mHaveBluetoothCommand = false
            isUpdateImage = false
        }
    }

    override fun getID(): String = ID.SETTING_WATCH_FACES_HOME_PAGE

    /**
     * 绑定图片框事件
     */
    fun setOnClickListener()
    {
        // Tags drive the click handlers. Big previews get tag i (0 to 9) and delete tag 100 + i,
        // both routed to onClick. Circles get click tag 100 + i and delete tag 200 + i, routed to
        // the two listener methods.
        wfhp_setting_watch_face_home_page_add?.setOnClickListener(this)
        wfhp_setting_watch_face_home_page_add?.setOnLongClickListener(this)
        for (i in circleImageViewList!!.indices)
        {
            circleImageViewList!![i].setOnWatchFaceSelectedViewListener(this)
            circleImageViewList!![i].setImageDelTag(i + 200)
            circleImageViewList!![i].setImageClickTag(i + 100)
        }
        for (i in watchFacesHomePageImageList!!.indices)
        {
            watchFacesHomePageImageList!![i].tag = i
            watchFacesHomePageImageList!![i].setDelTag(i + 100)
            watchFacesHomePageImageList!![i].setDelOnClickListener(this)
            watchFacesHomePageImageList!![i].setOnClickListener(this)
            watchFacesHomePageImageList!![i].setOnLongClickListener(this)
        }
    }

    /**
     * 更新大图
     */
    private fun updateBigWatchFaceView()
    {
        // 清空大图可见性
        for (wfhp in watchFacesHomePageImageList!!)
        {
            // All previews are hidden first, so only faces that pass the checks below reappear.
            wfhp.visibility = View.GONE
        }
        // Reversed so that view 0 shows the last face in the util's list; onClick reverses the
        // same way to map a tap back to a face.
        val datas = ChangeWatchFacesImagePatchUtil.getInstance().getWatchFacesImages()
        Collections.reverse(datas)
        for (i in datas.indices)
        {
            val rIndex = ChangeWatchFacesImagePatchUtil.getInstance().getIndex(datas[i])
            val bigFile = File(bigPath + rIndex + ".bmp")
            val mergeFile = File(mergePath + rIndex + ".bmp")
            val smallFile = File(smallPath + rIndex + ".bmp")
            val spValue = pvSpCall.getSPValue(this.key!! + rIndex, 1) as String?
            // 仅当sp的对应值且三文件存在时才显示
            if (!TextUtils.isEmpty(spValue) && smallFile.exists() && bigFile.exists() && mergeFile.exists())
            {
                // Shown only when the preference value and all three files exist; the bitmap is
                // loaded as a bigWidth square.
                watchFacesHomePageImageList!![i].visibility = View.VISIBLE
                watchFacesHomePageImageList!![i].setDelVisibility(true)
                watchFacesHomePageImageList!![i].setImageBitmap(ImageUtil.getBitmap(bigFile.absolutePath, bigWidth, bigWidth))
                LogUtil.i(TAG, "大图显示路径: ${bigFile.absolutePath}")
            }
            else
            {
                // 判断是否要删除文件
                if (!TextUtils.isEmpty(spValue) && (!bigFile.exists() || !mergeFile.exists() || !smallFile.exists()))
                {
                    // The preference is set but a file is missing, so the entry is cleared and the
                    // slot counts as free.
                    setSpKeyEmptyValue(rIndex)
                }
                else if (TextUtils.isEmpty(spValue) && (bigFile.exists() || mergeFile.exists() || smallFile.exists()))
                {
                    // The preference is empty but files were left behind, so those files are
                    // deleted.
                    delByTimeStamp(rIndex.toLong())
                }
            }
        }
        // Exactly ten faces hides the add button.
        if (datas.size == 10)
        {
            wfhp_setting_watch_face_home_page_add?.visibility = View.GONE
        }
    }

    // Clears the slot's preference value and drops the matching entry in
    // ChangeWatchFacesImagePatchUtil; the key there is SP_WATCH_FACE_XY + n, the same text as key
    // + n.
    private fun setSpKeyEmptyValue(timeStampOrIndex: Int)
    {
        pvSpCall.setSPValue(key!! + timeStampOrIndex, "")
        ChangeWatchFacesImagePatchUtil.getInstance().delWatchFacesImagePatch("${PublicConstant.SP_WATCH_FACE_XY}$timeStampOrIndex")
    }

    /** Drops the bottom entries whose files are missing, from the last one back so none is skipped. */
    private fun removeMissingSmallFaces()
    {
        // Each removal saves the list at once through removeSmallListIndex.
        for (j in smallPathList!!.size - 1 downTo 0)
        {
            if (!isFileAllExist(returnParseLongValue(smallPathList!![j])))
            {
                removeSmallListIndex(j)
            }
        }
    }

    /**
     * 更新底下表盘组
     */
    private fun updateSmallWatchFaceView()
    {
        // Marks the last bottom entry as selected only when a current face is stored; an empty
        // current-show value leaves every circle unselected.
        val smallType = TextUtils.isEmpty(pvSpCall.getSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, 1) as String?)
        removeMissingSmallFaces()
        for (layout in circleImageViewList!!)
        {
            layout.setCircleImageBitmap(R.mipmap.avatar_status_no_select)
        }
        val mLayoutList = ArrayList<WatchFaceSelectedFrameLayout>()
        // Fills positions 1 to 4 in list order; positions past the end of the list get the empty
        // look.
        for (i in 1..4)
        {
            val layout = circleImageViewList!![i - 1]
            if (i <= smallPathList!!.size)
            {
                val time = returnParseLongValue(smallPathList!![i - 1])
                //如果 smallPathList本(全局索引值非sp获取)地数据 没有与 big、small、merge相对应，需要清除它的值
                val exist_big = File(bigPath + time + ".bmp").exists()
                val exist_small = File(smallPath + time + ".bmp").exists()
                val exist_merge = File(mergePath + time + ".bmp").exists()
                if (exist_big && exist_small && exist_merge)
                {
                    layout.setCircleImageBitmap(smallPathList!![i - 1])
                    layout.imageViewVisibility = true
                    layout.setSelectedImageResource(smallPathList != null && i == smallPathList!!.size && !smallType)
                    // Filled circles are detached here and re-added below, each at index 0, which
                    // reverses them: entries [a,b,c] end up as c, b, a ahead of the empty circles,
                    // so the newest face comes first.
                    mLayoutSmallWatchFace?.removeView(layout)
                    mLayoutList.add(layout)
                }
                else
                {
                    removeSmallListIndex(i - 1)
                }
            }
            else
            {

                if (smallPathList != null && smallPathList!!.size == 0)
                {
                    isFileAllExist(i.toLong())
                }
                layout.setCircleImageBitmap(R.mipmap.avatar_status_no_select)
                layout.imageViewVisibility = false
                layout.setEmptyResource()
            }
        }
        for (circleImageViewLayout in mLayoutList)
        {
            mLayoutSmallWatchFace?.addView(circleImageViewLayout, 0)
        }
        // An empty bottom row also clears the stored current face.
        if (smallPathList != null && smallPathList!!.size == 0)
        {
            pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
        }
    }

    //选中状态根据手表当前表盘索引判断
    private fun updateSmallWatchFaceView2()
    {
        TextUtils.isEmpty(pvSpCall.getSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, 1) as String?)
        // Same rebuild as updateSmallWatchFaceView, but every filled circle starts unselected; the
        // selected one comes from the watch's backgroundStyle below.
        removeMissingSmallFaces()
        for (layout in circleImageViewList!!)
        {
            layout.setCircleImageBitmap(R.mipmap.avatar_status_no_select)
        }
        val mLayoutList = ArrayList<WatchFaceSelectedFrameLayout>()
        for (i in 1..4)
        {
            val layout = circleImageViewList!![i - 1]
            if (i <= smallPathList!!.size)
            {
                //如果 smallPathList本(全局索引值非sp获取)地数据 没有与 big、small、merge相对应，需要清除它的值
                val time = returnParseLongValue(smallPathList!![i - 1])
                val exist_big = File(bigPath + time + ".bmp").exists()
                val exist_small = File(smallPath + time + ".bmp").exists()
                val exist_merge = File(mergePath + time + ".bmp").exists()
                if (exist_big && exist_small && exist_merge)
                {
                    layout.setCircleImageBitmap(smallPathList!![i - 1])
                    layout.imageViewVisibility = true
                    layout.setSelectedImageResource(false)
                    mLayoutSmallWatchFace?.removeView(layout)
                    mLayoutList.add(layout)
                }
                else
                {
                    removeSmallListIndex(i - 1)
                }
            }
            else
            {
                if (smallPathList != null && smallPathList!!.size == 0)
                {
                    isFileAllExist(i.toLong())
                }
                layout.setCircleImageBitmap(R.mipmap.avatar_status_no_select)
                layout.imageViewVisibility = false
                layout.setEmptyResource()
            }
        }
        for (circleImageViewLayout in mLayoutList)
        {
            mLayoutSmallWatchFace?.addView(circleImageViewLayout, 0)
        }

        LogUtil.e(TAG,"backgroundStyle::${pvSpCall.backgroundStyle}")

        if (smallPathList != null && smallPathList!!.size == 0)
        {
            pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
        }
        else
        {
            //记录最大表盘索引
            var max_index=pvSpCall.getSPValue("query_max_index",2) as Int
            // Only watch numbers 8 to 11 take part. A current number above the stored max raises
            // it, e.g. stored 9 and current 10 store 10.
            var cur_index=pvSpCall.backgroundStyle
            LogUtil.e(TAG,"old...max_index:$max_index  cur_index:$cur_index")
            if(cur_index> 7 && cur_index <12 && cur_index>max_index){
                pvSpCall.setSPValue("query_max_index", cur_index)
                max_index=cur_index
                LogUtil.e(TAG,"new...max_index:$max_index  cur_index:$cur_index")
            }

            // 修改底下选中效果
            val size = smallPathList?.size ?: -1
            // Each listed case picks position cur_index - (max_index - size + 1), taking the row
            // to hold watch numbers up to max_index, oldest first. E.g. current 10, max 11 and
            // three entries give position 1. Sizes above three use cur_index - 8. Some mismatches
            // clear the stored current face, others leave nothing selected, and cur_index 11
            // ignores max_index.
            when (cur_index)
            {
                8 ->
                {
                    when (size)
                    {
                        1 ->
                        {
                            if(max_index == 8)
                                circleImageViewList!![0].setSelectedImageResource(true)
                            else
                                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                        }
                        2 ->
                        {
                            if(max_index == 9)
                                circleImageViewList!![0].setSelectedImageResource(true)
                            else
                                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                        }
                        3 ->
                        {
                            if(max_index == 10)
                                circleImageViewList!![0].setSelectedImageResource(true)
                            else
                                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                        }
                        else -> circleImageViewList!![0].setSelectedImageResource(true)
                    }
                }
                9 ->
                {
                    when (size)
                    {
                        1 ->
                        {
                            if(max_index == 9)
                                circleImageViewList!![0].setSelectedImageResource(true)
                            else
                                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                        }
                        2 ->
                        {
                            if(max_index == 9)
                                circleImageViewList!![1].setSelectedImageResource(true)
                            else if(max_index == 10)
                                circleImageViewList!![0].setSelectedImageResource(true)
                            else
                                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                        }
                        3 ->{
                            if(max_index == 10)
                                circleImageViewList!![1].setSelectedImageResource(true)
                            else if(max_index == 11)
                                circleImageViewList!![0].setSelectedImageResource(true)
                        }
                        else -> circleImageViewList!![1].setSelectedImageResource(true)
                    }
                }
                10 ->
                {
                    when (size)
                    {
                        1 ->
                        {
                            if(max_index == 10)
                                circleImageViewList!![0].setSelectedImageResource(true)
                            else
                                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                        }
                        2 ->{
                            if(max_index == 10)
                                circleImageViewList!![1].setSelectedImageResource(true)
                            else if(max_index == 11)
                                circleImageViewList!![0].setSelectedImageResource(true)
                        }
                        3 ->{
                            if(max_index == 10)
                                circleImageViewList!![2].setSelectedImageResource(true)
                            else if(max_index == 11)
                                circleImageViewList!![1].setSelectedImageResource(true)
                        }
                        else -> circleImageViewList!![2].setSelectedImageResource(true)
                    }
                }
                11 ->
                {
                    when (size)
                    {
                        1 -> circleImageViewList!![0].setSelectedImageResource(true)
                        2 -> circleImageViewList!![1].setSelectedImageResource(true)
                        3 -> circleImageViewList!![2].setSelectedImageResource(true)
                        else -> circleImageViewList!![3].setSelectedImageResource(true)
                    }
                }
            }
        }
    }

    // Removes one bottom entry and saves the row at once.
    private fun removeSmallListIndex(path: Int)
    {
        smallPathList?.removeAt(path)
        resetCurrentPathAndList()
    }

    /**
     * 初始化小图路径列表及各图片目录
     */
    private fun initSmallPathList()
    {
        // Rebuilds smallPathList from the "&"-joined preference string, skipping empty pieces.
        smallPathList = ArrayList()
        if (smallPathList!!.size > 0)
        {
            smallPathList!!.clear()
        }
        val smallList = pvSpCall.getSPValue(PublicConstant.SP_ORDER_OF_WATCH_FACE_LIST, 1) as String?
        val currentShowPath = pvSpCall.getSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, 1) as String?
        LogUtil.w(TAG, "currentShowPath: $currentShowPath")
        if (!TextUtils.isEmpty(smallList))
        {
            var tempPath=""
            if (smallList!!.contains("&"))
            {
                for (path in smallList.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                {
                    // For the titanPackageName app, the stored order is kept as it is.
                    if(PublicConstant.titanPackageName==GlobalApplication.context!!.packageName)
                    {
                        if(!TextUtils.isEmpty(path))
                            smallPathList!!.add(path)
                    }
                    else
                    {
                        // Other apps hold back the entry equal to the stored current face and
                        // append it at the end, so it lands in the last position, which marks the
                        // current face.
                        if (!TextUtils.isEmpty(currentShowPath) && !TextUtils.isEmpty(path) && currentShowPath!!.equals(path))
                        {
                            tempPath = path
                        }
                        else if(!TextUtils.isEmpty(path))
                        {
                            smallPathList!!.add(path)
                        }
                    }
                }
                if(PublicConstant.titanPackageName!=GlobalApplication.context!!.packageName){
                    if(!TextUtils.isEmpty(tempPath) && currentShowPath != null && currentShowPath.equals(tempPath)) {
                        smallPathList!!.add(tempPath)
                    }
                }
            }
            else
            {
                // A string with no "&" is taken as a single entry.
                smallPathList!!.add(smallList)
            }
        }
        LogUtil.w(TAG, "集合显示--小图: $smallList")
        // The prefixes drop "Temp.bmp" from the temp-file paths; key becomes SP_WATCH_FACE_XY, so
        // a slot's preference key is SP_WATCH_FACE_XY + number.
        bigPath = PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP.replace("Temp.bmp", "")
        smallPath = PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP.replace("Temp.bmp", "")
        mergePath = PublicConstant.PATH_WATCH_FACE_MERGE.replace("Temp.bmp", "")
        key = PublicConstant.SP_WATCH_FACE_XY
    }

    /**
     * 获得存储权限后按类型处理
     */
    override fun grantedWriteStorageDetail()
    {
        // Dispatches on grantedPermissionType, set by the caller before
        // openPermissionWriteStorage: 0 refreshes both views, 1 only the bottom row, 2 starts a
        // send, 3 finishes a successful send and 4 deletes a bottom entry.
        val grantedPermissionType = this.grantedPermissionType
        if (grantedPermissionType == 0)
        {
            updateBigWatchFaceView()
            if(PublicConstant.titanPackageName==GlobalApplication.context!!.packageName){
                // The titanPackageName app marks the selection from the face the watch reports;
                // other apps mark it from the stored current face.
                updateSmallWatchFaceView2()
            }
            else
            {
                updateSmallWatchFaceView()
            }
        }
        else if (grantedPermissionType == 1)
        {
            updateSmallWatchFaceView()
        }
        else if (grantedPermissionType == 2)
        {
            isDelete = false
            //计算CRC
            bTotalBin = returnCrcByteArray(curSendIndex)
            // A merged image that cannot be loaded stops the send with a failure toast before
            // anything goes to the watch.
            if (bTotalBin == null)
            {
                ViewUtil.showToastFailed(context)
                return
            }
            if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall))
            {
                return
            }
            // The CRC is taken over the whole merged payload, and isWBT21 is passed through to
            // crc16.
            bCRC = OtaUtil.crc16(bTotalBin!!, isWBT21)
            LogUtil.i(TAG, "bCRC: " + Arrays.toString(bCRC))
            DialogUtil.showProgressDialog(context, context.getString(R.string.s_upload_photo_tip), false, false, false)
            // While this flag is true and the timer runs, onOverTime and onBluetoothOff report
            // failure.
            mHaveBluetoothCommand = true
            startTimer(MAX_BLUETOOTH_TIME)
            // Asks the watch for its order with this CRC; the GET_CUSTOMIZE_WATCH_FACE success
            // continues in setCustomizeWatchFace.
            DiffNotUIFromDeviceTypeUtil.getCustomizeWatchFaceOrder(bCRC!!, pvBluetoothCall, pvBluetoothCallback!!)
            // From here on, the back button is blocked and onClickFindEvent may show a loading
            // dialog.
            isUpdateImage = true
            updateLeftPage()
        }
        else if (grantedPermissionType == 3)
        {
            // After a successful send: makes the small image from the big one if it is missing,
            // moves the sent face to the end of the bottom row (or adds it, pushing out the
            // oldest) and redraws the row.
            FileUtil.createDirectory(PublicConstant.PATH_MYKRONOZ)
            // 判断是否存在
            checkSmallPicExist()
            isUpdateImage = false
            setWatchFaceListOrder(smallPath + curSendIndex + ".bmp", true)
            updateSmallWatchFaceView()

        }

        else if (grantedPermissionType == 4)
        {
            val delList = smallPathList
            val size = delList!!.size
            // delI must index the current list; a stale value after the row shrank returns without
            // deleting.
            if (size <= delI || delI < 0)
            {
                return
            }
            // isDelete keeps resetCurrentPathAndList from naming a new current face in the case
            // described there.
            isDelete = true
            val timeStamp: Long
            val currentDelSp = delList[delI]
            LogUtil.i(TAG, "要删除的索引 : ${delI + 1} sp值 : $currentDelSp")
            if (TextUtils.isEmpty(currentDelSp))
            {
                timeStamp = 0L
            }
            else
            {
                timeStamp = returnParseLongValue(currentDelSp)
                //要删除的 在本地且存在big、small、merge 时 才可被执行
                if (isFileAllExist(timeStamp))
                {
                    if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall))
                    {
                        return
                    }
                    // The value passed to the delete order is the merged image bytes from
                    // returnCrcByteArray, not a crc16 result. The entry is removed from the row
                    // before the order is sent, and a face whose files are missing is not deleted.
                    val bCRC = returnCrcByteArray(timeStamp)
                    removeSmallListIndex(delI)
                    DiffNotUIFromDeviceTypeUtil.delCustomizeWatchFaceOrder(bCRC!!, pvBluetoothCall, pvBluetoothCallback!!)
                }
            }

            LogUtil.i(TAG, "timeStamp : $timeStamp")
        }
    }

    /**
     * 有删除动作
     */
    private fun deleteSmallWatchFace(index: Int)
    {
        // Removes the bottom entry at index; it is called with 0 to drop the oldest before an
        // upload. It does nothing if the position is out of range, the entry is empty or its three
        // files are not all present, and it leaves the files on disk.
        LogUtil.i(TAG, "deleteSmallWatchFace...")
        if (smallPathList!!.size <= index || index < 0)
        {
            return
        }
        val currentDelSp = smallPathList!![index]
        LogUtil.i(TAG, "a.要删除的索引 : ${index + 1} sp值 : $currentDelSp")
        if (!TextUtils.isEmpty(currentDelSp))
        {
            val time = returnParseLongValue(currentDelSp)
            if (isFileAllExist(time))
            {
                returnCrcByteArray(time)
                removeSmallListIndex(index)
            }
        }
    }

    /**
     * DFU升级
     */
    private val iUpdateProgressCallBack = object : IUpdateProgressCallBack
    {
        override fun curUpdateProgress(curPackage: Int)
        {
            LogUtil.e(TAG, "curUpdateProgress : $curPackage")
            // Each progress step keeps isUpdateImage true and reopens the loading dialog if none
            // is showing.
            isUpdateImage = true
            if (DialogUtil.progressDialog == null || !DialogUtil.progressDialog!!.isShowing)
            {
                DialogUtil.showLoadingDialog(context, false)
            }
        }

        override fun curUpdateMax(totalPackage: Int)
        {
            LogUtil.e(TAG, "curUpdateMax : $totalPackage")
            isUpdateImage = true

        }

        // Ends the upload by clearing the pending flag and the timer. On success it runs the
        // post-success step; on failure with a known device address it shows a toast and lowers a
        // stored max index of 11 to 10. In both cases auto-reconnect is switched on and the saved
        // device is connected again.
        override fun updateResult(result: Boolean)
        {
            LogUtil.e(TAG, "result : $result")
            mHaveBluetoothCommand = false
            stopTimer()
            LogUtil.i(TAG, "312---升级结果:$result")
            updateLeftPage()
            isUpdateImage = false
            if (result)
            {
                ViewUtil.showToastSuccess(context)
                success4Show()
            }
            else
            {
                LogUtil.e(TAG,"pvSpCall.mac:"+pvSpCall.mac)
                if(!TextUtils.isEmpty(pvSpCall.mac))
                {
                    ViewUtil.showToastFailed(context)
                    val oldMaxIndex=pvSpCall.getSPValue("query_max_index",2) as Int
                    if(oldMaxIndex==11)
                        pvSpCall.setSPValue("query_max_index",10)
                    val newMaxIndex = pvSpCall.getSPValue("query_max_index",2) as Int
                    LogUtil.i(TAG,"old max_index:$oldMaxIndex, new max_index:$newMaxIndex")
                }
            }
            LogUtil.i(TAG,"OTA完成:$result，重连标记置为true，并重连设备")
            //升级完成修改重连状态，并执行重连
            pvBluetoothCall.setIsAutoReconnect(pvSpCall.mac, true)
            pvBluetoothCall.connect(pvSpCall.mac)
        }
    }

    /**
     * 设置自定义表盘顺序
     */
    private fun setCustomizeWatchFace()
    {
        // Reads the order string for the face being sent; an empty value ends the chain here
        // without sending anything.
        val orderString = pvSpCall.getSPValue(key!! + curSendIndex, 1) as String?
        if (!TextUtils.isEmpty(orderString))
        {
            //检查手表蓝牙
            if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall))
            {
                DialogUtil.closeDialog()
                return
            }
            // The number is element 1 of the reply on WBT21 and element 0 elsewhere, cut to a
            // signed 32-bit value: 4294967295 becomes -1, so it fails the WBT21 range check used
            // below and in the SET branch.
            number = (if (isWBT21) bluetoothDataLongArray!![1] else bluetoothDataLongArray!![0]).toInt().toLong() //设置给手表的号码(序号)
            LogUtil.w(TAG, "number: " + Arrays.toString(bluetoothDataLongArray) + ",bCRC: " + Arrays.toString(bCRC) + ",number: " + number)
            //计时器开始工作
            mHaveBluetoothCommand = true
            startTimer(MAX_BLUETOOTH_TIME)
            // Valid means inside (0, 4294967295) on WBT21 and non-zero elsewhere; the order string
            // is split on commas, dropping trailing empty parts.
            val isValidNum = if (isWBT21) number > 0 && number < 4294967295L else number != 0L
            DiffNotUIFromDeviceTypeUtil.setCustomizeWatchFaceOrder(bCRC!!, isValidNum, orderString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray(), pvBluetoothCall, pvBluetoothCallback!!)
        }
    }

    /**
     * 成功后图片的显示逻辑
     */
    private fun success4Show()
    {
        // Type 3 makes grantedWriteStorageDetail update the bottom row for curSendIndex.
        grantedPermissionType = 3
        openPermissionWriteStorage()
    }


    /**
     * 显示并缓存
     * 目的：显示小图实时更新的bitmap
     */
    private fun checkSmallPicExist()
    {
        // Builds the small image only when it is missing: the big image is loaded as a bigWidth
        // square, scaled to smallWidth (e.g. 240 down to 200) and saved under the small path.
        val smallFile = File(smallPath + curSendIndex + ".bmp")
        if (!smallFile.exists())
        {
            val path = bigPath + curSendIndex + ".bmp"
            val srcBitmap = ImageUtil.getBitmap(path, bigWidth, bigWidth)
            val pic = ImageUtil.getBitmap(srcBitmap, smallWidth, smallWidth)
            ImageUtil.saveBitmap(pic, smallPath + curSendIndex + ".bmp")
            recycledBitmap(srcBitmap)
        }
    }

    /**
     * 根据合成图生成要发送的大图+小图字节数据
     *
     * @param timeStamp 时间戳S/s
     */
    private fun returnCrcByteArray(timeStamp: Long): ByteArray?
    {
        val imagePath = mergePath + timeStamp + ".bmp"
        LogUtil.i(TAG, "imagePath: $imagePath")
        // WBT21 hands off to getImageByteArrayEx. Other devices load the merged image, convert it
        // to RGB555 at big size, scale it by smallWidth / bigWidth (e.g. 200 / 240 is about 0.83),
        // convert again and return the big bytes followed by the small bytes. The result is null
        // when the merged image cannot be loaded.
        return if (isWBT21)
        {
            ImageUtil.getImageByteArrayEx(imagePath, bigWidth, smallWidth)
        }
        else
        {
            val srcBitmap_merge = ImageUtil.getBitmap(imagePath, bigWidth, bigWidth)
            if (srcBitmap_merge != null)
            {
                val big_b = ImageUtil.rgb888ToRGB555(srcBitmap_merge, bigWidth, bigWidth, false, 5)

                //重划分大小图
                val small_b_src = ImageUtil.big2Small(srcBitmap_merge, smallWidth * 1.0f / bigWidth)
                val small_b = ImageUtil.rgb888ToRGB555(small_b_src, smallWidth, smallWidth, false, 5)

                // Big bytes fill [0, large) and small bytes fill [large, large + small).
                val large = big_b.size
                val small = small_b.size
                val byteArrayMerge = ByteArray(large + small)
                System.arraycopy(big_b, 0, byteArrayMerge, 0, large)
                System.arraycopy(small_b, 0, byteArrayMerge, large, small)
                recycledBitmap(srcBitmap_merge)
                byteArrayMerge
            }
            else
            {
                null
            }
        }

    }

    /**
     * 底部表盘删除
     */
    override fun onWatchFaceSelectedDelImageIcon(v: View)
    {
        // Debounced on its own timestamp, then the NB device Bluetooth state check must pass
        // before the confirm dialog shows.
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastOnClickedDelImageIconTime < 1000)
        {
            LogUtil.e(TAG, "一秒内重复点击2")
            return
        }
        lastOnClickedDelImageIconTime = currentTime
        LogUtil.i(TAG, "onWatchFaceSelectedDelImageIcon...")
        if (!ToolUtil.checkNBDeviceBluetoothState(context, pvBluetoothCall, true, true))
        {
            return
        }
        DialogUtil.showChooseGrayGoogleDialog(context as Activity,
                R.string.s_watch_faces,
                R.string.s_determine_delete, object : DialogUtil.DialogOkCallBack
        {
            override fun onClickOK()
            {
                DialogUtil.showLoadingDialog(context, true)
                // Delete tags are 200 + position, so tag 202 selects bottom position 2; permission
                // type 4 performs the delete.
                delI = v.tag as Int - 200
                //删除设备上的表盘
                grantedPermissionType = 4
                openPermissionWriteStorage()
            }
        })
    }

    /**
     * 底部表盘点击
     * 发送到手表
     */
    override fun onWatchFaceSelectedClickImageIcon(v: View)
    {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastOnClickedSelectedImageIconTime < 1000)
        {
            LogUtil.e(TAG, "一秒内重复点击1")
            return
        }
        lastOnClickedSelectedImageIconTime = currentTime
        // Click tags are 100 + position, so tag 101 is position 1; out-of-range positions are
        // ignored, and the face's number is parsed from its stored path.
        val tag = v.tag as Int - 100 //查阅索引
        if (tag >= 0 && tag < smallPathList!!.size)
        {
            val path = smallPathList!![tag]
            curSendIndex = returnParseLongValue(path)
            LogUtil.i(TAG, "onWatchFaceSelectedClickImageIcon...tag: $tag,path: $path,curSendIndex: $curSendIndex")

            sendToWatch()
        }
    }

    // Returns a CRC of the big-size RGB555 conversion of prefix + timeStamp + ".bmp", or 0 if the
    // image cannot be loaded; setWatchFaceListOrder compares these values to find the same picture
    // stored under different numbers.
    private fun returnCrcValue(path: String?, timeStamp: Long): Int
    {
        val bitmap = ImageUtil.getBitmap("$path$timeStamp.bmp", bigWidth, bigWidth)
        return if (bitmap != null)
        {
            val bigArray = ImageUtil.rgb888ToRGB555(bitmap, bigWidth, bigWidth, false, 5)
            val crc = OtaUtil.bytesToLong(OtaUtil.crc16(bigArray, isWBT21), 0, 1).toInt()
            recycledBitmap(bitmap)
            crc
        }
        else
        {
            0
        }
    }

    /**
     * 验证图片是否加入到喜爱列阵
     *
     * @param otherPath 临时路径
     * isAdd true：新增,或者将已存在的放在右末端
     * isAdd false：删除
     */
    private fun setWatchFaceListOrder(otherPath: String, isAdd: Boolean)
    {
        // Parses the number from the path, then takes the file's MD5 and the CRC of the merged
        // image for that number.
        val timeStamp = returnParseLongValue(otherPath)
        val md5 = FileUtil.getFileMD5(File(otherPath))
        val newTimeStamp_crc = returnCrcValue(mergePath, timeStamp)
        var containNum = -1

        // 判断是否有相同crc的图
        for (i in smallPathList!!.indices)
        {
            // Scanning stops at the first entry without "watchFaceSmall" in its path, leaving the
            // remaining entries unchecked.
            val split = smallPathList!![i].split("watchFaceSmall".toRegex()).dropLastWhile { it.isEmpty() }
            if (split.size < 2)
            {
                break
            }
            val newTimeStamp = returnParseLongValue(smallPathList!![i])
            if (returnCrcValue(mergePath, newTimeStamp) == newTimeStamp_crc)
            {
                containNum = i
                break
            }
        }

        // An entry with the same CRC exists. The first entry whose file MD5 equals the new file's
        // MD5 is removed, then the new path is appended and the row is saved, so the picture moves
        // to the end.
        if (containNum >= 0 && isAdd)
        {
            LogUtil.i(TAG, "num >= 0 && isAdd 执行了,删除同一个crc的图")
            for (i in smallPathList!!.indices)
            {
                val newPath = smallPathList!![i]
                val newMd5Value = FileUtil.getFileMD5(File(newPath))
                val newTimeStamp = returnParseLongValue(smallPathList!![i])
                LogUtil.i(TAG, "newtimeStamp: $newTimeStamp")
                if (newMd5Value != null && newMd5Value == md5)
                {
                    smallPathList?.removeAt(i)
                    break
                }
            }
            smallPathList?.add(otherPath)
            resetCurrentPathAndList()
        }
        else
        {
            // No entry has the same CRC, so it looks for an entry whose path contains otherPath.
            var containNumTmp = -1
            for (i in smallPathList!!.indices)
            {
                if (smallPathList!![i].contains(otherPath))
                {
                    containNumTmp = i
                    break
                }
            }
            LogUtil.i(TAG, "containNum：$containNumTmp")
            if (containNumTmp >= 0)
            {
                //需要放到最右端
                if (isAdd)
                {
                    if (containNumTmp == smallPathList!!.size - 1)
                    {
                        return
                    }
                    // Shifts the later entries left and puts otherPath last, e.g. [a,b,c,d] with b
                    // becomes [a,c,d,b].
                    for (i in containNumTmp until smallPathList!!.size - 1)
                    {
                        smallPathList!![i] = smallPathList!![i + 1]
                    }
                    smallPathList!![smallPathList!!.size - 1] = otherPath
                    resetCurrentPathAndList()
                }
                else
                {
                    removeSmallListIndex(containNumTmp)
                }
            }
            else
            {
                if (isAdd)
                {
                    var i: Int
                    // A new path is appended while the row has fewer than four entries; otherwise
                    // the entries shift left, dropping the oldest, e.g. [a,b,c,d] plus e gives
                    // [b,c,d,e].
                    if (smallPathList!!.size < 4)
                    {
                        smallPathList?.add(otherPath)
                    }
                    else
                    {
                        i = 1
                        val number = smallPathList!!.size
                        while (i < number)
                        {
                            smallPathList!![i - 1] = smallPathList!![i]
                            i++
                        }
                        smallPathList!![smallPathList!!.size - 1] = otherPath

                    }
                    resetCurrentPathAndList()
                }
                else
                {
                    LogUtil.i(TAG, "问题路径backgroundStyle：$otherPath")
                }
            }
        }
    }

    /**
     * 从小图路径解析时间戳，失败返回-1
     */
    private fun returnParseLongValue(path: String?): Long
    {
        var newTimeStamp: Long = -1
        try
        {
            // Strips the small-image prefix and ".bmp" and parses the rest, e.g. smallPath +
            // "12.bmp" gives 12; a null path or a path with another prefix lands in the catch and
            // yields -1.
            newTimeStamp = path!!.replace(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP.replace("Temp.bmp", ""), "").replace(".bmp", "").toLong()
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

        return newTimeStamp
    }

    private fun recycledBitmap(srcBitmap_merge: Bitmap?)
    {
        if (srcBitmap_merge != null && !srcBitmap_merge.isRecycled)
        {
            srcBitmap_merge.recycle()
        }
    }

    override fun onLongClick(v: View): Boolean
    {
        // Returning false leaves the long press unconsumed.
        return false
    }

    private fun updateLeftPage()
    {

    }
}
