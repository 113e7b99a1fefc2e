/*
 * Shows the watch faces for the connected band in 12-hour or 24-hour mode, reads the band's
 * current face when the screen opens, and writes a chosen face back over Bluetooth. initData asks
 * the band for its time-surface setting. onBluetoothSuccess then uses the returned int array to
 * set the 12/24 mode, rebuild the face list for the device type and highlight the matching entry.
 * Tapping a grid item sends that face and keeps it in mTmpFace, and it becomes mCurrFace only
 * after the set command succeeds. Switching the 12/24 buttons rebuilds the list and highlights
 * mCurrFace again, so it stays selected only if an entry in the new list equals it.
 */
package cn.selnorex.common.view.ui.setting

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import cn.selnorex.common.R
import cn.selnorex.common.adapter.BandFaceAdapter
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.model.BandWatchFace
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil
import java.util.ArrayList
import java.util.Calendar

@SuppressLint("StaticFieldLeak")
class SettingBandFaceL38UI(context: Context) : BaseUI(context) {

    // 12小时、24小时的按钮
    private var mBtn12Hours: Button? = null
    private var mBtn24Horus: Button? = null
    /**
     * Drives both the button styling in initButtonView and which catalogue loadFaceList builds, so
     * both must run again after it changes.
     */
    private var mIs12Hours: Boolean = false

    private var mGridBandFace: GridView? = null
    private var mAdapter: BandFaceAdapter? = null
    private var mWatchFaces: MutableList<BandWatchFace>? = null
    private var mScreenFormat: Int = 0

    /**
     * Face the band last confirmed, used to restore the highlight after any list rebuild.
     */
    private var mCurrFace: BandWatchFace? = null
    /**
     * Face the user tapped that has not yet been confirmed by the band, promoted to mCurrFace only
     * on SET_TIME_SURFACE_SETTING success.
     */
    private var mTmpFace: BandWatchFace? = null

    /**
     * 判断当前时间是否为白天（当天0点至18点之间）
     */
    private val isLight: Boolean
        get() {
            // The window runs from the start of the day set by TimeUtil.resetDayStart up to 18:00
            // of that day and is half-open, so 17:59 counts as day and exactly 18:00 counts as
            // night.
            val now = System.currentTimeMillis()
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = now
            TimeUtil.resetDayStart(calendar)
            // Milliseconds are cleared so that both boundaries fall on whole seconds.
            calendar.set(Calendar.MILLISECOND, 0)
            val lightBegin = calendar.timeInMillis
            calendar.set(Calendar.HOUR_OF_DAY, 18)
            val lightEnd = calendar.timeInMillis
            return lightBegin <= now && now < lightEnd
        }

    override fun getID(): String {
        return ID.SETTING_BAND_FACE
    }

    override fun init() {
        // Defaults to 12-hour styling until the band replies. initView must run before
        // initButtonView because the buttons are looked up there.
        mIs12Hours = true
        initView()
        initButtonView()
    }

    override fun goBack() {
        super.goBack()
        // Switches to SettingUI first and then removes this screen from the manager.
        UIManager.changeUI(SettingUI::class.java)
        UIManager.deleteUI(javaClass)
    }

    @SuppressLint("InflateParams")
    private fun initView() {
        middle = View.inflate(context, R.layout.ui_setting_band_face, null) as ViewGroup
        // The layout is shared, so the L11-specific section is hidden for this screen.
        middle?.findViewById<View>(R.id.ll_setting_band_face_l11)?.visibility = View.GONE
        mBtn12Hours = middle?.findViewById(R.id.btn_12_hours)
        mBtn24Horus = middle?.findViewById(R.id.btn_24_hours)
        mGridBandFace = middle?.findViewById(R.id.grid_band_face)

        mBtn12Hours?.setOnClickListener(this)
        mBtn24Horus?.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // The query is sent only while the watch is connected. The progress dialog opened here is
        // closed by the GET branch of onBluetoothSuccess or by onBluetoothFail.
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false, false)
            pvBluetoothCall.getTimeSurfaceSetting(pvBluetoothCallback)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    private fun initButtonView() {
        // The active mode button gets white text on the blue selector, and the other button gets
        // light text on the blank floor image.
        mBtn12Hours?.setTextColor(if (!mIs12Hours) context.resources.getColor(R.color.colorTextCustomLight) else Color.WHITE)
        mBtn24Horus?.setTextColor(if (mIs12Hours) context.resources.getColor(R.color.colorTextCustomLight) else Color.WHITE)
        mBtn12Hours?.background = if (!mIs12Hours)
            context.resources.getDrawable(R.mipmap.setting_img_floor_blank)
        else
            context.resources.getDrawable(R.drawable.blue_button_selector)
        mBtn24Horus?.background = if (mIs12Hours)
            context.resources.getDrawable(R.mipmap.setting_img_floor_blank)
        else
            context.resources.getDrawable(R.drawable.blue_button_selector)
    }

