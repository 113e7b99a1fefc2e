package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import cn.selnorex.common.model.DiscModel

/**
 * A shortcut preset drawn as a disc: one ring per DiscModel, each split into as many sectors as
 * the model holds items (an icon resource id or a text), with the watch keys' numbers around it.
 */
class DiscView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var discList: MutableList<DiscModel> = mutableListOf()
    private var watchKeys: Array<Int> = arrayOf()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setData(list: MutableList<DiscModel>, watchKeyArray: Array<Int>) {
        discList = list
        watchKeys = watchKeyArray
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (discList.isEmpty()) return
        val cx = width / 2f
        val cy = height / 2f
        val maxR = Math.min(width, height) / 2f
        val ringW = maxR / (discList.size + 1)
        paint.strokeWidth = 2f
        for ((ring, disc) in discList.withIndex()) {
            val r = maxR - ring * ringW
            paint.style = Paint.Style.STROKE
            paint.color = Color.LTGRAY
            canvas.drawCircle(cx, cy, r, paint)
            val count = disc.arrays.size
            if (count == 0) continue
            val sweep = 360f / count
            for ((i, item) in disc.arrays.withIndex()) {
                val angle = Math.toRadians((i * sweep + sweep / 2 - 90).toDouble())
                val x = cx + (r - ringW / 2) * Math.cos(angle).toFloat()
                val y = cy + (r - ringW / 2) * Math.sin(angle).toFloat()
                if (count > 1) {
                    val a = Math.toRadians((i * sweep - 90).toDouble())
                    canvas.drawLine(cx + (r - ringW) * Math.cos(a).toFloat(), cy + (r - ringW) * Math.sin(a).toFloat(),
                            cx + r * Math.cos(a).toFloat(), cy + r * Math.sin(a).toFloat(), paint)
                }
                if (item is Int) {
                    val bmp = BitmapFactory.decodeResource(resources, item) ?: continue
                    val h = ringW / 3
                    canvas.drawBitmap(bmp, null, RectF(x - h, y - h, x + h, y + h), paint)
                } else {
                    paint.style = Paint.Style.FILL
                    paint.color = Color.WHITE
                    paint.textSize = ringW / 3
                    paint.textAlign = Paint.Align.CENTER
                    canvas.drawText(item.toString(), x, y, paint)
                }
            }
        }
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.textSize = ringW / 2
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(watchKeys.joinToString(" "), cx, cy + paint.textSize / 3, paint)
    }
}
