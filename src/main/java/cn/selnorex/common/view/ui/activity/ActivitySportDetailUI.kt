/*
 * Shows the detail screen for one activity metric (steps, heart rate, distance, calories, active
 * minutes or sleep) as a day, week or month chart, or as a 24-hour sleep ring for sleep on the day
 * view. init binds the views and the per-theme resource arrays, and initData takes the selected
 * date from the bundle. Every user action (previous/next arrow, day/week/month button, date popup)
 * first changes calendar or dateType, then calls updateDateView to restyle the header and
 * getDetail to reload and redraw. getDetail reads sport cache rows on a background thread and
 * draws the chart on the main thread. Heart-rate text, sleep rows and avgHeartList are supplied by
 * callers through updateSportDetailChartView(heartDetail, sleepDBList), showView and the public
 * field. sportType indexes every per-type array, so it must stay within their bounds.
 */
package cn.selnorex.common.view.ui.activity

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.model.ActivityDetailPoint
import cn.selnorex.common.model.SleepMode
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.UnitUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.custom.CircleColorView
import cn.selnorex.common.view.ui.custom.CurveDetailChart
import cn.selnorex.common.view.ui.custom.SleepRingView
import cn.selnorex.common.view.ui.dialog.SelectDatePopupWindow
import cn.selnorex.db.mode.AvgHeartRateDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Comparator

/**
 * 点击actvitiy的图标，进行详细展示
 */
open class ActivitySportDetailUI(context: Context) : BaseUI(context) {

    private var tv_activity_type_name: TextView? = null
    private var tv_activity_time: TextView? = null
    private var ll_activity_tip: LinearLayout? = null
    private var iv_activity_next: ImageView? = null
    private var iv_activity_pre: ImageView? = null
    private var btn_activity_detail_day: Button? = null
    private var btn_activity_detail_week: Button? = null
    private var btn_activity_detail_month: Button? = null
    private var ll_activity_detail: LinearLayout? = null
    private var ll_activity_detail_sleep: LinearLayout? = null
    private var ll_activity_detail_sleep_awake: LinearLayout? = null
    private var sportDetailChart: CurveDetailChart? = null

    private var sleepRingView: SleepRingView? = null
    private var ccv_awake_text: CircleColorView? = null
    private var ccv_light_text: CircleColorView? = null
    private var ccv_deep_text: CircleColorView? = null
    private var tv_awake_text: TextView? = null
    private var tv_light_text: TextView? = null
    private var tv_deep_text: TextView? = null

    /**
     * Layout params of the three date buttons, captured once in init and changed in updateDateView
     * to set margins; the casts in init require the buttons' parent to be a LinearLayout.
     */
    private var paramsMonth: LinearLayout.LayoutParams? = null
    private var paramsDay: LinearLayout.LayoutParams? = null
    private var paramsWeek: LinearLayout.LayoutParams? = null
    private var selectDatePopupWindow: SelectDatePopupWindow? = null

    /**
     * Selected date that every label and query derives from. initData and the date popup replace
     * it, while the arrow handlers change it in place with add or timeInMillis.
     */
    protected var calendar: Calendar = Calendar.getInstance()
    /**
     * Replaced by loadSportDB on the background scheduler and read by the chart on the main thread
     * after the load completes.
     */
    private var sportDBList: MutableList<SportCacheDB>? = null

    /**
     * One of PublicConstant.DATE_TYPE_DAY, WEEK or MONTH; it picks the query range, the chart span
     * and which date button looks selected.
     */
    internal var dateType: Int = 0
    /**
     * Used both as an index into the per-type arrays and compared with
     * PublicConstant.ACTIVITY_DETAIL_* values, so those two uses must refer to the same position.
     */
    internal var sportType: Int = 0

    /**
     * Hour of day (0 to 24) passed to the sleep ring. returnDBToSleepMode recomputes it only when
     * it finds parsed entries; otherwise the previous value stays.
     */
    private var startHour: Float = 0f   //睡眠中开始的时间

    /**
     * Filled in init and indexed by sportType, except unSelectDateBtnBgIds, which is read only at
     * positions 0 to 2. updateDateView dereferences them with !!, so init must run first.
     */
    private var nextIconResIds: IntArray? = null
    private var preIconResIds: IntArray? = null
    private var selectDateBtnBgIds: IntArray? = null
    private var unSelectDateBtnBgIds: IntArray? = null
    private var typeBGResIds: IntArray? = null

    /**
     * Title string for each sportType; the order matches typeValueClassIds.
     */
    private val typeValueResIds = intArrayOf(
            R.string.s_steps_capital,
            R.string.s_heart_rate_capital,
            R.string.s_distance_capital,
            R.string.s_calories_capital,
            R.string.s_active_min_capital,
            R.string.s_sleep_capital)