    private fun restoreWatchFace(bandWatchFace: BandWatchFace?) {
        // Marks each entry that equals the given face as selected and clears all the others, so a
        // null or unmatched face leaves nothing highlighted. This expects mWatchFaces to be set
        // already, which every caller arranges by calling loadFaceList first or by reaching this
        // only through a tap on a loaded grid.
        for (i in mWatchFaces!!.indices) {
            if (mWatchFaces!![i] == bandWatchFace) {
                mWatchFaces!![i].isSelect = true
                LogUtil.i(TAG, "restoreWatchFace->i:$i")
            } else {
                mWatchFaces!![i].isSelect = false
            }
        }
        if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
    }

    /**
     * 加载表盘列表
     */
    private fun loadFaceList() {
        if (mWatchFaces == null) {
            mWatchFaces = ArrayList()
        }
        // The same list instance is reused and cleared, while the adapter is recreated below each
        // time.
        mWatchFaces!!.clear()

        // The second int is 2 for every 12-hour entry and 1 for every 24-hour entry, the same
        // value the GET handler tests to choose the mode. A device type not listed here leaves the
        // list empty.
        if (mIs12Hours) {
            when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                "L28U", "L38U" -> {
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_1, false, 4, 2, 0, 0, 0, 4, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_2, false, 6, 2, 0, 0, 0, 2, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_3, false, 5, 2, 1, 0, 0, 3, 0, 0))
                    // The L38U check adds one face in each half, so the 12-hour list has 10
                    // entries on L38U and 8 on L28U.
                    if (DiffUIFromDeviceTypeUtil.returnDeviceType() == "L38U") {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_4, false, 5, 2, 1, 0, 0, 1, 1, 0))
                    }
                    // The day or night image is chosen once, when the list is built, and is not
                    // refreshed later. Both variants carry identical numbers, so either one
                    // matches the same band reading.
                    if (isLight) {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_5, false, 5, 2, 0, 0, 0, 0, 0, 0))
                    } else {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_night_5, false, 5, 2, 0, 0, 0, 0, 0, 0))
                    }

                    // Second group repeats the first with the seventh value set to 1 instead of 0.
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_1, false, 4, 2, 0, 0, 1, 4, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_2, false, 6, 2, 0, 0, 1, 2, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_3, false, 5, 2, 1, 0, 1, 3, 0, 0))
                    if (DiffUIFromDeviceTypeUtil.returnDeviceType() == "L38U") {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_9, false, 5, 2, 1, 0, 1, 1, 1, 0))
                    }
                    if (isLight) {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_10, false, 5, 2, 0, 0, 1, 0, 0, 0))
                    } else {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_12_night_10, false, 5, 2, 0, 0, 1, 0, 0, 0))
                    }
                }
                "L38I_OEM1_Portronics" -> {
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_watchface_01_12h, false, 5, 2, 1, 0, 0, 0, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_watchface_02_12h, false, 5, 2, 1, 0, 1, 0, 0, 0))
                }
                "L38I_3Plus" -> {
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_12h_01, false, 0, 2, 0, 0, 0, 0, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_12h_04, false, 0, 2, 0, 0, 1, 0, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_12h_03, false, 4, 2, 1, 0, 0, 0, 1, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_12h_05, false, 4, 2, 1, 0, 1, 0, 1, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_12h_02, false, 4, 2, 0, 0, 0, 0, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_12h_06, false, 4, 2, 0, 0, 1, 0, 0, 0))
                }
            }

        } else {
            when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                "L28U", "L38U" -> {
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_1, false, 4, 1, 0, 0, 0, 4, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_2, false, 6, 1, 0, 0, 0, 2, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_3, false, 5, 1, 1, 0, 0, 3, 0, 0))
                    if (DiffUIFromDeviceTypeUtil.returnDeviceType() == "L38U") {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_4, false, 5, 1, 1, 0, 0, 1, 1, 0))
                    }
                    if (isLight) {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_5, false, 5, 1, 0, 0, 0, 0, 0, 0))
                    } else {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_night_5, false, 5, 1, 0, 0, 0, 0, 0, 0))
                    }

                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_6, false, 4, 1, 0, 0, 1, 4, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_7, false, 6, 1, 0, 0, 1, 2, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_8, false, 5, 1, 1, 0, 1, 3, 0, 0))
                    if (DiffUIFromDeviceTypeUtil.returnDeviceType() == "L38U") {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_9, false, 5, 1, 1, 0, 1, 1, 1, 0))
                    }
                    if (isLight) {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_10, false, 5, 1, 0, 0, 1, 0, 0, 0))
                    } else {
                        mWatchFaces!!.add(BandWatchFace(R.mipmap.l38u_watchface_24_night_10, false, 5, 1, 0, 0, 1, 0, 0, 0))
                    }
                }
                "L38I_OEM1_Portronics" -> {
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_watchface_01_24h, false, 5, 1, 1, 0, 0, 0, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_watchface_02_24h, false, 5, 1, 1, 0, 1, 0, 0, 0))
                }
                "L38I_3Plus" -> {
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_24h_01, false, 0, 1, 0, 0, 0, 0, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_24h_04, false, 0, 1, 0, 0, 1, 0, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_24h_03, false, 4, 1, 1, 0, 0, 0, 1, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_24h_05, false, 4, 1, 1, 0, 1, 0, 1, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_24h_02, false, 4, 1, 0, 0, 0, 0, 0, 0))
                    mWatchFaces!!.add(BandWatchFace(R.mipmap.l38i_3plus_24h_06, false, 4, 1, 0, 0, 1, 0, 0, 0))
                }
            }
        }

        // A new adapter and click listener are attached on every rebuild, so the grid always
        // reflects the current mode's list.
        mAdapter = BandFaceAdapter(context, mWatchFaces!!)
        mGridBandFace?.adapter = mAdapter
        mGridBandFace?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                LogUtil.i(TAG, "mGridBandFace->onItemClick")
                // The tapped face is held as pending rather than current, so a failed write leaves
                // the old highlight in place.
                val bandWatchFace = parent.adapter.getItem(position) as BandWatchFace
                mTmpFace = bandWatchFace
                DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false)
                // Eight of the face's fields are sent in this order. The image resource and the
                // selected flag stay on the phone.
                pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, bandWatchFace.dateFormat,
                        bandWatchFace.timeFormat, bandWatchFace.batteryFormat, bandWatchFace.lunarFormat,
                        bandWatchFace.screenFormat, bandWatchFace.backgroudStyle, bandWatchFace.sportDataFormat,
                        bandWatchFace.usernameFormat)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_12_hours -> {
                // Pressing the mode that is already active does nothing, so the list is not
                // rebuilt and the highlight is kept.
                if (mIs12Hours) {
                    return
                }
                mIs12Hours = true
                initButtonView()
                // The order matters: loadFaceList reads mIs12Hours, and restoreWatchFace needs the
                // freshly built list.
                loadFaceList()
                restoreWatchFace(mCurrFace)
            }
            R.id.btn_24_hours -> {
                if (!mIs12Hours) {
                    return
                }
                mIs12Hours = false
                initButtonView()
                loadFaceList()
                restoreWatchFace(mCurrFace)
            }
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_TIME_SURFACE_SETTING -> {
                DialogUtil.closeDialog()
                // Index 1 equal to 2 means 12-hour; any other value, such as 1, selects 24-hour.
                mIs12Hours = bluetoothDataIntArray!![1] == 2
                initButtonView()
                loadFaceList()
                // The number of band values copied depends on the device type, with the rest
                // filled with 0 to match the zeros in that type's catalogue entries. For example,
                // L38I_OEM1_Portronics keeps indices 0 to 5 and sets the last two to 0. An
                // unlisted type leaves mCurrFace unchanged.
                when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                    "L28U", "L38U" -> {
                        mCurrFace = BandWatchFace(bluetoothDataIntArray!![0], bluetoothDataIntArray!![1], bluetoothDataIntArray!![2], bluetoothDataIntArray!![3], bluetoothDataIntArray!![4], bluetoothDataIntArray!![5], bluetoothDataIntArray!![6], bluetoothDataIntArray!![7])
                    }
                    "L38I_OEM1_Portronics" -> {
                        mCurrFace = BandWatchFace(bluetoothDataIntArray!![0], bluetoothDataIntArray!![1], bluetoothDataIntArray!![2], bluetoothDataIntArray!![3], bluetoothDataIntArray!![4], bluetoothDataIntArray!![5], 0, 0)
                    }
                    "L38I_3Plus" -> {
                        mCurrFace = BandWatchFace(bluetoothDataIntArray!![0], bluetoothDataIntArray!![1], bluetoothDataIntArray!![2], bluetoothDataIntArray!![3], bluetoothDataIntArray!![4], bluetoothDataIntArray!![5], bluetoothDataIntArray!![6], 0)
                    }
                }
                // Runs after loadFaceList, so the highlight is applied to the list for the mode
                // just read from the band.
                restoreWatchFace(mCurrFace)
            }
            PVBluetoothCallback.BluetoothCommandType.SET_TIME_SURFACE_SETTING -> {
                ViewUtil.showToastSuccess(context)
                // The pending face is now confirmed by the band and becomes the one restored on
                // later mode switches.
                mCurrFace = mTmpFace
                restoreWatchFace(mCurrFace)
            }
            else -> {
            }
        }
        LogUtil.i(TAG, "onBluetoothSuccess")
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // The dialog is closed for every failure type before the specific toast is shown. mTmpFace
        // is not promoted, so the highlight stays on the last confirmed face.
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_TIME_SURFACE_SETTING -> {
                LogUtil.i(TAG, "获取表盘图失败")
                ViewUtil.showToast(context, R.string.s_get_band_fale_failed)
            }
            PVBluetoothCallback.BluetoothCommandType.SET_TIME_SURFACE_SETTING -> {
                LogUtil.i(TAG, "设置表盘图失败")
                ViewUtil.showToastFailed(context, false)
            }
            else -> {
            }
        }
        LogUtil.i(TAG, "onBluetoothFail")
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = SettingBandFaceL38UI::class.java.simpleName
    }
}
