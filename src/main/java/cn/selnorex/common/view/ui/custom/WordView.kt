package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView

/**
 * The selected word of a profile picker (e.g. the chosen country), in the theme's selected colour.
 */
class WordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    private var selectedColor = Color.WHITE

    fun setSelectedItemTextColor(colorResId: Int) {
        selectedColor = if (colorResId > 0) context.resources.getColor(colorResId) else colorResId
        setTextColor(selectedColor)
    }
}
