package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * The camera preview surface of the QR scan and the hand-calibration screens; the screens open
 * the camera on its holder and size the preview from its width and height.
 */
class CameraSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs) {

    init {
        @Suppress("DEPRECATION")
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        holder.setKeepScreenOn(true)
    }
}
