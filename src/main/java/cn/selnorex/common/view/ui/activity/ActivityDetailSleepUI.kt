/*
 * Loads sleep records for the sleep detail screen, either for one day or summed per day over a
 * week or month. getDetail picks the path. For a day, resetSleepDayData fills sleepDBList and the
 * result goes to showView. Otherwise resetSleepWeekAndMonthData fills the list, net sleep is
 * summed into pointDayList, and updateSportDetailChartView runs. Both paths work on
 * Schedulers.single and deliver on the main thread. When the offset tamp is non-zero, records for
 * the adjacent day are also fetched and filtered through ToolUtil.startAddWeekData with the range
 * bounds.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.ActivityDetailPoint
import cn.selnorex.common.utils.CalcUtils
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.presenter.util.TimeUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

/**
 * about：睡眠明细UI管理类
 */
class ActivityDetailSleepUI(context: Context) : ActivitySportDetailUI(context) {

    private var sleepDBList: MutableList<SleepDB>? = null
    /**
     * Set in initData before super.initData runs; here only its sign and whether it is zero are
     * used.
     */
    private var tamp: Int = 0

    companion object {
        private var TAG = "ActivityDetailSleepUI"
    }

    override fun init() {
        sportType = PublicConstant.ACTIVITY_DETAIL_SLEEP
        super.init()
    }

    override fun initData() {
        tamp = ModeConvertUtil.getTimeOffsetInt()
        super.initData()
        // Sleep always opens in day view, while the other detail screens use initDataType.
        resetDateType(PublicConstant.DATE_TYPE_DAY)
    }

    override fun getID(): String {
        return ID.ACTIVITY_DETAIL_SLEEP_DAY
    }

    fun resetSleepDayData() {

        TimeUtil.resetDayStart(calendar)
        val startTime = calendar.timeInMillis
        val strToday = TimeUtil.timeStampToString(startTime, 2, true)
        val todayData = pvDbCall.getSleepList(strToday)

        // For example, with tamp = -1 the other date is startTime minus 86,400,000 ms, the
        // previous day; a positive tamp gives the next day.
        if (tamp != 0) {
            // 加减一天的毫秒数
            val otherDate = startTime + (if (tamp < 0) (-24 * 60 * 60 * 1000).toLong() else (24 * 60 * 60 * 1000).toLong())
            val otherStrDate = TimeUtil.timeStampToString(otherDate, TimeUtil.SDF_TYPE_YMD)
            val otherDateList = pvDbCall.getSleepList(otherStrDate)
            otherDateList.addAll(todayData)
            // Bounds run from day start to one minute before the next midnight: startTime plus
            // 86,340,000 ms.
            val beforeAndAfter = longArrayOf(startTime, startTime + 24 * 3600000 - 60 * 1000)
            sleepDBList?.addAll(ToolUtil.startAddWeekData(beforeAndAfter, otherDateList, tamp))


        } else {
            sleepDBList?.addAll(todayData)

        }

        if (!sleepDBList.isNullOrEmpty()) {

            // Sorting happens after the merge, so records added from the adjacent day end up in
            // time order too.
            ToolUtil.orderSleepDBListByTime(sleepDBList)

        }
    }

