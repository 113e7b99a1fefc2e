package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet
import android.view.View

/**
 * MainActivity's drawer: child 0 is the content (title bar, rl_ui, bottom bar), child 1 the
 * NavigationView with the profile menu. The content slides aside with the drawer.
 */
class AdvanceDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        DrawerLayout(context, attrs, defStyle) {

    init {
        addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                getChildAt(0)?.translationX = drawerView.width * slideOffset
            }
        })
    }
}
