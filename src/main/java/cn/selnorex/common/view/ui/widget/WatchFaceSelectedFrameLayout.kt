/*
 * Shows one watch-face slot: an image loaded through Fresco, with a delete icon and a selected
 * marker drawn over it. Construction inflates the item layout into this frame and routes clicks on
 * the delete container and on the image to onClick, which passes them to the registered listener.
 * Callers tag those clickable views with integers so one listener can tell slots apart. The
 * selected state is kept in the marker's tag.
 */
package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import cn.selnorex.common.R
import cn.selnorex.common.device.ViewUIConfigUtil

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.DraweeView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

class WatchFaceSelectedFrameLayout : FrameLayout, View.OnClickListener {
    /**
     * Null until setOnWatchFaceSelectedViewListener is called; onClick uses a safe call, so clicks
     * before then are dropped.
     */
    private var onWatchListener: OnWatchFaceSelectedViewListener? = null
    internal lateinit var sdv_watch_faces_home_page_select: SimpleDraweeView
    internal lateinit var ll_watch_faces_home_page_select_del: LinearLayout
    internal lateinit var iv_watch_faces_home_page_select_del: ImageView
    internal lateinit var iv_watch_faces_home_page_selected: ImageView

    /**
     * Both constructors end here, so the lateinit views are always assigned before any public
     * method can run.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context) : this(context, null)

    private fun initView() {
        // Inflating with this as root attaches the layout to the frame, so the lookups below
        // search its children.
        val view = View.inflate(context, R.layout.wg_watch_face_selected_item, this)
        sdv_watch_faces_home_page_select = view.findViewById(R.id.sdv_watch_faces_home_page_select)
        ll_watch_faces_home_page_select_del = view.findViewById(R.id.ll_watch_faces_home_page_select_del)
        iv_watch_faces_home_page_select_del = view.findViewById(R.id.iv_watch_faces_home_page_select_del)
        iv_watch_faces_home_page_selected = view.findViewById(R.id.iv_watch_faces_home_page_selected)
        iv_watch_faces_home_page_select_del.setImageResource(ViewUIConfigUtil.returnDeleteRadioBG())
        // Only the delete container and the image are registered; the delete icon itself is not,
        // so onClick only sees these two ids.
        ll_watch_faces_home_page_select_del.setOnClickListener(this)
        sdv_watch_faces_home_page_select.setOnClickListener(this)
        // INVISIBLE rather than GONE keeps the space of both markers in the layout while they are
        // hidden.
        iv_watch_faces_home_page_select_del.visibility = View.INVISIBLE
        iv_watch_faces_home_page_selected.visibility = View.INVISIBLE
    }

    fun setCircleImageBitmap(path: String) {
        val uri = Uri.parse("file://$path")
        val imagePipeline = Fresco.getImagePipeline()
        // Drop cached copies so a file rewritten at the same path is reloaded
        imagePipeline.evictFromMemoryCache(uri)
        imagePipeline.evictFromDiskCache(uri)
        imagePipeline.evictFromCache(uri)
        sdv_watch_faces_home_page_select.setImageURI(uri)
    }

    fun setCircleImageBitmap(id: Int) {
        val controller = Fresco.newDraweeControllerBuilder()
                .setUri("res:///$id")
                .setTapToRetryEnabled(true)
                .setOldController(sdv_watch_faces_home_page_select.controller)
                .build()
        sdv_watch_faces_home_page_select.controller = controller
    }

    private fun getDraweeController(targetView: DraweeView<*>, id: Int): DraweeController {
        val uri = Uri.parse("res:///$id")
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(ResizeOptions(targetView.width, targetView.height)).build()
        return Fresco.newDraweeControllerBuilder()
                .setOldController(targetView.controller)
                .setImageRequest(request)
                .setCallerContext(uri)
                .build()
    }
    /**
     * The getter reads the tag stored by setSelectedImageResource, not the markers' visibility.
     * The setter changes the visibility of both markers without touching that tag. Reading it
     * before setSelectedImageResource has run casts a null tag to Boolean and throws.
     */
    var imageViewVisibility: Boolean
        get() = iv_watch_faces_home_page_selected.tag as Boolean
        set(isVisibility) {
            iv_watch_faces_home_page_select_del.visibility = if (isVisibility) View.VISIBLE else View.INVISIBLE
            iv_watch_faces_home_page_selected.visibility = if (isVisibility) View.VISIBLE else View.INVISIBLE
        }

    fun setSelectedImageResource(isSelected: Boolean) {
        // The tag is stored before the branch, so imageViewVisibility reads the same state whether
        // the slot is selected or not.
        iv_watch_faces_home_page_selected.tag = isSelected
        if (isSelected) {
            iv_watch_faces_home_page_selected.visibility = View.VISIBLE
            // The drawable is set only on selection; deselecting just hides the marker and leaves
            // the old image in place.
            iv_watch_faces_home_page_selected.setImageResource(ViewUIConfigUtil.returnSelectRadioBG())
        } else {
            iv_watch_faces_home_page_selected.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides both markers but leaves the selection tag and the loaded image unchanged.
     */
    fun setEmptyResource() {
        iv_watch_faces_home_page_select_del.visibility = View.INVISIBLE
        iv_watch_faces_home_page_selected.visibility = View.INVISIBLE
    }

    /**
     * onClick passes the container to the listener for deletes, so the listener reads this index
     * from the container's tag. The icon gets the same value.
     */
    fun setImageDelTag(tag: Int) {
        iv_watch_faces_home_page_select_del.tag = tag
        ll_watch_faces_home_page_select_del.tag = tag
    }

    fun setImageClickTag(tag: Int) {
        // The image is the view passed to onWatchFaceSelectedClickImageIcon, so its tag identifies
        // the slot.
        sdv_watch_faces_home_page_select.tag = tag
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The clicked view itself is passed on, carrying the tag set by setImageDelTag or
            // setImageClickTag.
            R.id.ll_watch_faces_home_page_select_del -> onWatchListener?.onWatchFaceSelectedDelImageIcon(v)
            R.id.sdv_watch_faces_home_page_select -> onWatchListener?.onWatchFaceSelectedClickImageIcon(v)
        }

    }

    fun setOnWatchFaceSelectedViewListener(onWatchListener: OnWatchFaceSelectedViewListener) {
        this.onWatchListener = onWatchListener
    }

    interface OnWatchFaceSelectedViewListener {
        fun onWatchFaceSelectedDelImageIcon(view: View)
        fun onWatchFaceSelectedClickImageIcon(view: View)
    }


}
