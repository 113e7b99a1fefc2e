/*
 * Draws one icon model inside a dark-grey circle sized to the view's smaller side. setData stores
 * the model, copies its title into the content description and redraws; onDraw draws nothing until
 * a model has been set.
 */
package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import cn.selnorex.common.model.IconModel

/**
 * One shortcut icon in a round badge: an image when the model's iconOrDesc is a resource id,
 * otherwise its text.
 */
class SmallIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var model: IconModel? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setData(iconModel: IconModel) {
        model = iconModel
        contentDescription = iconModel.titleName
        invalidate()
    }

    fun getData(): IconModel? = model

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val item = model ?: return
        val r = Math.min(width, height) / 2f
        paint.color = Color.DKGRAY
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
        val icon = item.iconOrDesc
        // An Int is taken as a drawable resource id and decoded on each draw; if decoding returns
        // null, only the circle is left.
        if (icon is Int) {
            val bmp = BitmapFactory.decodeResource(resources, icon) ?: return
            // The inset is half the radius: a 100 px square view has r 50, so the image fills 25
            // to 75 on both axes.
            val pad = (r / 2).toInt()
            canvas.drawBitmap(bmp, null, Rect(pad, pad, width - pad, height - pad), paint)
        } else {
            paint.color = Color.WHITE
            paint.textSize = r * 0.6f
            paint.textAlign = Paint.Align.CENTER
            // Moving the baseline down by a third of the text size roughly centres the glyphs on
            // the middle of the circle.
            canvas.drawText(icon.toString(), width / 2f, height / 2f + paint.textSize / 3, paint)
        }
    }
}
