/*
 * Shows the watch-face settings screen: a preview of the face in use and two buttons that lead to
 * the default-face list and the personal-background home page. initData may ask the watch for its
 * time-surface setting and then always calls initWatchFaces; when that reply arrives,
 * onBluetoothSuccess may first recompute which stored picture is current (titan package only) and
 * then runs initWatchFaces again. The preview comes from a built-in resource array indexed through
 * backgroundStyle, unless a stored custom picture exists and the style lies past that array; then
 * storage permission is requested and grantedWriteStorageDetail draws the file. State is shared
 * through pvSpCall preferences: the current-show path, the ordered picture string, query_max_index
 * and backgroundStyle.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.CircleImageView
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.ImageUtil
import cn.selnorex.presenter.util.LogUtil

import java.io.File

class SettingWatchFacesUI(context: Context) : BaseUI(context) {
    /**
     * Preview image; its scale and source are set in initWatchFaces, initTitanWatchFaces or
     * grantedWriteStorageDetail.
     */
    private var iv_setting_watch_faces_img: CircleImageView? = null
    /**
     * Background view styled by DiffUIFromDeviceTypeUtil.updateWatchFaceUIBG on every
     * initWatchFaces call.
     */
    private var setting_watch_face_bg: CircleImageView? = null
    /**
     * Custom picture path, reloaded from SP_WATCH_FACE_CURRENT_SHOW on each initWatchFaces; it
     * must be set before the permission request because grantedWriteStorageDetail decodes it.
     */
    private var currentShowPath: String? = null

    override fun init() {
        val view = View.inflate(context, R.layout.ui_setting_watch_face, null)
        // The findViewById calls below search this inflated layout through middle.
        middle = view as ViewGroup

        iv_setting_watch_faces_img = middle?.findViewById(R.id.iv_setting_watch_faces_img)
        setting_watch_face_bg = middle?.findViewById(R.id.setting_watch_face_bg)
        val btn_select_default_watch_face = middle?.findViewById<Button>(R.id.btn_select_default_watch_face)
        val btn_select_my_watch_face = middle?.findViewById<Button>(R.id.btn_select_my_watch_face)
        // The !! throws if the layout lacks either button; one array feeds both the styling and
        // the listener registration, so both always cover the same buttons.
        val needToSetBlueButton = arrayOf(btn_select_default_watch_face!!, btn_select_my_watch_face!!)
        //根据设备类型更新UI
        // Update the UI according to the device type
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(*needToSetBlueButton)
        // Routes clicks on both buttons to onClick.
        setOnClickListener(*needToSetBlueButton)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Without a bound watch, the screen returned by returnBackStartBindUI opens instead of
            // the default-face list.
            R.id.btn_select_default_watch_face -> {
                //默认表盘
                UIManager.changeUI(if (ToolUtil.checkWatchBindState()) SettingWatchFacesDefaultUI::class.java else DiffUIFromCustomTypeUtil.returnBackStartBindUI(), false)
            }
            R.id.btn_select_my_watch_face -> {
                //个人表盘背景
                UIManager.changeUI(SettingWatchFacesHomePageUI::class.java, false)
            }
        }
    }

    override fun initData() {
        // The watch is queried only when checkWatchStateAll passes; otherwise the preview uses the
        // stored values. The reply reaches onBluetoothSuccess, which runs initWatchFaces again, so
        // the preview can be drawn twice.
        if (ToolUtil.checkWatchStateAll(context, pvBluetoothCall)) {
            //重新同步的表盘时间需要重新获取一下背景图片
            pvBluetoothCall.getTimeSurfaceSetting(pvBluetoothCallback)
        }
        initWatchFaces()
    }

    private fun initWatchFaces() {
        currentShowPath = pvSpCall.getSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, 1) as String?
        DiffUIFromDeviceTypeUtil.updateWatchFaceUIBG(context, setting_watch_face_bg!!)//更新选择器背景UI
        val chinese = ToolUtil.isChinese()
        // A timeFormat of 1 is treated as 24-hour.
        val is24Hour = pvSpCall.timeFormat == 1
        val faceResIds = DiffUIFromDeviceTypeUtil.updateDefaultWatchFaceArray(chinese, is24Hour)//表盘资源数组
        // Only this package and device type pair gets the 1.27 scale; every other case gets 1.51.
        if (PublicConstant.aigoPackageName == GlobalApplication.context!!.packageName && "P02AGZ" == DeviceConfig.getDeviceType()) {
            iv_setting_watch_faces_img?.scaleX = 1.27f
            iv_setting_watch_faces_img?.scaleY = 1.27f
        } else {
            iv_setting_watch_faces_img?.scaleX = 1.51f
            iv_setting_watch_faces_img?.scaleY = 1.51f
        }
        // The titan package is handled wholly by initTitanWatchFaces and returns here, so the rest
        // of this method serves the other packages.
        if (PublicConstant.titanPackageName == GlobalApplication.context!!.packageName) {
            //TITAN 显示需要特别处理
            initTitanWatchFaces(currentShowPath, pvSpCall.backgroundStyle, faceResIds.size)
            return
        }
        // A custom picture wins when the path is non-empty, the file exists and the style exceeds
        // the array size; with 8 faces, style 9 takes this path while style 8 falls through to the
        // resource lookup. The bitmap is drawn later by grantedWriteStorageDetail.
        if (!TextUtils.isEmpty(currentShowPath) && File(currentShowPath!!).exists() && pvSpCall.backgroundStyle > faceResIds.size) {
            grantedPermissionType = 0
            openPermissionWriteStorage()
            return
        }

        var backgroundStyle = pvSpCall.backgroundStyle

        if (PublicConstant.titanPackageName == GlobalApplication.context!!.packageName) {
            when {
                backgroundStyle == 1 -> backgroundStyle = 0
                backgroundStyle == 2 -> backgroundStyle = 1
                backgroundStyle == 3 -> backgroundStyle = 2
                backgroundStyle == 4 -> backgroundStyle = 3
                backgroundStyle == 5 -> backgroundStyle = 4
                backgroundStyle == 6 -> backgroundStyle = 5
                backgroundStyle == 7 -> backgroundStyle = 6
                backgroundStyle == 14 -> backgroundStyle = 7
            }
        }
        // The result is used directly as an array index on the next line, so it has to lie in 0
        // until faceResIds.size.
        val changeBackgroundType = DiffUIFromCustomTypeUtil.changeBackgroundType(backgroundStyle, faceResIds.size)

        iv_setting_watch_faces_img?.setImageResource(faceResIds[changeBackgroundType])

        // Removes the current picture from the stored order string, whose entries end in "&";
        // "a&b&" with current "a" becomes "b&", and a path stored without "&" is removed on its
        // own.
        if (!TextUtils.isEmpty(currentShowPath)) {
            var sortListStr = pvSpCall.getSPValue(PublicConstant.SP_ORDER_OF_WATCH_FACE_LIST, 1) as String?
            val oldStr = sortListStr?.contains(currentShowPath!! + "&") ?: false

            if (oldStr) {
                if (sortListStr != null)
                    // The path is used as a regular-expression pattern, not as literal text.
                    sortListStr = Regex(currentShowPath!! + "&").replace(sortListStr, "")
            } else {
                if (sortListStr != null && sortListStr.contains(currentShowPath!!))
                    sortListStr = Regex(currentShowPath ?: "").replace(sortListStr, "")
            }
            // Written back even when nothing was removed, including a null value.
            pvSpCall.setSPValue(PublicConstant.SP_ORDER_OF_WATCH_FACE_LIST, sortListStr)

            LogUtil.i(TAG, "sortListStr:$sortListStr")
        }
    }

    /**
     * For the titan package the custom-picture threshold is watchSize - 1, one lower than in
     * initWatchFaces: with 8 faces, style 8 with an existing file already opens the permission
     * path. Otherwise styles 8 to 13 map to index 0, 14 maps to 7, and any other style drops by
     * one, so style 1 shows entry 0.
     */
    fun initTitanWatchFaces(currentShowPath: String?, backgroundStyle: Int, watchSize: Int) {
        var backgroundStyle = getTitanBackgroundStyle(backgroundStyle)
        if (!TextUtils.isEmpty(currentShowPath) && File(currentShowPath!!).exists() && backgroundStyle > watchSize - 1) {
            grantedPermissionType = 0
            openPermissionWriteStorage()
            return
        }
        when {
            backgroundStyle > 7 && backgroundStyle < 14 -> {
                backgroundStyle = 0
            }
            backgroundStyle == 14 -> backgroundStyle = 7
            else -> {
                --backgroundStyle
            }
        }
        // watchSize comes from the caller, while the resource array is rebuilt just below with the
        // same language and clock-format inputs.
        val changeBackgroundType = DiffUIFromCustomTypeUtil.changeBackgroundType(backgroundStyle, watchSize)

        val chinese = ToolUtil.isChinese()
        val is24Hour = pvSpCall.timeFormat == 1
        val faceResIds = DiffUIFromDeviceTypeUtil.updateDefaultWatchFaceArray(chinese, is24Hour)//表盘资源数组

        iv_setting_watch_faces_img?.setImageResource(faceResIds[changeBackgroundType])

        // Same order-string cleanup as in initWatchFaces.
        if (!TextUtils.isEmpty(currentShowPath)) {
            var sortListStr = pvSpCall.getSPValue(PublicConstant.SP_ORDER_OF_WATCH_FACE_LIST, 1) as String?
            val oldStr = sortListStr?.contains(currentShowPath!! + "&") ?: false

            if (oldStr) {
                if (sortListStr != null)
                    sortListStr = Regex(currentShowPath!! + "&").replace(sortListStr, "")
            } else {
                if (sortListStr != null && sortListStr.contains(currentShowPath!!))
                    sortListStr = Regex(currentShowPath).replace(sortListStr, "")
            }
            pvSpCall.setSPValue(PublicConstant.SP_ORDER_OF_WATCH_FACE_LIST, sortListStr)

            LogUtil.i(TAG, "sortListStr:$sortListStr")
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // Only the time-surface reply is handled; other command types are ignored.
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_TIME_SURFACE_SETTING) {
            LogUtil.e(TAG, "id = " + pvSpCall.backgroundStyle)
            if (pvSpCall.backgroundStyle == 11) {//最多只能同步3张表盘
                // Style 11 is stored as query_max_index, which parseCurtShowPic later compares
                // against.
                pvSpCall.setSPValue("query_max_index", pvSpCall.backgroundStyle)
            }

            // Titan package only: the resource array is built, and the chain goes on only when the
            // style is past its last index, that is when a custom picture is selected; inside the
            // final let, it is that array.
            if (PublicConstant.titanPackageName == GlobalApplication.context!!.packageName) {
                ToolUtil.isChinese().let {
                    val is24Hour = pvSpCall.timeFormat == 1
                    DiffUIFromDeviceTypeUtil.updateDefaultWatchFaceArray(it, is24Hour)//表盘资源数组
                }.takeIf {
                    pvSpCall.backgroundStyle > it.size - 1
                }?.let {
                    val sortListStr = pvSpCall.getSPValue(PublicConstant.SP_ORDER_OF_WATCH_FACE_LIST, 1) as String?
                    LogUtil.e(TAG, "sortListStr = $sortListStr")
                    val sortList = mutableListOf<String>()
                    if (sortList.size > 0)
                        sortList.clear()
                    // The order string is split on "&" with empty pieces dropped, so "p1&p2&"
                    // gives [p1, p2]; a string without "&" becomes one entry, and a null or empty
                    // string leaves the list empty.
                    if (!sortListStr.isNullOrEmpty()) {
                        if (sortListStr.contains("&")) {
                            sortListStr.split("&").forEach {
                                if (!TextUtils.isEmpty(it))
                                    sortList.add(it)

                            }
                        } else {
                            sortList.add(sortListStr)
                        }
                    }
                    // The picture slot is the style minus the array size; with 8 faces, style 9
                    // gives 1 and stores sortList[1] as current, provided the index falls inside
                    // the list.
                    val index = pvSpCall.backgroundStyle - it.size
                    if (index < sortList.size && (pvSpCall.backgroundStyle - it.size) > -1) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, sortList[pvSpCall.backgroundStyle - it.size])
                    }
                    // May overwrite the value just stored, based on the slot and the highest slot
                    // seen.
                    parseCurtShowPic(sortList)
                }
            }
            // Runs for every package once the reply arrives, redrawing the preview from the
            // updated preferences.
            initWatchFaces()
        }
    }


    /**
     * Picks the current picture from the slot (backgroundStyle 8 to 11), the highest slot seen and
     * the list length; an empty list clears the current-show value.
     */
    private fun parseCurtShowPic(smallPathList: MutableList<String>?) {
        if (smallPathList!!.size == 0) {
            pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
            return
        }
        // The !! above throws on a null list, and this value is cast straight to Int.
        var max_index = pvSpCall.getSPValue("query_max_index", 2) as Int
        val cur_index = pvSpCall.backgroundStyle
        LogUtil.e(TAG, "old...max_index:$max_index  cur_index:$cur_index")

        // The stored maximum is only ever raised here, never lowered.
        if (cur_index in 8..11 && cur_index > max_index) {
            pvSpCall.setSPValue("query_max_index", cur_index)
            max_index = cur_index
            LogUtil.e(TAG, "new...max_index:$cur_index  cur_index:$cur_index")
        }

        // When a branch matches, the chosen entry counts back from the end of the list by
        // max_index minus cur_index: slot 9 with two pictures gives entry 1 for max 9 and entry 0
        // for max 10. Unmatched cases clear the value in some branches and leave it untouched in
        // others. Slots outside 8 to 11 change nothing.
        when (cur_index) {
            8 -> {
                if (smallPathList != null && smallPathList.size == 1) {//只有一张画面的情况
                    if (max_index == 8) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
                    } else {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                    }
                    return
                } else if (smallPathList != null && smallPathList.size == 2) {//只有两张画面的情况
                    if (max_index == 9) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
                    } else {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                    }
                    return
                } else if (smallPathList != null && smallPathList.size == 3) {//有三张画面的情况
                    if (max_index == 10) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
                    } else {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                    }
                    return
                }
                // Lists longer than three pictures use entry cur_index minus 8; the same holds for
                // the fallbacks of the other slots.
                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
            }
            9 -> {
                if (smallPathList != null && smallPathList.size == 1) {//只有一张画面的情况
                    if (max_index == 9) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
                    } else {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                    }
                    return
                } else if (smallPathList != null && smallPathList.size == 2) {//只有两张画面的情况
                    if (max_index == 9) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[1])
                    } else if (max_index == 10) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
                    } else {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                    }
                    return
                } else if (smallPathList != null && smallPathList.size == 3) {//有三张画面的情况
                    if (max_index == 10) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[1])
                    } else if (max_index == 11) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
                    }
                    return
                }
                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[1])
            }
            10 -> {
                if (smallPathList != null && smallPathList.size == 1) {//只有一张画面的情况
                    if (max_index == 10) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
                    } else {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
                    }
                    return
                } else if (smallPathList != null && smallPathList.size == 2) {//只有两张画面的情况
                    if (max_index == 10) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[1])
                    } else if (max_index == 11) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
                    }
                    return
                } else if (smallPathList != null && smallPathList.size == 3) {//有三张画面的情况
                    if (max_index == 10) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[2])
                    } else if (max_index == 11) {
                        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[1])
                    }
                    return
                }
                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[2])
            }
            11 -> {
                if (smallPathList != null && smallPathList.size == 1) {//只有一张画面的情况
                    pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[0])
                    return
                } else if (smallPathList != null && smallPathList.size == 2) {//只有两张画面的情况
                    pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[1])
                    return
                } else if (smallPathList != null && smallPathList.size == 3) {//有三张画面的情况
                    pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[2])
                    return
                }
                pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, smallPathList[3])
            }
            else -> {
            }
        }
    }

    /**
     * Returns its argument unchanged; initTitanWatchFaces passes the stored style through it.
     */
    fun getTitanBackgroundStyle(backgroundStyle: Int): Int {
        return backgroundStyle
    }

    override fun goBack() {
        // Back always leads to SettingUI.
        UIManager.changeUI(SettingUI::class.java)
    }

    override fun getID(): String {
        return ID.SETTING_WATCH_FACES
    }

    override fun grantedWriteStorageDetail() {
        // Called once storage permission is granted; decodes currentShowPath at 240 by 240 into
        // the preview.
        iv_setting_watch_faces_img?.setImageBitmap(ImageUtil.getBitmap(currentShowPath, 240, 240))
    }

    companion object {
        private val TAG = SettingWatchFacesUI::class.java.simpleName
    }

}
