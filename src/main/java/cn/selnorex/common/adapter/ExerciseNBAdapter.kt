/*
 * Lists recorded sport sessions and fills each row with the start time, duration, distance,
 * distance unit and calories. Child views are looked up again on every bind. The unit label comes
 * from the stored user preference, not from the item.
 */
package cn.selnorex.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.DateUtil
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.presenter.implement.PSP

class ExerciseNBAdapter(context: Context, private val mObjects: List<RealTimeSportDB>) : ArrayAdapter<RealTimeSportDB>(context, R.layout.adapter_exercise_nb, mObjects) {

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView = v
        if (convertView == null) convertView = mInflater.inflate(R.layout.adapter_exercise_nb, parent, false)
        val startTimeView = convertView!!.findViewById<TextView>(R.id.text_start_time)
        val sportTimeView = convertView.findViewById<TextView>(R.id.text_sport_time)
        val distanceView = convertView.findViewById<TextView>(R.id.text_distance)
        val distanceUnitView = convertView.findViewById<TextView>(R.id.text_distance_unit)
        val kcalView = convertView.findViewById<TextView>(R.id.text_kcal)

        // This is set outside the item block, so the unit appears even when getItem returns null.
        distanceUnitView.setText(ActivityUtil.returnKmOrMile(PSP))

        getItem(position)?.apply {
            startTimeView.text = DateUtil.getNBExerciseStartTime(context, endTimeStamp)
            sportTimeView.text = DateUtil.getNBExerciseSportTime(context, sportTime)
            distanceView.text = ActivityUtil.returnDistanceValueWithTwo(distance).toString()
            // Shows the stored value divided by 1000. If calories is an integer type, the
            // remainder is dropped, so 2500 shows as 2.
            kcalView.text = (calories / 1000).toString()
        }
        return convertView
    }

    /**
     * Declared after getView, but it is initialized when the object is built, so it is ready
     * before any getView call.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
}
