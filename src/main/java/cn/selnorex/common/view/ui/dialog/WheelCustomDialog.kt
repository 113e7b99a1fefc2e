/*
 * Hosts a three-wheel picker dialog, usually used for choosing a time as hour, AM/PM and minute.
 * Callers store the lists and selected indexes with setData or setTimeSelectorData before the view
 * exists, and onCreateView passes them to WheelLinearLayout. Each endSelect callback from a wheel
 * writes the chosen item back into the matching index field. When OK is pressed, the shared
 * listener gets the indexes, or a 24-hour hour computed by currentHour together with the minute.
 * One instance is shared, so every field keeps its value from one show to the next.
 */
package cn.selnorex.common.view.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.widget.WheelLinearLayout
import cn.selnorex.presenter.util.LogUtil

/**
 * 滚轮时间选择器
 *
 */
class WheelCustomDialog : BaseDialogFragment() {
    /**
     * Each select position is an index into the list beside it; in 12-hour mode the center index
     * also serves as the AM/PM flag (0 AM, 1 PM), and the right index is read back as the minute.
     */
    private var leftList: List<String>? = null
    private var leftSelectPos: Int = 0
    private var centerList: List<String>? = null
    private var centerSelectPos: Int = 0
    private var rightList: List<String>? = null
    private var rightSelectPos: Int = 0
    private var wheelLinearLayout: WheelLinearLayout? = null
    private var listener: WheelCustomDialog.OnWheelDialogStatusClickListener? = null
    private var mActivity: Activity? = null
    /**
     * One-shot switch: a value above 0 lets the next center or right selection replace the left
     * wheel with updateList at updatePos, then it resets to -1.
     */
    private var type = -1
    private var updatePos: Int = 0
    private var updateList: List<String>? = mutableListOf()
    /**
     * Decides how left-wheel indexes map to hours in getHourPosition, currentHour and
     * setTimeSelectorData, and whether getAPMList returns any items.
     */
    private var is24h = true
    /**
     * Kept exclusive with listener by the two setOnDialogStatusClickListener overloads; the OK
     * handler picks its path by which one is non-null.
     */
    private var mTimePickerListener: OnTimePickerWheelDialogStatusClickListener? = null


    init {
        // Runs in the constructor, so the style is in place before the fragment builds its dialog.
        setStyle(STYLE_NORMAL, cn.selnorex.common.R.style.CustomDialog)
    }

    /**
     * 设置滚轮显示的数据
     * @param leftList 左侧列表数据
     * @param leftSelectPos 左侧列表选中位置
     * @param centerList 中间列表数据
     * @param centerSelectPos 中间列表选中位置
     * @param rightList 右侧列表数据
     * @param rightSelectPos 右侧列表选中位置
     */
    fun setData(leftList: List<String>?, leftSelectPos: Int, centerList: List<String>?, centerSelectPos: Int, rightList: List<String>?, rightSelectPos: Int) {
        this.leftList = leftList
        this.leftSelectPos = leftSelectPos
        this.centerList = centerList
        this.centerSelectPos = centerSelectPos
        this.rightList = rightList
        this.rightSelectPos = rightSelectPos
    }



    /**
     * 设置时间选择器默认数据以及data
     * @param activity 上下文对象
     * @param hour 时
     * @param apm AM:0 PM:1
     * @param minute 分
     * @param is24h 是否是24小时
     */
    fun setTimeSelectorData(activity: Activity?, hour: Int, apm: Int, minute: Int, is24h: Boolean) {
        // Stored so getAPMList can read string resources before the fragment is attached to an
        // activity.
        mActivity = activity
        this.is24h = is24h
        var hourSel = hour
        var min = minute

        // Turns a 12-hour clock value into a left-wheel index: 12 AM gives 0, 12 PM or 0 gives 11,
        // 15 gives 2 and 5 gives 4; currentHour undoes this, so PM with index 2 gives back 15.
        if (!is24h) {
            if (hour == 12 && apm == 0) {
                hourSel = 0
            } else if ((hour == 12 && apm == 1) || hour == 0) {
                hourSel = 11
            } else {
                if (hour > 12) {
                    hourSel = hour - 13
                } else {
                    hourSel = hour - 1
                }
            }


        }

        // apm is used directly as the center index and minute as the right index; in 24-hour mode
        // the center list is empty.
        setData(getHourList(is24h), hourSel, getAPMList(is24h), apm, getMinuteList(), min)
    }