    override fun getDetail() {

        // The list is created lazily on the first load and then reused, so the map blocks below
        // can clear and refill it.
        if (sleepDBList == null) {

            sleepDBList = ArrayList()

        }

        // Cleared in each queued load (not here), so a load still queued for the previous view
        // can't add its records to this one's.

        val isWeek = dateType == PublicConstant.DATE_TYPE_WEEK

        if (dateType == PublicConstant.DATE_TYPE_DAY) {

            // Schedulers.single runs queued loads one at a time in order, so each load's clear
            // comes before its own fill.
            Flowable.just(Any()).map { sleepDBList?.clear(); resetSleepDayData() }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Any?> {

                showView(sleepDBList!!)

            }, Consumer<Throwable> { it.printStackTrace() })

        } else {

            Flowable.just(Any()).map {

                LogUtil.i(TAG, "getDetail->threadName:${Thread.currentThread().name}")

                sleepDBList?.clear()
                resetSleepWeekAndMonthData(isWeek)
                if (!sleepDBList.isNullOrEmpty()) {

                    ToolUtil.orderSleepDBListByTime(sleepDBList)

                }

                val size = if (isWeek) 7 else TimeUtil.getMonthDay(calendar)

                if (!pointDayList.isEmpty()) pointDayList.clear()

                val list = arrayOfNulls<ActivityDetailPoint>(size)
                val tmp = Calendar.getInstance()

                for (sleepDB in sleepDBList!!) {
                    if (sleepDB.total <= 0)
                        continue
                    tmp.time = TimeUtil.getDateFromString(sleepDB.date, TimeUtil.SDF_TYPE_YMD)
                    // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so Monday maps to 0 and
                    // Sunday to -1, which then becomes size - 1 = 6. In month mode, day 1 maps to
                    // 0.
                    var counter = if (isWeek) tmp[Calendar.DAY_OF_WEEK] - 2 else tmp[Calendar.DAY_OF_MONTH] - 1
                    if (counter < 0)
                        counter = size - 1
                    // This check keeps the index within the array of size slots.
                    if (counter<0 || counter>size-1)
                        continue
                    var detailPoint: ActivityDetailPoint?=  list[counter]

                    // Net sleep is total minus the awake value from updateSleepAwake. Records on
                    // the same day are added through CalcUtils using decimal strings.
                    var awakeTime=DiffUIFromCustomTypeUtil.updateSleepAwake(sleepDB.awake)
                    if (detailPoint==null){
                        detailPoint = ActivityDetailPoint(tmp.timeInMillis / 1000,
                                (sleepDB.total-awakeTime).toFloat())
                    }else{
                        var add=  CalcUtils.sub(sleepDB.total.toString(),awakeTime.toString())
                        detailPoint.avg=CalcUtils.add(detailPoint.avg.toString(),add.toString()).toFloat()
                    }
                    list[counter] = detailPoint
                    LogUtil.i(TAG, "83---sleepDB is $sleepDB")
                }
                for (pe in list) {
                    // Days under 0.1 are dropped. The others are divided by 60, so 450 becomes
                    // 7.5, and then rounded by parseFloatNum.
                    if (pe != null && pe.avg >= 0.1f) {
                        pe.avg=(pe.avg / 60.0f)
                        pe.avg=ToolUtil.parseFloatNum(pe.avg)
                        pointDayList.add(pe)
                    }

                }

            }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    Consumer<Any> {

                        // Runs on the main thread once pointDayList holds the filled days in slot
                        // order.
                        updateSportDetailChartView(null, null)

                    }, Consumer<Throwable> {
                it.printStackTrace()
            })

        }
    }

    private fun resetSleepWeekAndMonthData(isWeek: Boolean) {
        // The result holds one list per day, read through size() and get(i); empty days are
        // skipped.
        val infos = if (isWeek) pvDbCall.getWeekDetailSleep(calendar, true) else pvDbCall.getMonthDetailSleep(calendar)

        val sleepBeans = ArrayList<SleepDB>()
        for (i in 0..infos.size() - 1) {
            if (infos.get(i).size == 0)
                continue
            sleepBeans.addAll(infos.get(i))
        }

        if (tamp != 0) {

            val otherRange = calendar.clone() as Calendar

            TimeUtil.resetDayStart(otherRange)

            val currentRange = if(isWeek) TimeUtil.returnWeekStartAndEndTime(otherRange) else

                TimeUtil.returnMonthStartAndEndTime(otherRange)
            // Range bounds come back in seconds and are scaled to milliseconds for the day
            // arithmetic and for startAddWeekData.
            currentRange[0] = currentRange[0] * 1000
            currentRange[1] = currentRange[1] * 1000
            // A negative tamp takes the day before the range start; otherwise it takes the day
            // after the range end.
            val otherTime = if(tamp < 0)currentRange[0]-24*3600*1000 else currentRange[1]+24*3600*1000
            val otherDate = TimeUtil.timeStampToString(otherTime, TimeUtil.SDF_TYPE_YMD)
            LogUtil.i(TAG,"otherDate: "+otherDate)
            sleepBeans.addAll(pvDbCall.getSleepList(otherDate))
            sleepDBList?.addAll(ToolUtil.startAddWeekData(currentRange, sleepBeans, tamp))
        } else {
            sleepDBList?.addAll(sleepBeans)
        }

    }

}
