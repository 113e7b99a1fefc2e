/*
 * Shows a watch-face picture with a selection marker, both drawn as backgrounds of the two
 * ImageViews in an inflated layout. Only the XML constructor inflates that layout and reads the
 * picture attribute. With the code-only constructor both views stay null, so setChecked and
 * setImage do nothing.
 */
package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.ViewUIConfigUtil

class WatchFacesImage : LinearLayout {

    companion object {
        private val TAG = WatchFacesImage::class.java
    }

    //声明控件
    private var iv_watch_faces_icon: ImageView? = null
    private var iv_watch_faces_enabled: ImageView? = null

    constructor(context: Context) : super(context)

    //从布局文件创建时回调
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        //加载布局文件
        initView(context)
        //加载属性
        initAttrs(attrs)
    }

    private fun initView(context: Context) {
        //填充表盘图片和选中标记控件
        val view = View.inflate(context, R.layout.custom_watch_faces_img, this)
        iv_watch_faces_icon = view.findViewById<ImageView>(R.id.iv_watch_faces_icon)
        iv_watch_faces_enabled = view.findViewById<ImageView>(R.id.iv_watch_faces_enabled)
    }


    private fun initAttrs(attrs: AttributeSet) {
        // The id is read from the custom namespace by attribute name, not from a styleable array.
        // -1 is returned when the attribute is absent, and then no background is set.
        val watchFacesImgSrc = attrs.getAttributeResourceValue(PublicConstant.NAMESPACE, "watchFacesImgSrc", -1)
        if (watchFacesImgSrc != -1) {
            iv_watch_faces_icon?.setBackgroundResource(watchFacesImgSrc)
        }
    }

    fun setChecked(isChecked: Boolean) {
        // Checked shows the drawable from ViewUIConfigUtil.returnSelectRadioBG(), unchecked shows
        // the fixed no-select mipmap. Each call replaces the marker's background.
        iv_watch_faces_enabled?.setBackgroundResource(if (isChecked) ViewUIConfigUtil.returnSelectRadioBG() else R.mipmap.setting_watch_faces_no_select)
    }

    fun setImage(watchFacesImgSrc: Int) {
        // Ids of zero or below are ignored, so the current picture stays.
        if (watchFacesImgSrc > 0) {
            iv_watch_faces_icon?.setBackgroundResource(watchFacesImgSrc)
        }
    }
}
