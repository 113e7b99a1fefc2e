/*
 * Scrolls a row sideways under the finger like any HorizontalScrollView, and on release settles it
 * at one of two scroll positions; scrollToStart lets callers close it.
 */
package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * A row that slides left to show its delete control and snaps either open or closed.
 */
class SlidingMenuItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    init {
        isHorizontalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
    }

    fun scrollToStart() {
        smoothScrollTo(0, 0)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            // The menu width is how far the first child overhangs the row: a 500 px child in a 380
            // px row gives 120, and no child gives 0.
            val menuWidth = getChildAt(0)?.width?.minus(width) ?: 0
            // Past half of that (over 60 px here) it opens fully, otherwise it closes; returning
            // true skips the base class's handling of the release, so no fling runs.
            smoothScrollTo(if (scrollX > menuWidth / 2) menuWidth else 0, 0)
            return true
        }
        return super.onTouchEvent(ev)
    }
}
