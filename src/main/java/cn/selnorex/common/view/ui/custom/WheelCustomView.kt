/*
 * Keeps a list of strings and one selected index, and draws that item in the middle with up to two
 * neighbours on each side. Finger moves add to offsetY. Each time offsetY passes half an item
 * height, the selection steps one item and offsetY is pulled back by a full item, so the text
 * follows the finger without drifting. selecting is reported on every move and endSelect once on
 * release, when offsetY is cleared. Subclasses can restyle through paint and selectedColor.
 */
package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical wheel of texts: the selected one sits in the middle, the user drags to move and the
 * wheel snaps to the nearest item on release, then reports it through OnSelectListener.
 */
open class WheelCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnSelectListener {
        fun selecting(v: View, id: Int, text: String)
        fun endSelect(v: View, id: Int, text: String)
    }

    /** Items shown above and below the selected one. */
    private val sideCount = 2
    private var dataList: List<String> = listOf()
    private var selected = 0
    private var offsetY = 0f
    private var lastY = 0f
    private var selectedFont = 0f
    private var listener: OnSelectListener? = null
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    protected var selectedColor = Color.WHITE

    /**
     * A null list becomes empty, and a selectPos outside the list becomes 0; offsetY is cleared so
     * no half-finished drag shows.
     */
    fun setData(list: List<String>?, selectPos: Int) {
        dataList = list ?: listOf()
        selected = if (selectPos in dataList.indices) selectPos else 0
        offsetY = 0f
        invalidate()
    }

    fun refreshData(list: List<String>?, selectPos: Int) {
        setData(list, selectPos)
    }

    fun getSelected(): Int = selected

    fun getSelectedText(): String = if (selected in dataList.indices) dataList[selected] else ""

    /**
     * Before layout (height 0) the size is estimated as two text sizes per item, five items tall.
     */
    fun getControlHeight(): Float = if (height > 0) height.toFloat() else getUnitHeight() * (sideCount * 2 + 1)

    /**
     * After layout the height is split into five equal rows, so 250 px gives 50 px per item.
     */
    fun getUnitHeight(): Float = if (height > 0) height / (sideCount * 2 + 1f) else paint.textSize * 2

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    fun setSelectedFont(size: Float) {
        selectedFont = size
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                offsetY += event.y - lastY
                lastY = event.y
                val unit = getUnitHeight()
                // Dragging down moves towards index 0 and dragging up towards the end. With 50 px
                // items, offsetY 60 becomes selected - 1 with offsetY 10. At either end offsetY is
                // not reduced, so the text can be pulled past the first or last item until
                // release.
                while (offsetY > unit / 2 && selected > 0) { selected--; offsetY -= unit }
                while (offsetY < -unit / 2 && selected < dataList.size - 1) { selected++; offsetY += unit }
                listener?.selecting(this, selected, getSelectedText())
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                offsetY = 0f
                invalidate()
                listener?.endSelect(this, selected, getSelectedText())
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val unit = getUnitHeight()
        val centerY = height / 2f + offsetY
        for (i in -sideCount..sideCount) {
            val index = selected + i
            if (index !in dataList.indices) continue
            // Side rows use half an item height as text size; the middle row uses selectedFont
            // once it has been set to a positive value.
            paint.textSize = if (i == 0 && selectedFont > 0) selectedFont else unit * 0.5f
            paint.color = if (i == 0) selectedColor else Color.GRAY
            canvas.drawText(dataList[index], width / 2f, centerY + i * unit + paint.textSize / 3, paint)
        }
    }
}
