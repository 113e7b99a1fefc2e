package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * One goal ring of the home screen: the progress (0-100) as an arc in the metric's colour, the
 * value in the middle, the metric below it and the state (in progress / complete) above.
 */
class SportDetailRingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progressColor = Color.GREEN
    private var centerNum = ""
    private var progress = 0f
    private var bottomDesc = ""
    private var titleDesc = ""
    private var textColor = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setData(progressColor: Int, centerNum: Float, progress: Float, bottomDesc: String, titleDesc: String) {
        this.progressColor = progressColor
        // Whole values (steps, kcal, minutes) show without decimals, others (km, hours) with two.
        this.centerNum = if (centerNum % 1f == 0f) centerNum.toInt().toString() else String.format("%.2f", centerNum)
        this.progress = progress
        this.bottomDesc = bottomDesc
        this.titleDesc = titleDesc
        contentDescription = "$titleDesc $centerNum $bottomDesc"
        invalidate()
    }

    fun setTextColor(color: Int) {
        textColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = Math.min(width, height).toFloat()
        val ringWidth = size / 12f
        val r = size / 2f - ringWidth
        val cx = width / 2f
        val cy = height / 2f
        val oval = RectF(cx - r, cy - r, cx + r, cy + r)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ringWidth
        paint.color = Color.DKGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = progressColor
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
        paint.style = Paint.Style.FILL
        paint.color = textColor
        paint.textSize = size / 10f
        canvas.drawText(titleDesc, cx, cy - size / 6f, paint)
        paint.textSize = size / 6f
        canvas.drawText(centerNum, cx, cy + paint.textSize / 3, paint)
        paint.textSize = size / 10f
        canvas.drawText(bottomDesc, cx, cy + size / 4f, paint)
    }
}
