package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.SleepMode

/**
 * A day's sleep as a 24-hour ring: the slices (percent of the day, by sleep type) are drawn in
 * order from the clock position of startHour.
 */
class SleepRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var sleepModes: List<SleepMode> = listOf()
    private var startHour = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun setData(list: List<SleepMode>, startHour: Float) {
        sleepModes = list
        this.startHour = startHour
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Colours in order: nothing (start), nothing (end), awake, light, deep.
        val colors = DiffUIFromCustomTypeUtil.updateSleepRingGrounds(context)
        val ringWidth = Math.min(width, height) / 10f
        paint.strokeWidth = ringWidth
        val r = Math.min(width, height) / 2f - ringWidth
        val oval = RectF(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        var angle = startHour * 15f - 90f
        for (mode in sleepModes) {
            val sweep = mode.progress * 3.6f
            paint.color = when (mode.tag) {
                PublicConstant.SLEEP_TYPE_AWAKE -> colors[2]
                PublicConstant.SLEEP_TYPE_LIGHT -> colors[3]
                PublicConstant.SLEEP_TYPE_DEEP -> colors[4]
                else -> colors[0]
            }
            canvas.drawArc(oval, angle, sweep, false, paint)
            angle += sweep
        }
    }
}
