/*
 * Calorie detail screen: sets sportType before super.init so the base setup sees it, resets to
 * initDataType after base initData, and reports the calorie day ID.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.ui.ID

/**
 * 卡路里详情
 */
class ActivityDetailCaloriesUI(context: Context) : ActivitySportDetailUI(context) {

    override fun init() {
        sportType = PublicConstant.ACTIVITY_DETAIL_CALORIES
        super.init()
    }

    override fun initData() {
        super.initData()
        resetDateType(initDataType)
    }

    override fun getID(): String {
        return ID.ACTIVITY_DETAIL_CALORIES_DAY
    }

}