    /**
     * Index 0 is a color value used as is; index 1 is a color resource id that has to be resolved
     * through resources.getColor.
     */
    private val selectTextColor = intArrayOf(
            Color.WHITE,
            R.color.colorTextCustomDeep)

    /**
     * Orders points by ascending timeStamp. It compares the values instead of subtracting them, so
     * large timestamps cannot overflow the result.
     */
    private val comparator = Comparator<ActivityDetailPoint> { lhs, rhs ->
        when {
            lhs.timeStamp > rhs.timeStamp -> 1
            lhs.timeStamp < rhs.timeStamp -> -1
            else -> 0
        }
    }

    /**
     * Heart-rate points are cleared and rebuilt on each heart-rate redraw. The sleep week/month
     * branch sorts and charts whatever the list already holds.
     */
    internal var pointDayList: MutableList<ActivityDetailPoint> = ArrayList()

    /**
     * Used only for the heart-rate week and month charts, one point per entry. When it is null,
     * those charts get no points.
     */
    var avgHeartList: MutableList<AvgHeartRateDB>? = null // 平均心率集合

    /**
     * Screen classes indexed by sportType; goBack removes the entry for the current type.
     */
    private val typeValueClassIds = arrayOf(
            ActivityDetailStepUI::class.java,
            ActivityDetailHeartRateUI::class.java,
            ActivityDetailDistanceUI::class.java,
            ActivityDetailCaloriesUI::class.java,
            ActivityDetailSportTimeUI::class.java,
            ActivityDetailSleepUI::class.java)

    /**
     * setMiddle must run before the lookups, because every findViewById goes through middle. The
     * !! calls below throw if the layout lacks those views.
     */
    override fun init() {
        val layout = View.inflate(context, R.layout.ui_activity_sport_detail, null)
        setMiddle(layout as ViewGroup)
        tv_activity_type_name = middle?.findViewById(R.id.tv_activity_type_name)
        tv_activity_time = middle?.findViewById(R.id.tv_activity_time)
        ll_activity_tip = middle?.findViewById(R.id.ll_activity_tip)
        iv_activity_next = middle?.findViewById(R.id.iv_activity_next)
        iv_activity_pre = middle?.findViewById(R.id.iv_activity_pre)
        btn_activity_detail_day = middle?.findViewById(R.id.btn_activity_detail_day)
        btn_activity_detail_week = middle?.findViewById(R.id.btn_activity_detail_week)
        btn_activity_detail_month = middle?.findViewById(R.id.btn_activity_detail_month)
        ll_activity_detail = middle?.findViewById(R.id.ll_activity_detail)
        ll_activity_detail_sleep = middle?.findViewById(R.id.ll_activity_detail_sleep)
        ll_activity_detail_sleep_awake = middle?.findViewById(R.id.ll_activity_detail_sleep_awake)
        sportDetailChart = middle?.findViewById(R.id.cdc_activity_detail_sport)
        sleepRingView = middle?.findViewById(R.id.srv_activity_detail_sleep)
        ccv_awake_text = middle?.findViewById(R.id.ccv_awake_text)
        ccv_light_text = middle?.findViewById(R.id.ccv_light_text)
        ccv_deep_text = middle?.findViewById(R.id.ccv_deep_text)
        tv_awake_text = middle?.findViewById(R.id.tv_awake_text)
        tv_light_text = middle?.findViewById(R.id.tv_light_text)
        tv_deep_text = middle?.findViewById(R.id.tv_deep_text)

        // Read after the buttons are bound; these objects are mutated later and assigned back to
        // the buttons to change the margins.
        paramsMonth = btn_activity_detail_month?.layoutParams as LinearLayout.LayoutParams
        paramsDay = btn_activity_detail_day?.layoutParams as LinearLayout.LayoutParams
        paramsWeek = btn_activity_detail_week?.layoutParams as LinearLayout.LayoutParams

        // One listener for all six views; onClick tells them apart by id.
        setOnClickListener(iv_activity_next, iv_activity_pre, btn_activity_detail_day,
                btn_activity_detail_week, btn_activity_detail_month, ll_activity_tip)

        DiffUIFromCustomTypeUtil.updatePXLineBG(context,
                middle!!.findViewById<View>(R.id.v_top_line))
        DiffUIFromCustomTypeUtil.updateSleepTypeCircleColors(context,
                ccv_awake_text!!, ccv_light_text!!, ccv_deep_text!!)
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context,
                tv_awake_text!!, tv_light_text!!, tv_deep_text!!)

