/*
 * Serves a fixed list of prepared ImageViews as pager pages, adding each one to the container on
 * demand and removing it when the pager discards it. The views themselves serve as the page keys.
 */
package cn.selnorex.common.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class ShareBackImageAdapter(private val mImgBacks: List<ImageView>) : PagerAdapter() {


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imgView = mImgBacks[position]
        container.addView(imgView)
        return imgView
    }

    override fun getCount(): Int {
        return mImgBacks.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    /**
     * Views still in the list keep their place; any other view is reported as POSITION_NONE so the
     * pager drops it.
     */
    override fun getItemPosition(`object`: Any): Int {
        return if (mImgBacks.indexOf(`object`) >= 0) {
            PagerAdapter.POSITION_UNCHANGED
        } else {
            PagerAdapter.POSITION_NONE
        }
    }

}
