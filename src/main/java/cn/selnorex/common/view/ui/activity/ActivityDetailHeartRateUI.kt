/*
 * Loads and shows heart-rate detail for the selected day, week or month, and asks the server for
 * this month's average heart rate, redrawing once the server succeeds. Week and month come
 * straight from cached averages, while the day view runs on a background thread: it reads the
 * day's stored records, may shift them by the device time offset using the neighbouring day, and
 * merges each record's detail and submit strings. Data are strings of "time&value," entries, where
 * the code treats one day as 288 time units. The result is handed to updateSportDetailChartView on
 * the main thread.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context
import android.text.TextUtils
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.ui.ID
import cn.selnorex.db.mode.AvgHeartRateDB
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.presenter.util.TimeUtil
import cn.selnorex.server.mode.base.BaseResponse
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar

/**
 * Desciption:  心率详情
 *
 */
class ActivityDetailHeartRateUI(context: Context) : ActivitySportDetailUI(context) {

    override fun getID(): String {
        return ID.ACTIVITY_DETAIL_HEART_RATE_DAY
    }

    /**
     * sportType and the date view are set before the first getDetail call, and the server query
     * runs last, so the chart is first drawn from local data alone.
     */
    override fun initData() {
        super.initData()
        sportType = PublicConstant.ACTIVITY_DETAIL_HEART_RATE
        updateDateView()
        getDetail()
        getLatestAvgHeart()
    }

