/*
 * Distance detail screen: sets sportType before super.init so the base setup sees it, resets to
 * initDataType after base initData, and reports the distance day ID; resume only defers to the
 * base.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.ui.ID

class ActivityDetailDistanceUI(context: Context) : ActivitySportDetailUI(context) {

    override fun init() {
        sportType = PublicConstant.ACTIVITY_DETAIL_DISTANCE
        super.init()
    }

    override fun initData() {
        super.initData()
        resetDateType(initDataType)
    }

    override fun getID(): String {
        return ID.ACTIVITY_DETAIL_DISTANCE_DAY
    }

    override fun onActivityResume() {
        super.onActivityResume()

    }

}