    private fun getHourPosition(hour: Int): Int {
        if (!is24h) {
            // A 12-hour wheel label such as "5" maps to index 4; in 24-hour mode the label equals
            // its index.
            return hour - 1
        } else {
            return hour
        }
    }

    /**
     * 刷新Dialog数据
     *
     * @param leftList       左边列表数据
     * @param leftSelectPos  左边选中位置
     * @param centerList     中间列表数据
     * @param centerSelectPos 中间列表选中位置
     * @param rightList      右边列表数据
     * @param rightSelectPos 右边列表选中位置
     */
    fun refreshData(leftList: List<String>, leftSelectPos: Int, centerList: List<String>, centerSelectPos: Int, rightList: List<String>, rightSelectPos: Int) {
        // Before onCreateView has run there is no layout yet, so this call does nothing; setData
        // is the way to supply data before the dialog is shown.
        if (wheelLinearLayout != null) {
            wheelLinearLayout!!.refreshData(leftList, leftSelectPos, centerList, centerSelectPos, rightList, rightSelectPos)
        }
    }

    /**
     * 设置滚轮对话框的点击事件
     *
     */
    fun setButtonText(listener: WheelCustomDialog.OnWheelDialogStatusClickListener): WheelCustomDialog {
        // Unlike setOnDialogStatusClickListener, this keeps any time-picker listener, so both OK
        // paths can run on one click.
        this.listener = listener
        return this
    }

    /**
     * 设置对话框点击事件
     *
     */
    fun setOnDialogStatusClickListener(listener: WheelCustomDialog.OnWheelDialogStatusClickListener): WheelCustomDialog {
        this.listener = listener
        this.mTimePickerListener = null
        return this
    }

    fun setOnDialogStatusClickListener(mTimePickerListener: OnTimePickerWheelDialogStatusClickListener): WheelCustomDialog {
        this.listener = null
        this.mTimePickerListener = mTimePickerListener
        return this
    }

