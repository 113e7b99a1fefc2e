/*
 * Shows a night-mode picker for the watch: four preview rows, each with a left and a right image,
 * where one combined index marks exactly one image and is turned into a mode number plus a side
 * flag for the watch. init builds the rows and inflates the list; initData then sizes it, attaches
 * the adapter, restores the selection from stored preferences and, when the device needs it, asks
 * the watch for its current mode. A tap checks the Bluetooth link, highlights the image and sends
 * setAnalogMode. The result handler goes back on success or restores the stored selection on
 * failure.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.R
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.WatchScale
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.WatchScaleRecyclerAdapter
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

class SettingAdvancedNightModeUI(context: Context) : BaseUI(context) {

    private var adapter: WatchScaleRecyclerAdapter? = null

    private var rlv_watch_face_default: RecyclerView? = null

    /**
     * 当前的 左右表盘 选中情况的
     */
    private var curIndex = -1

    private var is24h: Boolean = false

    /**
     * 总长度
     */
    private var size: Int = 0

    /**
     * 点针位置
     */
    private val pointIndex = 5

    /**
     * 模式转换成索引
     */
    private val mode2Index = intArrayOf(0, 2, 4, //0 1 2
            1, 3, 5)//3 4 5

    /**
     * 索引转换成模式
     */
    private val index2Mode = intArrayOf(
            1, 4, 2,
            5, 3, 6)

    /**
     * 模拟表盘列表
     */
    private var watchScales: MutableList<WatchScale>? = null

    override fun init() {
        initList()
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rlv_watch_face_default = ViewUtil.returnRecyclerView(context, middle!!)
    }

    private fun initList() {
        is24h = pvSpCall!!.timeFormat == 1
        watchScales = mutableListOf()
        watchScales!!.add(WatchScale(R.mipmap.setting_night_mode_allview0, false,
                R.mipmap.setting_night_mode_allview4, false))
        watchScales!!.add(WatchScale(R.mipmap.setting_night_mode_allview2, false,
                R.mipmap.setting_night_mode_allview6, false))

        watchScales!!.add(WatchScale(R.mipmap.setting_night_mode_allview3, false,
                R.mipmap.setting_night_mode_allview7, false))
        // Fourth row: a stored time format of 1 picks the 24-hour images, and any other value
        // picks the AM variants.
        watchScales!!.add(WatchScale(
                if (is24h) R.mipmap.setting_night_mode_allview1 else R.mipmap.setting_night_mode_allview1_am
                , false,
                if (is24h) R.mipmap.setting_night_mode_allview5 else R.mipmap.setting_night_mode_allview5_am
                , false))

    }

    override fun initData() {
        // size must be set before initDataFromSp, because its range check and the
        // isUpdateLeftOrRight loop depend on it; watchScales comes from init, which has to run
        // first.
        size = watchScales!!.size
        initAdapter()
        initDataFromSp()
        initDataFromWatch()
    }

    private fun initAdapter() {
        // The adapter is created and attached only once, so later initData calls reuse it.
        if (adapter == null) {
            adapter = WatchScaleRecyclerAdapter(watchScales)
            adapter!!.setOnRecyclerItemClickListener(object : OnRecyclerItemClickListener {

                override fun onItemClick(view: View, position: Int) {
                    // The click position is used directly as the combined index; nothing is
                    // highlighted or sent without a Bluetooth connection.
                    if (ToolUtil!!.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                        isUpdateLeftOrRight(position)
                        showDialog(position)
                    }
                }
            })
            rlv_watch_face_default?.adapter = adapter
        }
    }

    /**
     * 从本地读取夜间模式设置
     */
    private fun initDataFromSp() {
        var viewType = pvSpCall!!.analogModeType
        var isReverse = pvSpCall!!.analogModeScale
        if (!isReverse) {
            // Flag false: the stored type is offset past pointIndex, so type 1 gives index 6 (left
            // image of the fourth row) and type 2 gives 7 (right image of the fourth row).
            curIndex = viewType + pointIndex

        } else {
            // Flag true: modes 1..6 become 0..5 and go through mode2Index, e.g. mode 4 becomes
            // index 1 (right image of the first row) and mode 3 becomes index 4 (left image of the
            // third row).
            viewType--
            curIndex = mode2Index[viewType]
        }
        // Any index outside 0 until 2*size (0..7 with four rows) falls back to the first row's
        // left image.
        if (curIndex < 0 || curIndex >= size * 2) {
            curIndex = 0
        }
        LogUtil.i(TAG, "102---curIndex: $curIndex,analogModeScale: $isReverse")
        isUpdateLeftOrRight(curIndex)
    }

    private fun initDataFromWatch() {
        // The watch is asked only when DeviceConfig.isSupportProtocolSet is false and the watch
        // state check passes; the loading dialog stays up until the GET_ANALOG_MODE result.
        if (!DeviceConfig.isSupportProtocolSet && ToolUtil!!.checkWatchStateAll(context, pvBluetoothCall)) {
            DialogUtil.showLoadingDialog(context, true)
            pvBluetoothCall!!.getAnalogMode(pvBluetoothCallback)
        }
    }

    /**
     * 更新左右表盘
     *
     * @param curIndex
     */
    private fun isUpdateLeftOrRight(curIndex: Int) {
        this.curIndex = curIndex
        for (i in 0..size - 1) {
            var watchScale = watchScales!!.get(i)
            // An even index selects the left image of row index/2 and an odd index the right one,
            // e.g. 5 selects the right image of the third row; every other flag is cleared.
            watchScale.isSelectLeft = if (curIndex % 2 == 0 && i == curIndex / 2) true else false
            watchScale.isSelectRight = if (curIndex % 2 != 0 && i == curIndex / 2) true else false
            watchScales!![i] = watchScale
        }
        adapter?.notifyDataSetChanged()
    }
    /**
     * 更新/发送 表盘到手表
     * @param position
     */
    private fun showDialog(position: Int) {
        if (ToolUtil!!.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            this.curIndex = position
            isUpdateLeftOrRight(curIndex)
            // Here left means index 0..5, not an even index: these indexes map through index2Mode,
            // the inverse of mode2Index, e.g. 1 becomes mode 4. Indexes 6 and 7 are sent as modes
            // 1 and 2 with the flag false.
            var isLeft = if (curIndex <= pointIndex) true else false

            DialogUtil.showLoadingDialog(context, true)

            if (isLeft && curIndex >= 0 && curIndex <= pointIndex) {
                pvBluetoothCall!!.setAnalogMode(pvBluetoothCallback, index2Mode[curIndex], isLeft)
            } else {
                pvBluetoothCall!!.setAnalogMode(pvBluetoothCallback, (curIndex - pointIndex), isLeft)
            }

        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_ANALOG_MODE -> {
                LogUtil.i(TAG, "获取夜间模式: $isSuccess")
                // Closes the loading dialog opened in initDataFromWatch; on success the selection
                // is re-read from preferences.
                DialogUtil.closeDialog()
                if (isSuccess) initDataFromSp()
            }
            PVBluetoothCallback.BluetoothCommandType.SET_ANALOG_MODE -> {
                LogUtil.i(TAG, "设置夜间模式: $isSuccess")
                ViewUtil.showToastResult(context, isSuccess)
                if (isSuccess) {
                    goBack()
                } else {
                    // On failure the highlight is restored from stored preferences, so the list
                    // drops the unsent choice.
                    initDataFromSp()
                }
            }
            else -> {
            }
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)
    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_ANALOG_MODE
    }

    companion object {

        private var TAG = "SettingAdvancedNightMod"
    }
}
