package cn.selnorex.common.view.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.ExerciseBean
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

/**
 * The day's exercise, as the watch recorded it: each period with steps, distance, calories and
 * active minutes, newest day first; the arrows step through the days, never past today.
 */
class ActivityExerciseUI(context: Context) : BaseUI(context) {

    private var tv_date: TextView? = null
    private var lv_exercise: ListView? = null
    private var tv_empty: TextView? = null
    private var calendar: Calendar = Calendar.getInstance()

    override fun getID(): String = ID.ACTIVITY_EXERCISE

    override fun init() {
        middle = View.inflate(context, R.layout.ui_activity_exercise, null) as ViewGroup
        tv_date = middle?.findViewById(R.id.tv_activity_time)
        lv_exercise = middle?.findViewById(R.id.lv_activity_exercise)
        tv_empty = middle?.findViewById(R.id.tv_activity_exercise_empty)
        val iv_pre: ImageView? = middle?.findViewById(R.id.iv_activity_pre)
        val iv_next: ImageView? = middle?.findViewById(R.id.iv_activity_next)
        DiffUIFromCustomTypeUtil.updateExerciseImageAndIcon(context, middle?.findViewById(R.id.iv_activity_exercise_empty), iv_pre!!, iv_next!!)
        setOnClickListener(iv_pre, iv_next)
    }

    override fun initData() {
        calendar = (bundle?.getSerializable(PublicConstant.BUNDLE_CALENDAR) as Calendar?)?.clone() as Calendar?
                ?: Calendar.getInstance()
        showDay()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_activity_pre -> calendar.add(Calendar.DAY_OF_MONTH, -1)
            R.id.iv_activity_next -> {
                val next = calendar.clone() as Calendar
                next.add(Calendar.DAY_OF_MONTH, 1)
                if (next.after(Calendar.getInstance())) return
                calendar = next
            }
            else -> return
        }
        showDay()
    }

    private fun showDay() {
        tv_date?.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val exercises = (pvDbCall.getDaySportCacheList(calendar) ?: listOf())
                .filter { it.step > 0 || it.sportTime > 0 }
                .map {
                    val time = if (it.timeStamp > 100000000000L) it.timeStamp else it.timeStamp * 1000
                    ExerciseBean(timeFormat.format(time), 0, it.step.toFloat(), (it.calories / 1000).toFloat(), // cal to kcal, as home
                            ActivityUtil.returnDistanceValueWithTwo(it.distance).toFloat(), it.sportTime.toFloat(), 0f)
                }
        val unit = context.getString(ActivityUtil.returnKmOrMile(pvSpCall))
        lv_exercise?.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, exercises.map {
            "${it.time}  ${it.step.toInt()} ${context.getString(R.string.s_steps_capital)}  ${it.distance} $unit  " +
                    "${it.calories.toInt()} ${context.getString(R.string.s_calories_capital)}  ${it.sportTime.toInt()} ${context.getString(R.string.s_active_min_capital)}"
        })
        tv_empty?.visibility = if (exercises.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun goBack() {
        UIManager.changeUI(ActivityUI::class.java, bundle, false)
    }
}
