/*
 * Step detail screen: sets sportType before super.init so the base setup sees it, resets to
 * initDataType after base initData, and reports the sport day ID.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.ui.ID

/**
 * about：步数明细
 */
class ActivityDetailStepUI(context: Context) : ActivitySportDetailUI(context) {

    override fun init() {
        sportType = PublicConstant.ACTIVITY_DETAIL_STEPS
        super.init()
    }

    override fun initData() {
        super.initData()
        resetDateType(initDataType)
    }

    override fun getID(): String {
        return ID.ACTIVITY_DETAIL_SPORT_DAY
    }
}
