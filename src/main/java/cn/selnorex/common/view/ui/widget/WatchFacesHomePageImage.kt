/*
 * Shows a watch-face image with a delete icon that starts hidden. Only the constructor that takes
 * an attribute set inflates the layout and reads the optional watchFacesImgSrc attribute, which
 * becomes the image's background. When the view is built from a context alone, both views stay
 * null and every method below does nothing. Callers supply click listeners and integer tags, so
 * one listener can serve many slots and tell them apart by tag.
 */
package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.view.ui.custom.CircleImageView

class WatchFacesHomePageImage : LinearLayout {

    private var iv_watch_faces_home_page_select_icon: CircleImageView? = null
    private var iv_watch_faces_home_page_select_del: ImageView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
        initAttrs(attrs)
    }

    private fun initView(context: Context) {
        val view = View.inflate(context, R.layout.custom_watch_faces_home_page_add, this)
        iv_watch_faces_home_page_select_icon = view.findViewById(R.id.iv_watch_faces_home_page_select_icon)
        iv_watch_faces_home_page_select_del = view.findViewById(R.id.iv_watch_faces_home_page_select_del)
        ViewUIConfigUtil.updateDeleteRadioBG(context, iv_watch_faces_home_page_select_del)
        setDelVisibility(false)
    }

    private fun initAttrs(attrs: AttributeSet) {
        // -1 means the attribute is absent. Any other value is a resource id, which is used as the
        // icon's background.
        val watchFacesImgSrc = attrs.getAttributeResourceValue(PublicConstant.NAMESPACE,"watchFacesImgSrc",-1)
        if (watchFacesImgSrc != -1){
            iv_watch_faces_home_page_select_icon?.setBackgroundResource(watchFacesImgSrc)
        }
    }

    fun setDelVisibility(isShow:Boolean){
        // GONE, unlike INVISIBLE, also frees the icon's space in the layout.
        iv_watch_faces_home_page_select_del?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setImageBitmap(bitmap: Bitmap) {
        iv_watch_faces_home_page_select_icon?.run {
            // Clearing the background removes the placeholder from watchFacesImgSrc so it does not
            // show behind the bitmap.
            background = null
            setImageBitmap(bitmap)
        }

    }

    fun setDelTag(tag: Int) {
        // The tag lets a listener shared through setDelOnClickListener know which slot's delete
        // icon was tapped.
        iv_watch_faces_home_page_select_del?.tag = tag
    }

    fun setIconTag(tag: Int) {
        iv_watch_faces_home_page_select_icon?.tag = tag
    }

    fun setIconOnClickListener(onClickListener: OnClickListener) {
        iv_watch_faces_home_page_select_icon?.setOnClickListener(onClickListener)
    }

    fun setDelOnClickListener(onClickListener: OnClickListener) {
        iv_watch_faces_home_page_select_del?.setOnClickListener(onClickListener)
    }

    companion object {
        private val TAG = WatchFacesHomePageImage::class.java.simpleName
    }
}
