/*
 * Sport-time detail screen: sets sportType before super.init so the base setup sees it, resets to
 * initDataType after base initData, and reports the sport-time day ID.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.ui.ID

class ActivityDetailSportTimeUI(context: Context) : ActivitySportDetailUI(context) {

    override fun init() {
        sportType = PublicConstant.ACTIVITY_DETAIL_SPORT_TIME
        super.init()
    }

    override fun initData() {
        super.initData()
        resetDateType(initDataType)
    }

    override fun getID(): String {
        return ID.ACTIVITY_DETAIL_SPORT_TIME_DAY
    }
}