    /**
     * Covers the current month, whatever date is selected: the first and the last day, with the
     * current time of day. Dividing by 1000 and multiplying back only drops milliseconds before
     * formatting. In a 30-day month the range runs from day 1 to day 30.
     */
    private fun getLatestAvgHeart() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH,1)
        val start:Long = calendar.timeInMillis / 1000L
        val startString = TimeUtil.timeStampToString(start * 1000L, TimeUtil.SDF_TYPE_YMD)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        val endTime = calendar.timeInMillis
        val end = endTime / 1000L
        val endString = TimeUtil.timeStampToString(end * 1000L, TimeUtil.SDF_TYPE_YMD)
        pvServerCall.queryAvgHeartRateData(startString,endString,pvServerCallback)
    }

    /**
     * Every successful server reply, of any request type, reloads the detail for the current date
     * type.
     */
    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        getDetail()
    }

    /**
     * The list is created if null and emptied first, so old points never mix with the new ones.
     * Week and month replace the list with cached averages and draw with null data. A date type
     * other than day, week or month leaves the list empty and draws nothing.
     */
    override fun getDetail() {
        if (avgHeartList == null) {
            avgHeartList = ArrayList<AvgHeartRateDB>()
        }
        if (avgHeartList?.size!! > 0) {
            avgHeartList?.clear()
        }
        // 获取心率数据
        if (dateType == PublicConstant.DATE_TYPE_DAY) {
            getTodayHeartRateDetail()
        } else if (dateType == PublicConstant.DATE_TYPE_WEEK) {
            avgHeartList = pvDbCall.getWeekAvgHeartCacheList(calendar)
            updateSportDetailChartView(null, null)
        } else if (dateType == PublicConstant.DATE_TYPE_MONTH) {
            avgHeartList = pvDbCall.getMonthAvgHeartCacheList(calendar)
            updateSportDetailChartView(null, null)
        }
    }

    /**
     * 在查询今天心率数据时，需要将跨天的数据进行合并显示
     */
    private fun getTodayHeartRateDetail() {
        // The map block does database reads and string work on the single scheduler. The result
        // goes to the chart on the main thread; any exception, such as a malformed entry, is only
        // printed and leaves the chart as it was.
        Flowable.just<Any>(Any())
                .map {
                    val heartRateDBList: MutableList<HeartRateDB>
                    val heartRates: String
                    // A zero offset skips all shifting and uses the day's stored record as it is.
                    val tampInt = ModeConvertUtil.getTimeOffsetInt()
                    var tamp = tampInt

                    // 查询当前选择日期的心率数据
                    val timeInMillis = calendar.timeInMillis
                    val tDate = TimeUtil.timeStampToString(timeInMillis, TimeUtil.SDF_TYPE_YMD)
                    heartRateDBList = pvDbCall.getHeartRateList(tDate)
                    LogUtil.i(TAG, "before---getDetail->heartRateDBList:$heartRateDBList")

                    var todayHeartRates = "" // 今天的心率
                    var otherDayHeartRates = "" // 其他天的心率
                    heartRates = ""
                    LogUtil.i(TAG, "心率查询的日期是 $tDate,  tamp is $tamp ")
                    if (tamp != 0) { // 取第二天还是第一天的数据
                        // hour is the integer quotient tamp / 300, truncated toward zero. From
                        // here on tamp holds that quotient, and later its absolute value: 600
                        // gives 2, and -600 gives -2 then 2. The sign picks the neighbour day; a
                        // quotient of 0 picks the following day.
                        val spaceMinutes = 5 * 60
                        val hour = tamp / spaceMinutes
                        tamp = hour
                        var calendarInMillis = 0L
                        if (tamp < 0) {
                            calendarInMillis = timeInMillis - 86400000L
                        } else {
                            calendarInMillis = timeInMillis + 86400000L
                        }
                        val otherDate = TimeUtil.timeStampToString(calendarInMillis, TimeUtil.SDF_TYPE_YMD)
                        LogUtil.i(TAG, "心率查询的日期是 $otherDate,tamp is $tamp ")
                        val otherDayHeartRateDBList = pvDbCall.getHeartRateList(otherDate)!!
                        tamp = Math.abs(tamp)
                        LogUtil.i(TAG, "brfore ---getDetail->otherHeartRateDBList:$otherDayHeartRateDBList")
                        // Positive quotient: today's entries move back by tamp, and the start of
                        // the next day fills the end. With tamp 2, today's entry 10 becomes 8.0
                        // and next-day entry 1 becomes 287.0. Times are parsed as doubles, so the
                        // output times carry ".0".
                        if (hour > 0) {
                            // 取今天的心率 溢出的心率合并到第二天
                            todayHeartRates = ""
                            otherDayHeartRates = ""
                            var tempDetail = ""
                            for (heartRateDB in heartRateDBList) {
                                tempDetail = heartRateDB.detail
                                val details = tempDetail.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                for (de in details) {
                                    var detail = de.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    val time = (detail[0]).toDouble()
                                    val value = detail[1]
                                    // An entry at exactly tamp becomes 0 and is dropped by the
                                    // newTime > 0 test.
                                    if (time >= tamp) {
                                        val newTime = time - tamp
                                        if (newTime > 0) {
                                            todayHeartRates += newTime.toString() + "&" + value + ","
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(todayHeartRates)) {
                                    LogUtil.i(TAG, "62---heart is $heartRateDB")
                                }
                            }
                            // 当天的跨天数据显示 在后一天
                            if (otherDayHeartRateDBList.isNotEmpty()) {
                                otherDayHeartRates = ""
                                tempDetail = ""
                                for (heartRateDB in otherDayHeartRateDBList) {
                                    tempDetail = heartRateDB.detail
                                    val details = tempDetail.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    if (details.isNotEmpty()) {
                                        for (de in details) {
                                            var detail = de.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                            val time = (detail[0]).toDouble()
                                            val value = detail[1]
                                            // The break assumes each record's entries are in
                                            // ascending time order. It only stops the current
                                            // record, and the next record is still scanned.
                                            if (time > tamp) {
                                                break
                                            }
                                            otherDayHeartRates += (288 - tamp + time).toString() + "&" + value + ","
                                        }
                                    }
                                    if (!TextUtils.isEmpty(otherDayHeartRates)) {
                                        LogUtil.i(TAG, "80---heart is $heartRateDB")
                                    }
                                }
                            }
                        } else {
                            // 取前一天的心率
                            if (otherDayHeartRateDBList.isNotEmpty()) {
                                todayHeartRates = ""
                                var tempDerails = ""
                                for (heartRateDB in otherDayHeartRateDBList) {
                                    tempDerails = heartRateDB.detail
                                    val details = tempDerails.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    for (de in details) {
                                        var detail = de.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        val time = (detail[0]).toDouble()
                                        val value = detail[1]
                                        if (time >= 288 - tamp) {
                                            todayHeartRates += (time - (288 - tamp)).toString() + "&" + value + ","
                                        }
                                    }
                                    if (!TextUtils.isEmpty(todayHeartRates)) {
                                    }
                                }
                            }
                            otherDayHeartRates = ""
                            var derails = ""
                            for (heartRateDB in heartRateDBList) {
                                derails = heartRateDB.detail
                                val details = derails.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                for (de in details) {
                                    var detail = de.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    val time = (detail[0]).toDouble()
                                    val value = detail[1]
                                    if (time > 288 - tamp) {
                                        break
                                    }
                                    otherDayHeartRates += (time + tamp).toString() + "&" + value + ","
                                }
                                if (!TextUtils.isEmpty(otherDayHeartRates)) {
                                    LogUtil.i(TAG, "120---heart is $heartRateDB")
                                }
                            }
                        }
                        // All shifted entries, neighbour-day part included, are kept as one record
                        // for tDate in the list that getHeartRateList returned. Today's part comes
                        // first in the positive case and second in the other case.
                        heartRateDBList.clear()
                        val heartRateDB = HeartRateDB(0, "", tDate, 1)
                        heartRateDB.detail = todayHeartRates + otherDayHeartRates
                        heartRateDBList.add(heartRateDB)
                    }
                    LogUtil.i(TAG, "getDetail->heartRateDBList:$heartRateDBList")
                    // Only the first record is used. Its detail falls back to submit when empty,
                    // and the two are merged when both are set. The "-1&avg," prefix puts the
                    // average under time -1, ahead of the entries. With no record the emitted
                    // string is empty.
                    if (heartRateDBList.size > 0) {
                        val heartRateDB = heartRateDBList[0]

                        var detail: String = if (TextUtils.isEmpty(heartRateDB.detail)) {
                            heartRateDB.submit
                        } else {
                            heartRateDB.detail
                        }
                        if (!TextUtils.isEmpty(heartRateDB.detail) && !TextUtils.isEmpty(heartRateDB.submit)) {
                            detail = combineDetailSubmit(heartRateDB.detail, heartRateDB.submit)
                        }
                        val avg = "-1&" + heartRateDB.avg + "," + detail
                        return@map avg
                    } else {
                        return@map heartRates
                    }
                }
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ s -> updateSportDetailChartView(s, null) }, { e -> e.printStackTrace() })
    }

    /**
     * 合并detial 和 submit字段 ，如果 detail 不为空的话，就合并，否则直接返回 submit
     *
     *
     * 合并规则为：时间点相同的，同一个value 值相加，取余修改值，然后取平均
     * 如果时间串里面的时间点 detail 里面没有，就取出来然后追加到 detail 尾部
     */
    private fun combineDetailSubmit(detail: String, submit: String): String {
        var detail = detail
        if (!TextUtils.isEmpty(detail)) {
            LogUtil.i(TAG, "旧的心率值:" + detail + " 新增的:" + submit)
            val splitSubmit = submit.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val splitDetail = detail.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (mSubmit in splitSubmit) {
                val submitList = mSubmit.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val time = submitList[0]
                val heart = Integer.parseInt(submitList[1])
                // The lookbehind allows a match only at the start or right after a comma. Without
                // it, time "8" would also match inside "18&".
                if (Regex("(?<![^,])" + Regex.escape(time) + "&").containsMatchIn(detail)) {
                    for (mDetail in splitDetail) {
                        if (mDetail.startsWith(time + "&")) {
                            val detailList = mDetail.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            var detailHeart = Integer.parseInt(detailList[1])
                            val heart1 = detailHeart + heart
                            // This is the sum halved and rounded up for non-negative values: 71
                            // and 74 sum to 145, giving 72 + 1 = 73.
                            val average = heart1 / 2 + heart1 % 2
                            LogUtil.i(TAG, "old : $detailHeart new : " + mSubmit.split("&")[1] + " last : " + average)
                            // This replaces whole "time&old" entries only, not text inside other
                            // entries.
                            detail = detail.replace(Regex("(?<![^,])" + Regex.escape(time + "&" + detailHeart) + "(?![^,])"),
                                    Regex.escapeReplacement(time + "&" + average))
                        }
                    }
                } else {
                    // New times are appended with a trailing comma, so detail is expected to end
                    // with a comma already. Otherwise the new entry would join the last one.
                    detail = detail + time + "&" + heart + ","
                }
            }
        } else {
            // The caller only passes non-empty detail, so this branch is reached only by other
            // callers.
            detail = submit
        }
        return detail
    }

    companion object {
        private var TAG = "ActivityDetailHeartRate"
    }

}
