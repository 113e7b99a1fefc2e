package cn.selnorex.common.view.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.adapter.ExerciseNBAdapter
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.db.mode.RealTimeSportDB

import org.litepal.LitePal

/**
 * The exercise records of the NB watch (synced through the NB cloud), newest first: when each
 * ended, how long it took, distance and calories.
 */
class ActivityExerciseNBUI(context: Context) : BaseUI(context) {

    private var lv_exercise: ListView? = null
    private var tv_empty: TextView? = null

    override fun getID(): String = ID.ACTIVITY_NB_EXERCISE

    override fun init() {
        middle = View.inflate(context, R.layout.ui_activity_exercise_nb, null) as ViewGroup
        lv_exercise = middle?.findViewById(R.id.lv_activity_exercise)
        tv_empty = middle?.findViewById(R.id.tv_activity_exercise_empty)
    }

    override fun initData() {
        val records = LitePal.order("endTimeStamp desc").find(RealTimeSportDB::class.java)
        lv_exercise?.adapter = ExerciseNBAdapter(context, records)
        tv_empty?.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun goBack() {
        UIManager.changeUI(ActivityUI::class.java, null, false)
    }
}
