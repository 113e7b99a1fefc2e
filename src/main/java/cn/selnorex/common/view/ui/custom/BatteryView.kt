package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Battery level of the watch in the title bar: an outline whose fill follows the power (0-100)
 * and turns red at or below the low value, with the percentage beside it.
 */
class BatteryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var power = 0
    private var lowValue = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textColor = Color.WHITE

    fun setData(power: Int, lowValue: Int) {
        this.power = if (power > 100) 100 else if (power < 0) 0 else power
        this.lowValue = lowValue
        contentDescription = "${this.power}%"
        invalidate()
    }

    fun getPower(): Int = power

    fun setTextColor(color: Int) {
        textColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        val bodyW = width * 0.45f
        val stroke = h / 12f
        paint.strokeWidth = stroke
        paint.style = Paint.Style.STROKE
        paint.color = textColor
        val body = RectF(stroke, h * 0.25f, bodyW, h * 0.75f)
        canvas.drawRect(body, paint)
        paint.style = Paint.Style.FILL
        canvas.drawRect(bodyW, h * 0.4f, bodyW + stroke * 2, h * 0.6f, paint)
        paint.color = if (power <= lowValue) Color.RED else Color.GREEN
        canvas.drawRect(body.left + stroke, body.top + stroke,
                body.left + stroke + (body.width() - stroke * 2) * power / 100f, body.bottom - stroke, paint)
        paint.color = textColor
        paint.textSize = h * 0.5f
        canvas.drawText("$power%", bodyW + stroke * 4, h * 0.68f, paint)
    }
}
