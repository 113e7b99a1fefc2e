package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.util.AttributeSet

/**
 * The profile wizard's word wheel (e.g. countries), with the theme's selected-text colour.
 */
class ProfileWheelWordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WheelCustomView(context, attrs) {

    fun setSelectedItemTextColor(colorResId: Int) {
        selectedColor = if (colorResId > 0) context.resources.getColor(colorResId) else colorResId
        invalidate()
    }
}
