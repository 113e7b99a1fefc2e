/*
 * Shows a seven-column month grid in a popup so the user can pick a day no later than today, and
 * reports the chosen date through CallBack when the popup closes. The constructor copies the given
 * Calendar into startCalendar, builds the day list with setDateContent, renders it with
 * updataDateShow and then wires the listeners. That order matters because the first adapter gets
 * its click listener only through initListener. Cell taps and horizontal swipes change
 * startCalendar and redraw the grid. Every dismissal clamps a future date to now before calling
 * back, and openBg and clearBg dim and restore the host window, so the context must be an
 * Activity.
 */
package cn.selnorex.common.view.ui.dialog

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnChildClickListener
import cn.selnorex.common.model.DayBean
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.UnitUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.ui.adapter.CalendarRecyclerAdapter
import cn.selnorex.common.view.ui.custom.RecyclerViewSpacesItemDecoration
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil

import java.util.Calendar

class SelectDatePopupWindow(private val context: Context, initCalendar: Calendar
        , private val sportType: Int
        , private val dateType: Int
        , isBefore: Boolean, callBack: CallBack) : PopupWindow(context), View.OnTouchListener {

    private val TAG = SelectDatePopupWindow::class.java.simpleName

    /**
     * The date being shown and finally reported; the constructor replaces it with a copy, so the
     * add and set calls below leave the caller's Calendar unchanged.
     */
    private var startCalendar = Calendar.getInstance()
    /**
     * Grid cells for the shown month, filled by ActivityUtil.returnDayBeanList; week highlighting
     * runs only when it holds 42 cells, and the click code indexes it directly by adapter
     * position.
     */
    private var lists = mutableListOf<DayBean>()
    private var adapter: CalendarRecyclerAdapter? = null
    private var tv_select_date_show: TextView? = null
    private var rv_show_data: RecyclerView? = null

    /**
     * True when startCalendar lies in the present month; it blocks taps on next-month cells.
     */
    private var isCurrentMonth = false
    /**
     * Indexed by sportType to give the adapter its highlight colors.
     */
    private val colors = DiffUIFromCustomTypeUtil.returnSelectDateColors()
    /**
     * Kept so each adapter built in updataDateShow gets the same click handler; it stays null
     * until initListener runs.
     */
    private var childClickListener: OnChildClickListener? = null


    init {
        startCalendar = initCalendar.clone() as Calendar
        val systemService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val inflater = systemService as LayoutInflater
        val view = inflater.inflate(R.layout.dg_select_date_dialog, null)
        initView(view)
        this.contentView = view

        ViewUtil.initPopupWindow(this)

        setDateContent()

        // Runs before initListener, so this first adapter gets its click listener from the last
        // line of initListener rather than from updataDateShow.
        updataDateShow(startCalendar)

        initListener(callBack)
        LogUtil.i(TAG,"主页面：星期/日期,firstDay: ")
    }

    private fun initView(contentView: View) {
        this.tv_select_date_show = contentView.findViewById(R.id.tv_select_date_show)
        rv_show_data = contentView.findViewById<RecyclerView>(R.id.rv_show_data)
        rv_show_data?.layoutManager =  GridLayoutManager(context, 7)
        rv_show_data?.setHasFixedSize(true)
        //设置间距
        val spaceSize = UnitUtil.dp2px(context, 5f)
        val map = mutableMapOf<Int, Int>()
        map.put(RecyclerViewSpacesItemDecoration.TOP_DECORATION, spaceSize)
        map.put(RecyclerViewSpacesItemDecoration.BOTTOM_DECORATION, spaceSize)
        map.put(RecyclerViewSpacesItemDecoration.LEFT_DECORATION, spaceSize)
        map.put(RecyclerViewSpacesItemDecoration.RIGHT_DECORATION, spaceSize)
        rv_show_data?.addItemDecoration(RecyclerViewSpacesItemDecoration(map))

        DiffUIFromCustomTypeUtil.updateSelectDateTitleTextColor(context,tv_select_date_show,sportType)

    }

    /**
     * Clamps a date after today back to now, records whether the shown month is the present one
     * and rebuilds lists for that month; it must run before updataDateShow whenever the month
     * changes.
     */
    private fun setDateContent() {
        if (TimeUtil.isGreaterThanToday(startCalendar)){
            startCalendar = Calendar.getInstance()
        }

        isCurrentMonth = TimeUtil.isCurrentMonth(startCalendar)
        LogUtil.i(TAG,"isCurrentMonth = $isCurrentMonth")

        lists = ActivityUtil.returnDayBeanList(startCalendar, lists, isCurrentMonth)
    }

    /**
     * Sets the month title, works out which cell indices the adapter highlights and installs a new
     * adapter over lists. The indices stay 0 when dateType is neither week nor month, or in week
     * mode when lists does not hold 42 cells.
     */
    private fun updataDateShow(calendar: Calendar?) {
        // Calendar.MONTH is zero-based; calendar must not be null, since it is dereferenced with
        // !!.
        tv_select_date_show?.setText(FormatUtil.getMonthDetailString(context, calendar!!.get(Calendar.MONTH)))

        var curWeekMinPosition = 0//当前周的最小index
        var curWeekMaxPosition = 0//当前周的最大index
        var curMonthMaxPosition = 0//当前月的最大index

        // Week highlighting needs the full six-row grid. A day number can show up twice, once as a
        // last-month cell and once in this month. Only a match at a row start (index divisible by
        // 7) whose cell lies in the same month as the week start counts.
        if (dateType == PublicConstant.DATE_TYPE_WEEK && lists.size == 42){
            // The two timestamps are in seconds, hence the multiplications by 1000 below; minDay
            // and maxDay are the day-of-month numbers of the week's first and last day.
            val timeStamps = TimeUtil.returnWeekStartAndEndTime(calendar!!)

            LogUtil.i(TAG, "当前周最小时间:" + TimeUtil.timeStampToString(timeStamps[0]*1000, TimeUtil.SDF_TYPE_D).toInt()
                    + "/最大时间:" + TimeUtil.timeStampToString(timeStamps[1]*1000, TimeUtil.SDF_TYPE_D).toInt())

            val minDay = TimeUtil.timeStampToString(timeStamps[0]*1000, TimeUtil.SDF_TYPE_D).toInt()
            val maxDay = TimeUtil.timeStampToString(timeStamps[1]*1000, TimeUtil.SDF_TYPE_D).toInt()
            val weekStart = Calendar.getInstance()
            weekStart.timeInMillis = timeStamps[0].toLong()*1000
            val startInLastMonth = weekStart.get(Calendar.MONTH) != calendar!!.get(Calendar.MONTH)

            // Example: if the week starts on the 28th of last month, startInLastMonth is true and
            // only the last-month cell for day 28 qualifies; if that cell sits at index 0, the
            // highlight covers indices 0 to 6.
            for (index in 0..41){
                val dayBean = lists[index]
                if (dayBean.day == minDay && dayBean.property != PublicConstant.NEXT_MONTH && (dayBean.property == PublicConstant.LAST_MONTH) == startInLastMonth){
                    when(index){//本周第一天位于行首时的index,+6就是当前周的最大index
                        0,7,14,21,28,35 -> {
                            curWeekMinPosition = index
                            curWeekMaxPosition = curWeekMinPosition+6
                        }
                    }
                }
            }

            LogUtil.i(TAG, "最小索引:" + curWeekMinPosition + "  最大索引:" + curWeekMaxPosition)
        }else if (dateType == PublicConstant.DATE_TYPE_MONTH){
            // The last day of this month is the cell before next month's day 1. Example: a 30-day
            // month starting at index 3 fills indices 3 to 32, next month's 1 lands at 33, so
            // curMonthMaxPosition is 32; with no match it stays 0.
            loop@for (index in 0..41){
                val dayBean = lists[index]
                val day = dayBean.day
                if (index >27 && day == 1){//找到当前月的最大值 >27要加,01在24,25,26号后面
                    curMonthMaxPosition = index-1
                    break@loop
                }
            }
            LogUtil.e(TAG,"curMonthMaxPosition:$curMonthMaxPosition")
        }

        // The adapter is built on every call so it holds the shown month's calendar and highlight
        // indices, and the click listener is set on each new adapter.
        adapter = null
        adapter = CalendarRecyclerAdapter(context, lists,colors[sportType], dateType
                ,calendar!!, curWeekMinPosition, curWeekMaxPosition, curMonthMaxPosition)
        childClickListener?.let { adapter?.setOnChildClickListener(it) }
        rv_show_data?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    /**
     * X of the last ACTION_DOWN on the grid; 0 means no press has been recorded yet.
     */
    private var xStart = 0f
    private fun initListener(callBack: CallBack) {
        setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // A tapped cell can move the date past today, so it is clamped again before
                // reporting.
                if (TimeUtil.isGreaterThanToday(startCalendar)){
                    startCalendar = Calendar.getInstance()
                }
                callBack.callBack(startCalendar)
                // Restores the window alpha set by openBg.
                clearBg()
            }
        })

        rv_show_data?.setOnTouchListener(this)
        childClickListener = object : OnChildClickListener {
            override fun onChildClick(itemView: View, groupPosition: Int, childPosition: Int) {
                LogUtil.i(TAG, "childPosition: " + childPosition)
                // childPosition indexes lists directly, so it must match the adapter's positions.
                val dayBean = lists.get(childPosition)

                val property = dayBean.property
                if (property == PublicConstant.LAST_MONTH) {//上个月的日期,后退一个月
                    // Adding a month first lets Calendar clamp the day, e.g. March 31 becomes the
                    // end of February, before the tapped day number is set.
                    startCalendar.add(Calendar.MONTH, -1)
                    startCalendar.set(Calendar.DAY_OF_MONTH, lists[childPosition].day)
                    // Marks the cell and redraws, though dismiss() below closes the popup right
                    // after.
                    updateList(dayBean,childPosition,startCalendar)
                    LogUtil.i(TAG, "246-LAST_MONTH-当前点击的是day = " + lists[childPosition].day)
                } else if (property == PublicConstant.NEXT_MONTH) {
                    // Next-month cells are refused while the present month is shown, but dismiss()
                    // still runs and the reported date is unchanged.
                    if (isCurrentMonth){
                        ViewUtil.showToast(context,R.string.s_time_after_today_error)
                    }else {
                        startCalendar.add(Calendar.MONTH, 1)
                        startCalendar.set(Calendar.DAY_OF_MONTH, lists[childPosition].day)
                        updateList(dayBean,childPosition,startCalendar)
                    }
                    LogUtil.i(TAG, "259-NEXT_MONTH-当前点击的是day = " + lists[childPosition].day)
                } else if (property == PublicConstant.CURRENT_MONTH) {//当前月
                    startCalendar.set(Calendar.DAY_OF_MONTH, lists[childPosition].day)
                    updateList(dayBean,childPosition,startCalendar)
                    LogUtil.i(TAG, "264-CURRENT_MONTH-当前点击的是day = " + lists[childPosition].day)
                }else if (property == PublicConstant.CURRENT_DAY) {//当前天
                    startCalendar.set(Calendar.DAY_OF_MONTH, lists[childPosition].day)
                    LogUtil.i(TAG, "270-CURRENT_DAY-当前点击的是day = " + lists[childPosition].day)
                }

                dismiss()
            }

            override fun onToggleClick(itemView: View, groupPosition: Int, childPosition: Int) {
            }
        }
        // Covers the adapter built in the constructor, which was created before this listener
        // existed.
        childClickListener?.let { adapter?.setOnChildClickListener(it) }
    }

    /**
     * Moves the CURRENT_DAY mark from the adapter's last selected position to the tapped cell,
     * then rebuilds the adapter for calendar; the adapter must already exist, because its last
     * position is read with !!.
     */
    private fun updateList(dayBean: DayBean,position:Int,calendar: Calendar){
        dayBean.property = PublicConstant.CURRENT_DAY
        lists[position] = dayBean
        val lastDayBean = lists[adapter?.getLastPosition()!!]
        lastDayBean.property = PublicConstant.CURRENT_MONTH
        lists[adapter?.getLastPosition()!!] = lastDayBean
        updataDateShow(calendar)
    }

    /**
     * A horizontal swipe of at least 150 px on the grid changes month: rightwards goes back,
     * leftwards goes forward. Shorter movements, or an up with no recorded down, return false, so
     * this listener does not handle them.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> xStart = event.x
            MotionEvent.ACTION_UP -> {
                val abs = Math.abs(event.x - xStart).toInt()

                if (abs < 150 || xStart == 0f)
                    return false

                LogUtil.i(TAG, "2188---xStart: " + xStart + ",event.getX(): " + event.x)

                setPreOrNextScroll(event.x - xStart > 0)
            }
        }

        return true
    }

    /**
     * Forward moves are refused with a toast while the present month is shown, so the grid never
     * goes past today's month; after a move the day list is rebuilt and the grid redrawn.
     */
    private fun setPreOrNextScroll(isPre: Boolean) {
        if (isPre) {
            startCalendar.add(Calendar.MONTH,-1)
        } else {
            if (TimeUtil.isCurrentMonth(startCalendar)) {
                ViewUtil.showToast(context, R.string.s_time_after_today_error)
                return
            }
            startCalendar.add(Calendar.MONTH,1)
        }

        setDateContent()
        updataDateShow(startCalendar)
    }

    /**
     * Dims the host Activity's window to 40% while the popup is shown; onDismiss undoes it through
     * clearBg.
     */
    fun openBg() {
        popBgAlpha(0.4f, context as Activity)
    }

    private fun clearBg() {
        popBgAlpha(1.0f, context as Activity)
    }

    /**
     * Sets the Activity window alpha and turns FLAG_DIM_BEHIND on for any alpha other than 1 and
     * off for 1; the changed attributes take effect only when assigned back to the window.
     */
    private fun popBgAlpha(alpha: Float, activity: Activity) {
        val window = activity.window
        val params = window.attributes
        params.alpha = alpha

        if (alpha == 1f) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        activity.window.attributes = params
    }

    /**
     * Receives startCalendar on each dismissal, after any future date has been clamped to now.
     */
    interface CallBack {
        fun callBack(c: Calendar)
    }
}
