/*
 * A button-like custom view that draws a rounded rectangle with a small up or down triangle near
 * its left side and a right-aligned text label, and switches between a white outline and a filled
 * color. onMeasure fits a rectangle with a 20:7 aspect ratio, centered in the view, and then calls
 * resetValue. resetValue derives the corner radius, stroke width, text size, both triangle paths
 * and rectF from that rectangle. onDraw only reads these cached values, so a measure pass must run
 * before the first draw.
 */
package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import cn.selnorex.common.R
import cn.selnorex.presenter.util.LogUtil

class ClickShowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {
    private val clickColor: Int

    private var textStr: String?
    private var isTopTriangle = false

    private var paint: Paint? = null
    private var paintStroke: Paint? = null

    private var rectF: RectF? = null

    private var rectWidth = 0
    private var rectHeight = 0
    private var rectStartX = 0
    private var rectStartY = 0
    private var rectEndX = 0
    private var rectEndY = 0
    private var rectRadius = 0

    private var trianglePaddingLeft = 0
    private var textWidth = 0f

    //top
    private var pathTop: Path? = null

    /**
     * The setter calls invalidate, so the outline or fill look changes on the next frame.
     */
    var isClick = false
        set(isClick) {
            field = isClick
            invalidate()
        }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ClickShowView)
        // styleable indices: 0 = click color, 1 = top triangle flag, 2 = text
        textStr = array.getString(2)
        // If the text attribute is missing or empty, a fixed label is used instead.
        textStr = if (TextUtils.isEmpty(textStr)) "Upper side" else textStr
        isTopTriangle = array.getBoolean(1, false)
        clickColor = array.getColor(0, resources.getColor(R.color.colorClickBlue))
        array.recycle()
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint!!.isAntiAlias = true
        paint!!.style = Paint.Style.FILL
        // -0x1 is 0xFFFFFFFF, which is opaque white.
        paint!!.color = -0x1
        paint!!.textAlign = Paint.Align.LEFT

        paintStroke = Paint()
        paintStroke!!.isAntiAlias = true
        paintStroke!!.style = Paint.Style.FILL
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // When not clicked, the shared paint strokes a white outline. Its style is put back to
        // FILL because drawRectAndPath fills the triangle with the same paint.
        if (!isClick) {
            paintStroke!!.style = Paint.Style.STROKE
            paintStroke!!.color = -0x1
            canvas.drawRoundRect(rectF!!, rectRadius.toFloat(), rectRadius.toFloat(), paintStroke!!)
            paintStroke!!.style = Paint.Style.FILL
        } else {
            paint!!.style = Paint.Style.FILL
            // When clicked, the rectangle is filled with clickColor. The color is reset to white
            // so the triangle drawn next stands out on the fill.
            paintStroke!!.color = clickColor
            canvas.drawRoundRect(rectF!!, rectRadius.toFloat(), rectRadius.toFloat(), paintStroke!!)
            paintStroke!!.color = -0x1
        }
        drawRectAndPath(canvas)
    }


    companion object {
        private var TAG = ClickShowView::class.java.simpleName

        /**
         * Each character's width is rounded up before summing, so the total is at least the true
         * text width. Null or empty text returns 0.
         */
        fun getTextWidth(paint: Paint, str: String?): Int {
            var iRet = 0
            if (str != null && str.isNotEmpty()) {
                val len = str.length
                val widths = FloatArray(len)
                paint.getTextWidths(str, widths)
                for (j in 0 until len) {
                    iRet += Math.ceil(widths[j].toDouble()).toInt()
                }
            }
            return iRet
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val modeW = View.MeasureSpec.getMode(widthMeasureSpec)
        val modeH = View.MeasureSpec.getMode(heightMeasureSpec)
        val sizeW = View.MeasureSpec.getSize(widthMeasureSpec)
        val sizeH = View.MeasureSpec.getSize(heightMeasureSpec)
        // This padded size is used only in UNSPECIFIED mode. Under AT_MOST, the min with sizeW
        // gives sizeW.
        val totalW = paddingLeft + paddingRight + sizeW
        val totalH = paddingTop + paddingBottom + sizeH
        val distanceW = measureSize(modeW, sizeW, totalW)
        val distanceH = measureSize(modeH, sizeH, totalH)
        setMeasuredDimension(distanceW, distanceH)
        LogUtil.w(TAG, "distanceW: $distanceW,distanceH: $distanceH")
        // A wide view is limited by its height. For 300x100: 300 >= 300, so rectHeight=80 and
        // rectWidth=228. For 200x100: rectWidth=160 and rectHeight=56.
        if (distanceW >= distanceH * 3) {
            rectHeight = distanceH * 4 / 5
            rectWidth = rectHeight * 20 / 7
        } else {
            rectWidth = distanceW * 4 / 5
            rectHeight = rectWidth * 7 / 20
        }
        // Integer halving centers the rectangle. For 300x100 with a 228x80 rectangle, the start is
        // (36, 10).
        rectStartX = (distanceW - rectWidth) / 2
        rectStartY = (distanceH - rectHeight) / 2
        resetValue()




    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the padded size at the spec, and UNSPECIFIED takes
     * the padded size.
     */
    private fun measureSize(mode: Int, sizeExpect: Int, sizeActual: Int): Int {
        var realSize: Int
        when (mode) {
            View.MeasureSpec.EXACTLY -> realSize = sizeExpect
            View.MeasureSpec.AT_MOST -> realSize = Math.min(sizeActual, sizeExpect)
            else -> realSize = sizeActual
        }
        return realSize
    }

    fun resetValue() {
        // All sizes scale from the rectangle. For 228x80: radius=12, triangleHeight=26,
        // triangleWidth=19, triangleLeftX=36+19+19=74, and strokeWidth=12/9=1.
        rectRadius = rectWidth / 19
        rectEndX = rectStartX + rectWidth
        rectEndY = rectStartY + rectHeight
        val triangleHeight = rectHeight / 3
        val triangleWidth = triangleHeight * 3 / 4
        trianglePaddingLeft = triangleWidth
        val triangleLeftX = rectStartX + triangleWidth + trianglePaddingLeft

        paint!!.textSize = (rectHeight / 3).toFloat()
        textWidth = getTextWidth(paint!!, textStr).toFloat()
        paintStroke!!.strokeWidth = (rectRadius / 9).toFloat()

        //top triangle
        pathTop = Path()
        // The apex sits at triangleLeftX. The base spans ±triangleWidth, so it is twice
        // triangleWidth wide, and the shape is centered on the rectangle's vertical middle.
        pathTop!!.moveTo(triangleLeftX.toFloat(), (rectStartY + rectHeight / 2 - triangleHeight / 2).toFloat())
        pathTop!!.lineTo((triangleLeftX + triangleWidth).toFloat(), (rectStartY + rectHeight / 2 + triangleHeight / 2).toFloat())
        pathTop!!.lineTo((triangleLeftX - triangleWidth).toFloat(), (rectStartY + rectHeight / 2 + triangleHeight / 2).toFloat())
        pathTop!!.close()
        //down triangle
        pathBottom = Path()
        // This is the mirror of pathTop, with a flat edge on top and the apex at the bottom.
        pathBottom!!.moveTo((triangleLeftX - triangleWidth).toFloat(), (rectStartY + rectHeight / 2 - triangleHeight / 2).toFloat())
        pathBottom!!.lineTo((triangleLeftX + triangleWidth).toFloat(), (rectStartY + rectHeight / 2 - triangleHeight / 2).toFloat())
        pathBottom!!.lineTo(triangleLeftX.toFloat(), (rectStartY + rectHeight / 2 + triangleHeight / 2).toFloat())
        pathBottom!!.close()

        rectF = RectF(rectStartX.toFloat(), rectStartY.toFloat(), rectEndX.toFloat(), rectEndY.toFloat())
    }


    //bottom
    private var pathBottom: Path? = null

    private fun drawRectAndPath(canvas: Canvas) {

        // Both paths are built ahead of time, so changing direction needs no resetValue.
        val path = if (isTopTriangle) pathTop else pathBottom
        canvas.drawPath(path!!, paintStroke!!)
        // The text's right edge sits trianglePaddingLeft inside the rectangle's right side. Its
        // baseline is 2/5 of the height above the bottom.
        canvas.drawText(textStr!!, rectEndX - textWidth - trianglePaddingLeft, (rectEndY - (rectHeight * 2 / 5)).toFloat(), paint!!)

    }

    fun setTopTriangle(topTriangle: Boolean) {
        isTopTriangle = topTriangle
        invalidate()
    }

    /**
     * The state is flipped through the isClick setter, which also requests a redraw.
     */
    fun changeClickState() {
        isClick = !isClick
        invalidate()
    }
}