        // These arrays have to be set before the first updateDateView, which reads them with !!.
        nextIconResIds = DiffUIFromCustomTypeUtil.updateActivityNextIcons()
        preIconResIds = DiffUIFromCustomTypeUtil.updateActivityProIcons()
        selectDateBtnBgIds = DiffUIFromCustomTypeUtil.updateActivityDateSelectBtnBG()
        unSelectDateBtnBgIds = DiffUIFromCustomTypeUtil.updateActivityDateUnSelectBtnBG()
        typeBGResIds = ViewUIConfigUtil.returnActivityDetailAllColors()

        DiffUIFromCustomTypeUtil.updateShareBackGround(middle?.findViewById<View>(R.id.layout_share))
    }

    /**
     * The date-type buttons act only when the type actually changes, so pressing the
     * already-selected button does not reload the data.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_activity_next -> onClickDataNext()
            R.id.iv_activity_pre -> onClickDatePre()
            R.id.btn_activity_detail_day -> if (!(dateType == PublicConstant.DATE_TYPE_DAY)) {
                resetDateType(PublicConstant.DATE_TYPE_DAY)
            }
            R.id.btn_activity_detail_week -> if (!(dateType == PublicConstant.DATE_TYPE_WEEK)) {
                resetDateType(PublicConstant.DATE_TYPE_WEEK)
            }
            R.id.btn_activity_detail_month -> if (!(dateType == PublicConstant.DATE_TYPE_MONTH)) {
                resetDateType(PublicConstant.DATE_TYPE_MONTH)
            }

            R.id.ll_activity_tip -> onClickTip()

        }
    }

    /**
     * Without a bundle, calendar keeps the current time set when the field was created.
     */
    override fun initData() {
        if (bundle == null) {
            return
        }
        calendar = ActivityUtil.returnCalendar(bundle!!) as Calendar
    }

    /**
     * Dismisses the popup before leaving. It then writes calendar back into the bundle so
     * ActivityUI reopens on the same date, and removes this detail screen by sportType. If the
     * bundle is null, no date is passed on.
     */
    override fun goBack() {
        goneDialog()
        bundle?.putSerializable(PublicConstant.BUNDLE_CALENDAR, calendar as Serializable)
        UIManager.changeUI(ActivityUI::class.java, bundle, false)
        UIManager.deleteUI(typeValueClassIds[sportType])
    }

    /**
     * A popup that is already showing blocks a second one. The time label is hidden while the
     * popup is open and shown again in the callback.
     */
    override fun goDate(view: View) {
        if (selectDatePopupWindow != null && selectDatePopupWindow!!.isShowing) {
            return
        }
        selectDatePopupWindow = SelectDatePopupWindow(context, calendar, sportType, dateType, true, object : SelectDatePopupWindow.CallBack {
            override fun callBack(setCalendar: Calendar) {
                tv_activity_time?.visibility = View.VISIBLE
                LogUtil.i(TAG, "设置时间为:" + setCalendar.get(Calendar.YEAR) + "-" + setCalendar.get(Calendar.MONTH) + setCalendar.get(Calendar.DAY_OF_MONTH))
                // Only the year, month and day are compared, so a pick on the same calendar day
                // returns early without reloading.
                if (calendar.get(Calendar.YEAR) == setCalendar.get(Calendar.YEAR)
                        && calendar.get(Calendar.MONTH) == setCalendar.get(Calendar.MONTH)
                        && calendar.get(Calendar.DAY_OF_MONTH) == setCalendar.get(Calendar.DAY_OF_MONTH)) {
                    return
                }
                // Clones the picked Calendar so later in-place changes to calendar do not alter
                // the popup's object.
                calendar = setCalendar.clone() as Calendar
                updateDateView()
                getDetail()
            }
        })
        selectDatePopupWindow?.showAtLocation(UIManager.uiView as View, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        selectDatePopupWindow?.openBg()
        tv_activity_time?.visibility = View.INVISIBLE
        LogUtil.i(TAG, "选择日期，选择完成后给子UI去处理结果")
    }


    /**
     * Default date type: week for the two device types listed here and day for all others. These
     * are the same device types for which isHideDetailDay hides the day button.
     */
    internal val initDataType: Int get() {
        val deviceType = DiffUIFromDeviceTypeUtil.returnDeviceType()
        return when (deviceType) {
            "X23P", "L38I_OEM1_Portronics" -> PublicConstant.DATE_TYPE_WEEK
            else -> PublicConstant.DATE_TYPE_DAY
        }
    }

    /**
     * 是否隐藏日类型图表
     */
    private fun isHideDetailDay(): Boolean {
        // 隐藏按日查看的两款设备
        val deviceType = DiffUIFromDeviceTypeUtil.returnDeviceType()
        // The day button stays visible for the sleep and heart-rate detail classes even on those
        // devices. The check uses the runtime class of this object.
        return (deviceType == "X23P" || deviceType == "L38I_OEM1_Portronics")
                && javaClass != ActivityDetailSleepUI::class.java
                && this.javaClass != ActivityDetailHeartRateUI::class.java
    }

    /**
     * 刷新当前的界面
     */
    internal fun updateDateView() {
        // The tip row appears only for distance and calories; tapping it opens the graph tip
        // dialog.
        ll_activity_tip?.visibility = if (sportType == PublicConstant.ACTIVITY_DETAIL_DISTANCE
                || sportType == PublicConstant.ACTIVITY_DETAIL_CALORIES)
            View.VISIBLE
        else
            View.GONE

        // For sleep on the day view, the curve chart block is swapped for the sleep ring block;
        // the next statement is its exact inverse.
        ll_activity_detail?.visibility = if (sportType == PublicConstant.ACTIVITY_DETAIL_SLEEP && dateType == PublicConstant.DATE_TYPE_DAY)
            View.GONE
        else
            View.VISIBLE

        ll_activity_detail_sleep?.visibility = if (sportType == PublicConstant.ACTIVITY_DETAIL_SLEEP && dateType == PublicConstant.DATE_TYPE_DAY)
            View.VISIBLE
        else
            View.GONE

        ll_activity_detail_sleep_awake?.visibility = if (CustomConfig.getUiSleepAwake())
            View.VISIBLE
        else
            View.GONE

        // 特定设备隐藏按日查看
        btn_activity_detail_day?.visibility = if (isHideDetailDay()) View.GONE else View.VISIBLE


        // Week uses a start and end from TimeUtil, while day and month pass only the start and 0.
        // Both values are in seconds here and are turned into milliseconds for the formatter.
        val timeStamp = if (dateType == PublicConstant.DATE_TYPE_WEEK) {
            TimeUtil.returnWeekStartAndEndTime(calendar)
        } else {
            longArrayOf(calendar.timeInMillis / 1000, 0)
        }

        tv_activity_time?.text = FormatUtil.getDayFormatInActivityNew(
                context, timeStamp[0] * 1000, timeStamp[1] * 1000, dateType)
        // The selected button takes the background for sportType. Unselected buttons take one of
        // three backgrounds depending on which button is selected: day selected gives week 0 and
        // month 2, week selected gives day 1 and month 1, and month selected gives day 0 and week
        // 2.
        btn_activity_detail_day?.setBackgroundResource(
                if (dateType == PublicConstant.DATE_TYPE_DAY)
                    selectDateBtnBgIds!![sportType]
                else
                    unSelectDateBtnBgIds!![if (dateType == PublicConstant.DATE_TYPE_WEEK) 1 else 0])
        btn_activity_detail_week?.setBackgroundResource(if (dateType == PublicConstant.DATE_TYPE_WEEK)
            selectDateBtnBgIds!![sportType]
        else
            unSelectDateBtnBgIds!![if (dateType == PublicConstant.DATE_TYPE_DAY) 0 else 2])
        btn_activity_detail_month?.setBackgroundResource(if (dateType == PublicConstant.DATE_TYPE_MONTH)
            selectDateBtnBgIds!![sportType]
        else
            unSelectDateBtnBgIds!![if (dateType == PublicConstant.DATE_TYPE_DAY) 2 else 1])
        btn_activity_detail_day?.setTextColor(if (dateType == PublicConstant.DATE_TYPE_DAY)
            selectTextColor[0]
        else
            context.resources.getColor(selectTextColor[1]))
        btn_activity_detail_week?.setTextColor(if (dateType == PublicConstant.DATE_TYPE_WEEK)
            selectTextColor[0]
        else
            context.resources.getColor(selectTextColor[1]))
        btn_activity_detail_month?.setTextColor(if (dateType == PublicConstant.DATE_TYPE_MONTH)
            selectTextColor[0]
        else
            context.resources.getColor(selectTextColor[1]))

        // Of the three margin rules below, only the ones next to the selected button get 10dp. For
        // example, with week selected, day gets a right margin and month a left margin, so week is
        // spaced on both sides and every other margin is 0.
        val marginValue = UnitUtil.dp2px(context, 10F)

        paramsDay?.rightMargin = if (dateType == PublicConstant.DATE_TYPE_WEEK) marginValue else 0
        btn_activity_detail_day?.layoutParams = paramsDay

        paramsWeek?.rightMargin = if (dateType == PublicConstant.DATE_TYPE_MONTH) marginValue else 0
        paramsWeek?.leftMargin = if (dateType == PublicConstant.DATE_TYPE_DAY) marginValue else 0
        btn_activity_detail_week?.layoutParams = paramsWeek

        paramsMonth?.leftMargin = if (dateType == PublicConstant.DATE_TYPE_WEEK) marginValue else 0
        btn_activity_detail_month?.layoutParams = paramsMonth

        // The arrow icons are decoded from resources on every refresh to match the sportType
        // color.
        iv_activity_next?.setImageBitmap(BitmapFactory.decodeResource(context.resources,
                nextIconResIds!![sportType]))
        iv_activity_pre?.setImageBitmap(BitmapFactory.decodeResource(context.resources,
                preIconResIds!![sportType]))

        tv_activity_type_name?.setText(typeValueResIds[sportType])

        // Only the all-view configuration recolors the title by type and the time label by theme.
        if (ViewUIConfig.isAllview()) {
            tv_activity_type_name?.setTextColor(DiffUIFromCustomTypeUtil.returnColor(context,
                    typeBGResIds!![sportType]))
            tv_activity_time?.setTextColor(DiffUIFromCustomTypeUtil.updateActivityDeatilTimeColor(context))
        }
    }

    /**
     * 获取db的数据
     */
    open fun getDetail() {
        if (sportDBList == null) {
            sportDBList = ArrayList<SportCacheDB>()
        }
        if (sportDBList!!.size > 0) {
            sportDBList!!.clear()
        }
        Flowable.just(Any())
                .map { loadSportDB() }
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (sportType != PublicConstant.ACTIVITY_DETAIL_HEART_RATE_VARIABILITY && sportType != PublicConstant.ACTIVITY_DETAIL_SLEEP) {
                                updateSportDetailChartView()
                            }
                        },
                        { t ->
                            LogUtil.e(TAG, "get database error : " + t.message)
                            t.printStackTrace()
                        })
    }

    /**
     * Replaces sportDBList with the query for the current range. A null pvDbCall throws, and
     * getDetail's error handler catches it. Any other dateType leaves the emptied list in place.
     */
    private fun loadSportDB() {
        when (dateType) {
            PublicConstant.DATE_TYPE_DAY -> sportDBList = pvDbCall!!.getDaySportCacheList(calendar)
            PublicConstant.DATE_TYPE_WEEK -> sportDBList = pvDbCall!!.getWeekSportCacheList(calendar)
            PublicConstant.DATE_TYPE_MONTH -> sportDBList = pvDbCall!!.getMonthSportCacheList(calendar)
        }
    }


    /**
     * Overload for the sport types whose chart reads only sportDBList.
     */
    private fun updateSportDetailChartView() {
        updateSportDetailChartView(null, null)
    }

    /**
     * Dispatches on sportType and dateType. It computes the chart window from the day start of
     * calendar and then hands either the sleep ring, the heart-rate points or sportDBList to the
     * matching view.
     */
    internal fun updateSportDetailChartView(heartDetail: String?, sleepDBList: List<SleepDB>?) {
        var dateCalendar = calendar.clone() as Calendar
        TimeUtil.resetDayStart(dateCalendar)

        if (sportType == PublicConstant.ACTIVITY_DETAIL_SLEEP && dateType == PublicConstant.DATE_TYPE_DAY) {//睡眠
            // The argument returnDBToSleepMode runs before startHour is read, so the ring receives
            // the start hour computed from this same list.
            sleepRingView?.setData(returnDBToSleepMode(sleepDBList), startHour)
            return
        }
        // dateCountType is the number of days covered: 1, 7, or the length of the month starting
        // from day 1.
        var dateCountType = 1 // 按照时间轴显示点
        if (dateType == PublicConstant.DATE_TYPE_WEEK) {//按周显示
            dateCountType = 7
            dateCalendar = TimeUtil.getThisWeekMonday(dateCalendar)
        } else if (dateType == PublicConstant.DATE_TYPE_MONTH) {//按月
            dateCalendar.set(Calendar.DAY_OF_MONTH, 1)
            dateCountType = TimeUtil.getMonthDay(dateCalendar)
        }

        // Window in seconds. For a 30-day month starting at midnight on the 1st, endTime =
        // startTime + 86400 * 30 - 1, which is the last second of the 30th.
        val startTime = (dateCalendar.timeInMillis / 1000).toInt()//第一条数据时间
        val endTime = startTime + 86400 * dateCountType - 1//最后一条数据时间

        if (sportType == PublicConstant.ACTIVITY_DETAIL_HEART_RATE
                || sportType == PublicConstant.ACTIVITY_DETAIL_HEART_RATE_VARIABILITY) { // 心率，心率变异率
            if (pointDayList.isNotEmpty()) {
                pointDayList.clear()
            }
            if (dateType == PublicConstant.DATE_TYPE_DAY) //按天
            {
                if (!TextUtils.isEmpty(heartDetail)) {
                    // heartDetail holds comma-separated "slot&value" items. Items without exactly
                    // two parts are skipped, and slot "-1" adds no point. For example,
                    // "12&70,13&72" yields two points with averages 70 and 72. A value that is not
                    // an integer throws out of this method.
                    val heartArray = heartDetail!!.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    for (j in heartArray.indices) {
                        val value = heartArray[j].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (value.size == 2) {
                            LogUtil.i(TAG, "heartRateArray-------------" + value[0] + ",avg----------- " + value[1])
                            // The first field is the 5-minute slot of the day from startTime. It is
                            // parsed as a float and then truncated to a whole slot.
                            val avgTimestamp = TimeUtil.minToTimeStamp(startTime, value[0].toFloat().toLong())
                            val avgValue = value[1].toInt()
                            if (value[0] != "-1") {
                                pointDayList.add(ActivityDetailPoint(avgTimestamp, avgValue.toFloat()))
                            }
                        }
                    }
                    //更新最新一条的平均值数据
                    val countDates = TimeUtil.timeStampToString(dateCalendar.timeInMillis, TimeUtil.SDF_TYPE_YMD)
                    val timeStampLong = System.currentTimeMillis()
                    val currentDate = TimeUtil.timeStampToString(timeStampLong, TimeUtil.SDF_TYPE_YMD)
                    if (!CommonUtil.checkNetWork(context) && countDates == currentDate) {//当没有网络时
                        LogUtil.e(TAG, "没网络情况下更新本地今天的心率平均值")
                        updateDBCurrentAvgHeart(pointDayList, countDates)
                    }
                }
            } else { // 按周和按月都取平均值
                // Week and month charts use one stored daily record per point, carrying the
                // average, max and min.
                if (avgHeartList != null) {
                    for (avgHeart in avgHeartList!!) {
                        pointDayList.add(ActivityDetailPoint(avgHeart.countTimeStamp,
                                avgHeart.heartRate, avgHeart.heartMax, avgHeart.heartMin))
                    }
                }
            }
            // Sorted into ascending time before charting, because the input order is not
            // guaranteed.
            if (pointDayList.isNotEmpty()) {
                Collections.sort(pointDayList, comparator)
            }
            // The user's heart-rate max and min from pvSpCall are passed to the chart with the
            // points.
            sportDetailChart?.setData(pointDayList, sportType, dateType, startTime, endTime, dateCountType,
                    pvSpCall!!.heartRateMax,
                    pvSpCall!!.heartRateMin)
        } else if (sportType == PublicConstant.ACTIVITY_DETAIL_SLEEP) {
            // Sleep week/month charts the current pointDayList contents, sorted, with -1 in place
            // of both heart-rate limits.
            if (pointDayList.size > 0) {
                Collections.sort(pointDayList, comparator)
            }
            sportDetailChart?.setData(pointDayList, sportType, dateType, startTime, endTime, dateCountType, -1, -1)
        } else {
            // All other types chart the loaded sportDBList. The last flag is true when
            // pvSpCall.unit is 1.
            sportDetailChart?.setData(sportDBList, sportType, dateType, startTime, endTime, dateCountType,
                    pvSpCall!!.unit == 1)
        }
    }


    /**
     * 更新当前最新的平均心率
     */
    private fun updateDBCurrentAvgHeart(pointDayList: List<ActivityDetailPoint>, countDate: String) {
        // Sorts the caller's list in place and then summarizes it in one pass. A 0 in heartMax or
        // heartMin is treated as unset and is seeded from the current point. For example, 60, 70
        // and 80 give min 60, max 80 and a rounded average of 70, stored with a count of 3. The
        // two reads of today's records only feed the logs.
        if (pointDayList.isNotEmpty()) {
            val avgHeartRateList = mutableListOf<AvgHeartRateDB>()
            Collections.sort(pointDayList, comparator)
            var heartMin = 0F
            var heartMax = 0F
            var avgValue = 0F
            for (point in pointDayList) {
                if (heartMax == 0F) {
                    heartMax = point.avg
                }
                if (heartMin == 0F) {
                    heartMin = point.avg
                }
                if (point.avg > heartMax) {
                    heartMax = point.avg
                }
                if (point.avg < heartMin) {
                    heartMin = point.avg
                }
                avgValue += point.avg
            }
            LogUtil.i(TAG, "heartMin:$heartMin ,heartMax:$heartMax ,avgValue:${avgValue.div(pointDayList.size)}")
            // 今天00:00:00
            val todyStart = TimeUtil.getDayStartTimeStampNew(Calendar.getInstance())

            val currDayAvgHeartList = pvDbCall?.getAvgHeartListByDesc(todyStart, todyStart)
            LogUtil.i(TAG, "currDayAvgHeartList old---:$currDayAvgHeartList")
            // The record's timestamp comes from parsing countDate and is converted from
            // milliseconds to seconds.
            val timeStamp = TimeUtil.getTimeStamp(countDate, 2, true) / 1000
            avgHeartRateList.add(AvgHeartRateDB(timeStamp,
                    (Math.round(avgValue.div(pointDayList.size))).toInt(),
                    heartMin.toInt(), heartMax.toInt(), pointDayList.size, countDate, 1))
            if (avgHeartRateList.isNotEmpty()) {
                pvDbCall?.addAvgHeartRateList(avgHeartRateList)
            }
            val newDayAvgHeartList = pvDbCall?.getAvgHeartListByDesc(todyStart, todyStart)
            LogUtil.i(TAG, "currDayAvgHeartList new---:$newDayAvgHeartList")
        }
    }

    /**
     * 按天睡眠详情接口
     */
    private fun returnDBToSleepMode(sleepDBList: List<SleepDB>?): List<SleepMode> {
        val lists = mutableListOf<SleepMode>()
        // 无数据
        if (sleepDBList.isNullOrEmpty()) {
            lists.add(SleepMode(100F, PublicConstant.SLEEP_TYPE_NOTHING))
        } else {
            var start: Float
            var data: Float
            var type: Int
            var timestamp: Int
            var sleepType: String
            var detail: String
            var details: Array<String>
            var sleepDetail: Array<String>
            var millis: Long
            val sleepTypeArrays = mutableListOf<String>()
            val sleepTimeArrays = mutableListOf<Int>()

            for (i in sleepDBList.indices) {
                // Each row's detail is a comma list of "time&type" items. detail must not be null,
                // and each item needs a type after '&', because both are read outside the try.
                detail = sleepDBList[i].detail!!// 数据库里查出的数据
                details = detail.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (j in details.indices) {
                    LogUtil.i(TAG, "time111--i: $i,detail: ${details[j]}")
                    sleepDetail = details[j].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    sleepType = sleepDetail[1]
                    // End markers add no entry. An item whose time fails to parse is skipped
                    // alone, so the type and time lists stay the same length.
                    if (sleepType != PublicConstant.TYPE_SLEEP_END) {
                        try {
                            millis = TimeUtil.getTimeStamp(sleepDetail[0], 1, true)
                            timestamp = (millis / 1000).toInt()
                            // 配置为不显示清醒时，直接过滤
                            if (!CustomConfig.getUiSleepAwake() && sleepType == PublicConstant.TYPE_SLEEP_AWAKE) {
                                // When awake is configured hidden, an awake entry keeps its
                                // timestamp but gets a blank type, so the time still divides the
                                // segments.
                                sleepType = ""
                            }
                            sleepTypeArrays.add(sleepType)
                            sleepTimeArrays.add(timestamp) // 时间戳
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            if (sleepTypeArrays.size > 0 && sleepTimeArrays.size > 0) {
                val zero = TimeUtil.getDayStartTimeStampNew(calendar)

                // Hours from the start of calendar's day to the first entry. For example, an entry
                // at 22:00 the previous evening gives -2, which becomes 22 after the +24 below.
                startHour = (sleepTimeArrays[0] - zero).toFloat() / 60F / 60F

                val size = sleepTimeArrays.size - 1
                // end is the last timestamp minus one day, so the ring covers at most the 24 hours
                // that end at the last entry. end2 is that cutoff expressed in hours from zero.
                val end = (sleepTimeArrays[size] - 86400).toFloat()
                val end2 = (end - zero) / 60F / 60F // 0 - 24h
                LogUtil.i(TAG, "time111--end: " + end2 + ",startHour: " + startHour + ",zero:" + zero
                        + ",sleepTimeList[0]: " + sleepTimeArrays[0])
                // If sleep began more than 24 hours before the last entry, the ring starts at the
                // cutoff hour end2 instead of the first entry.
                if (startHour < 0 && startHour < end2) {
                    startHour = end2
                }
                if (startHour < 0) {
                    startHour += 24 // 负值换算到0-24h
                }

                var sum = 0F
                // Each consecutive pair with either timestamp at or after end becomes one segment.
                // A pair that straddles end is clipped to start at end. The length is converted to
                // a percentage of 86400 seconds, so 3600 seconds gives about 4.17. The segment
                // takes the type recorded at its later timestamp, and zero or negative lengths are
                // dropped.
                for (i in 1 until sleepTimeArrays.size) {
                    if (sleepTimeArrays[i].toFloat().compareTo(end) >= 0
                                    || sleepTimeArrays[i - 1].toFloat().compareTo(end) >= 0) {
                        if (sleepTimeArrays[i].toFloat().compareTo(end) > 0
                                && sleepTimeArrays[i - 1].toFloat().compareTo(end) < 0) {
                            start = end
                        } else {
                            start = sleepTimeArrays[i - 1].toFloat()
                        }
                        data = (sleepTimeArrays[i].toFloat() - start) * 100F / 86400
                        if (data <= 0) {
                            continue
                        } else {
                            sum += data
                        }
                        type = ActivityUtil.returnSleepType(sleepTypeArrays[i])
                        lists.add(SleepMode(data, type))
                    }
                }
                // Any remainder up to 100 is filled with an empty segment so the ring closes.
                data = 100 - sum
                if (data > 0) {
                    lists.add(SleepMode(data, PublicConstant.SLEEP_TYPE_NOTHING))
                }
            }
        }

        return lists
    }

    private fun goneDialog() {
        if (selectDatePopupWindow != null && selectDatePopupWindow!!.isShowing) {
            selectDatePopupWindow!!.dismiss()
        }
    }

    /**
     * Moves forward one day, week or month, but not past today. The header and data are refreshed
     * even when a toast rejects the move.
     */
    private fun onClickDataNext() {
        val calendarNext = calendar.clone() as Calendar
        val todayCalendar = Calendar.getInstance()
        val todayMillis = todayCalendar.timeInMillis

        if (dateType == PublicConstant.DATE_TYPE_DAY) {
            // Passes a 1-based month and the next day of the month, which can be 32; TimeUtil
            // decides whether that date is allowed.
            if (TimeUtil.checkDateIsAvailable(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH) + 1)) {
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            } else {
                ViewUtil.showToast(context, R.string.s_time_after_today_error)
            }
        } else if (dateType == PublicConstant.DATE_TYPE_WEEK) {
            calendarNext.add(Calendar.WEEK_OF_YEAR, 1)
            val timeStamp = TimeUtil.returnWeekStartAndEndTime(calendarNext)
            val startMillis = timeStamp[0] * 1000
            val endMillis = timeStamp[1] * 1000
            // If the next week has already ended, move one week forward. If it contains now, jump
            // to today. If it starts after now, show the error toast.
            if (todayMillis >= startMillis) {
                if (endMillis <= todayMillis) {
                    calendar.add(Calendar.WEEK_OF_YEAR, 1)//显示本周+1
                } else {
                    calendar.timeInMillis = todayMillis//显示本周
                }
            } else {
                ViewUtil.showToast(context, R.string.s_time_after_week_error)
            }
        } else if (dateType == PublicConstant.DATE_TYPE_MONTH) {
            calendarNext.add(Calendar.MONTH, 1)
            val thisCalendar = Calendar.getInstance()
            val thisYear = thisCalendar.get(Calendar.YEAR)
            val thisMouth = thisCalendar.get(Calendar.MONTH)

            val tempYear = calendarNext.get(Calendar.YEAR)
            val tempMouth = calendarNext.get(Calendar.MONTH)
            // If the next month is not after the current month: when the shifted date is still in
            // the future, jump to today instead. For example, Jan 31 plus one month is clamped by
            // Calendar to Feb 28 or 29; if today is Feb 10, calendar becomes today.
            if (thisYear > tempYear || thisYear == tempYear && thisMouth >= tempMouth) {
                if (calendarNext.timeInMillis > todayMillis) {
                    calendar.timeInMillis = todayMillis
                } else {
                    calendar.add(Calendar.MONTH, 1)
                }
            } else {
                ViewUtil.showToast(context, R.string.s_time_after_month_error)
            }
        }
        updateDateView()
        getDetail()

    }

    /**
     * Moving back has no lower bound; it always shifts by one unit of dateType and refreshes.
     */
    private fun onClickDatePre() {
        if (dateType == PublicConstant.DATE_TYPE_DAY) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        } else if (dateType == PublicConstant.DATE_TYPE_WEEK) {
            calendar.add(Calendar.WEEK_OF_YEAR, -1)
        } else if (dateType == PublicConstant.DATE_TYPE_MONTH) {
            calendar.add(Calendar.MONTH, -1)
        }
        updateDateView()
        getDetail()
    }

    /**
     * The selected date is kept; only the range around it changes before the refresh.
     */
    internal fun resetDateType(dateType: Int) {
        this.dateType = dateType

        updateDateView()
        getDetail()
    }

    private fun onClickTip() {
        // The context has to be an Activity for this cast to succeed.
        DialogUtil.showTipDialog(context as Activity,
                R.string.s_tips,
                R.string.s_graphs_tip)
    }

    /**
     * Sorts the rows by time before drawing. The rows are used only when the view is sleep on the
     * day type; the other branches ignore them.
     */
    protected fun showView(sleepDBList: List<SleepDB>) {
        ToolUtil.orderSleepDBListByTime(sleepDBList)//根据时间将sleepDB升序排列
        updateSportDetailChartView(null, sleepDBList)
    }

    override fun getID(): String? {
        return null
    }

    companion object {
        private val TAG = "ActivitySportDetailUI"
    }

}