    /**
     * 设置选中更新的类型
     * @param type 大于0时，选中中间或右侧滚轮后用updateList刷新左边的数据，刷新一次后重置为-1
     * @param updateList 用于刷新左边滚轮的数据，为空时不做设置
     * @param updatePos 刷新后左边滚轮选中的位置
     */
    fun setShowType(type: Int, updateList: List<String>?, updatePos: Int) {
        // A null or empty list leaves the earlier type, list and position as they were, so an
        // older pending refresh can still fire.
        if(updateList == null || updateList.size == 0) {
            return
        }

        this.type = type
        this.updateList = updateList
        this.updatePos = updatePos
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The stored fields are pushed into the wheel once here; changing them later with setData
        // has no effect on a visible dialog.
        val view = inflater.inflate(cn.selnorex.common.R.layout.dialog_wheel, null)

        DiffUIFromCustomTypeUtil.updateWheelDialogBG(view.findViewById<View>(cn.selnorex.common.R.id.ll_wheel_dialog) as LinearLayout)

        wheelLinearLayout = view.findViewById<View>(cn.selnorex.common.R.id.wll_show) as WheelLinearLayout?
        if (wheelLinearLayout != null) {
            wheelLinearLayout!!.setData(leftList, leftSelectPos, centerList, centerSelectPos, rightList, rightSelectPos)
        }
        wheelLinearLayout?.setOnWheelStatusClickListener(object : WheelLinearLayout.OnWheelStatusClickListener{
            override fun endSelect(v: View, id: Int, text: String) {
                var text = text
                // A single leading zero is removed only for the listener's copy, so "05" arrives
                // as "5" while "0" stays "0"; parseInt below gives the same number either way.
                if (listener != null && !TextUtils.isEmpty(text)) {
                    if (text!!.startsWith("0") && text != "0") {
                        text = text!!.substring(1)
                    }
                    if (listener != null) {
                        listener!!.endSelect(v, id, text)
                    }
                }
                // Each wheel view must carry an Int tag equal to one of the WheelLinearLayout tag
                // constants, or this cast throws.
                val tag = v.tag as Int
                if (tag == WheelLinearLayout.CENTER_TAG) {
                    // The size checks keep updatePos inside updateList before leftRefreshData is
                    // called, and type is reset afterwards so the left wheel is replaced only
                    // once.
                    if (type > 0 && updateList != null && updateList?.size!! > 0 && updatePos < updateList?.size!!) {
                        LogUtil.i("----", "updatePos:$updatePos,updateList.size():" + updateList?.size)
                        if (wheelLinearLayout != null) {
                            wheelLinearLayout!!.leftRefreshData(updateList!!, updatePos)
                        }
                        type = -1
                    }
                    // The selected text is matched against the AM/PM strings; no match, or 24-hour
                    // mode, gives 0.
                    centerSelectPos = getAMPListPosition(text)
                } else if (tag == WheelLinearLayout.RIGHT_TAG) {
                    if (type > 0 && updateList != null) {
                        if (updateList?.size!! > 0 && updatePos < updateList?.size!!) {
                            LogUtil.i("----", "updatePos:$updatePos,updateList.size():" + updateList?.size)
                            if (wheelLinearLayout != null) {
                                wheelLinearLayout!!.leftRefreshData(updateList!!, updatePos)
                            }
                            type = -1
                        }
                    }
                    if (ToolUtil.isInteger(text)) {
                        // The minute value itself is stored as the index, which assumes the right
                        // list holds 0, 1, 2 and so on in order.
                        rightSelectPos = Integer.parseInt(text)
                    }
                } else if (tag == WheelLinearLayout.LEFT_TAG) {
                    if (ToolUtil.isInteger(text) ) {
                        // The left wheel reports its label, so it is turned back into an index to
                        // match the convention used by currentHour.
                        leftSelectPos = getHourPosition(Integer.parseInt(text))
                    }
                }
            }
        })

        // With a plain listener, onOkWheelStatusClick runs and the dialog closes before the
        // time-picker branch is checked.
        view.findViewById<View>(cn.selnorex.common.R.id.tv_ok).setOnClickListener {
            if (listener != null) {
                if (listener != null) {
                    listener!!.onOkWheelStatusClick()
                }
                dismiss()
            }

            // Any exception from the callbacks below is printed. When that happens, dismiss is
            // skipped and the dialog stays open.
            if (mTimePickerListener != null) {

                try {
                    if (mTimePickerListener != null) {
                        // An empty list reports index -1, and a negative index reports an empty
                        // value; otherwise get(index) reads the selected item.
                        mTimePickerListener!!
                                .onOkTimePickerWheelStatusClick(
                                        if (isEmptyList(leftList)) -1 else leftSelectPos,
                                        if (leftSelectPos < 0) "" else leftList?.get(leftSelectPos),
                                        if (isEmptyList(centerList)) {
                                            -1
                                        } else {
                                            centerSelectPos
                                        },
                                        if (centerSelectPos < 0 || isEmptyList(centerList)) {
                                            ""
                                        } else {
                                            centerList?.get(centerSelectPos)
                                        },

                                        if (isEmptyList(rightList)) -1 else rightSelectPos,
                                        if (rightSelectPos < 0) "" else rightList?.get(rightSelectPos))
                    }

                    if (mTimePickerListener != null) {
                        // The hour is recomputed from the stored indexes in 24-hour form, and
                        // centerSelectPos is passed on as the AM/PM flag.
                        mTimePickerListener!!.onOkTimePickerSelectClick(

                                currentHour, minute, centerSelectPos)
                    }
                    dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        view.findViewById<View>(cn.selnorex.common.R.id.tv_cancle).setOnClickListener { dismiss() }
        // When the fragment is rebuilt from saved state, it closes itself instead of showing
        // wheels filled from fields that were never restored.
        if (savedInstanceState != null) {
            dismiss()
        }
        return view
    }

    /**
     * 设置选中字体
     *
     * @param tag          标识要设置的滚轮tag为WheelLinearLayout.CENTER_TAG、WheelLinearLayout.LEFT_TAG、WheelLinearLayout.RIGHT_TAG
     * @param selectedFont 选中项的字体大小
     */
    fun setSelectedFont(tag: Int, selectedFont: Float) {
        if (wheelLinearLayout != null) {
            if (wheelLinearLayout != null) {
                wheelLinearLayout!!.setSelectedFont(tag, selectedFont)
            }
        }
    }

    fun isEmptyList(list: List<String>?): Boolean {
        return list == null || list.size == 0
    }

    fun setIs24h(is24h: Boolean) {
        this.is24h = is24h
    }

    fun getHourList(is24h: Boolean): List<String> {
        return ToolUtil.returnHourList(is24h);
    }

    fun getMinuteList(): List<String> {
        return ToolUtil.returnMinuteList()
    }

    fun getAPMList(is24h: Boolean): List<String> {
        var resources: Resources?
        val list = mutableListOf<String>()
        if (is24h ) {
            return list
        } else {
            // Uses mActivity first and the attached activity second, and throws if neither is
            // available, so a 12-hour list needs one of them.
            resources = (mActivity ?: activity)?.resources ?: throw NullPointerException()
            list.add(resources!!.getString(cn.selnorex.common.R.string.s_am))
            resources = (mActivity ?: activity)?.resources ?: throw NullPointerException()
            list.add(resources!!.getString(cn.selnorex.common.R.string.s_pm))
            return list
        }
    }

    /**
     * Returns the position of str in the AM/PM list (0 for AM, 1 for PM), or 0 when nothing
     * matches.
     */
    private fun getAMPListPosition(str: String?): Int {
        val list = getAPMList(is24h)

        if (!isEmptyList(list) && str != null) {
            val size = list!!.size
            for (i in 0 until size) {
                if (str == list[i]) {
                    return i
                }
            }
        }
        return 0
    }

    val currentHour: Int
        get() {
            // Returns 0 when the left list is empty or the index is negative.
            if (!isEmptyList(leftList)
                    && leftList!!.size >= leftSelectPos
                    && leftSelectPos >= 0
                    ) {

                if (is24h ) {
                    return leftSelectPos
                } else {
                    if (isEmptyList(centerList)) {
                        Throwable("centerList can't null")
                    }

                    // PM: index 11 gives 12 and index n gives 13 + n, so index 2 gives 15; AM:
                    // index 11 gives 0 and index n gives n + 1.
                    if (centerSelectPos == 1) {
                        if (leftSelectPos == 11) {
                            return 12
                        } else {
                            return 13 + leftSelectPos
                        }
                    }

                    if (leftSelectPos == 11) {
                        return 0
                    } else {
                        return 1 + leftSelectPos
                    }
                }
            }


            return 0
        }



    /**
     * Reads the right index as the minute, which works because onCreateView stores the parsed
     * minute value as that index.
     */
    val minute: Int
        get() = rightSelectPos

    override fun onStart() {
        super.onStart()

        var mDialog: Dialog? = getDialog()
        // Stretches the dialog window to fill the screen in both directions once the dialog is
        // starting.
        if (mDialog != null && mDialog!!.window != null) {
            var width: Int = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            var height: Int = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            mDialog!!.window!!.setLayout(width, height)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The instance is shared and outlives any one activity, so the activity reference is
        // dropped here.
        mActivity = null
    }

    companion object {
        val TAG = WheelCustomDialog::class.java.simpleName

        /**
         * One shared instance, created on first use (Holder). Its lists, positions, type and listeners carry over
         * between shows unless they are set again.
         */
        fun getInstance(): WheelCustomDialog = Holder.INSTANCE
    }


    private object Holder {
        /**
         * Built the first time Holder is used, and the JVM's class initialization makes sure there
         * is only this one instance.
         */
        val INSTANCE = WheelCustomDialog()
    }


    interface OnWheelDialogStatusClickListener {

        /**
         * 滚轮选中结束后回调
         *
         * @param id 滚轮回调的id
         * @param text 中间位置选中的文字
         */
        fun endSelect(v: View, id: Int, text: String)

        /**
         * Ok按钮点击事件
         */
        fun onOkWheelStatusClick()
    }

    interface OnTimePickerWheelDialogStatusClickListener {

        /**
         * 点击Ok后返回三个滚轮的选中索引与选中值
         *
         * @param leftPosition 左侧列表选中索引
         * @param leftList 左侧选中值
         * @param centerPosition 中间选中索引
         * @param centerList 中间选中的apm
         * @param rightPosition 右侧选中索引
         * @param rightList 右侧选中值
         */
        fun onOkTimePickerWheelStatusClick(leftPosition: Int, leftList: String?, centerPosition: Int, centerList: String?, rightPosition: Int, rightList: String?)

        /**
         * Ok按钮点击事件
         */
        fun onOkWheelStatusClick()

        /**
         * 返回时间数据的选中项
         *
         * @param hour 小时(24小时制)
         * @param minute 分
         * @param apm AM:0 PM:1
         */
        fun onOkTimePickerSelectClick(hour: Int, minute: Int, apm: Int)
    }



}
