package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * The camera preview surface of the QR scan and the hand-calibration screens; the screens open
 * the camera on its holder and set the preview's aspect size, which the view keeps when it is
 * measured so that the picture is not stretched.
 */
class CameraSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs) {

    private var aspectWidth = 0
    private var aspectHeight = 0

    init {
        @Suppress("DEPRECATION")
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        holder.setKeepScreenOn(true)
    }

    /** The preview's width and height (portrait: the camera's height and width). */
    fun setAspectSize(width: Int, height: Int) {
        aspectWidth = width
        aspectHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectWidth <= 0 || aspectHeight <= 0) {
            return
        }
        // The width stays; the height follows the preview's ratio.
        val width = measuredWidth
        setMeasuredDimension(width, width * aspectHeight / aspectWidth)
    }
}
