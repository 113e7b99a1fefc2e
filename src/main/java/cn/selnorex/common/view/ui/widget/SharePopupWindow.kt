/*
 * Shows a full-width popup with a grid of share targets and a cancel button. Construction sizes
 * and styles the window, inflates its content and builds the grid from up to four entries of two
 * resource arrays. A grid tap reports the popup and the tapped position to the optional
 * OnShareClickListener without dismissing it, while the cancel button dismisses it.
 */
package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.PopupWindow
import cn.selnorex.common.R
import cn.selnorex.common.adapter.ShareAdapter
import cn.selnorex.common.listener.OnShareClickListener
import cn.selnorex.common.model.ShareInfo
import java.util.ArrayList

/**
 * @Description : 分享弹窗
 */
class SharePopupWindow @JvmOverloads constructor(
        private val mContext: Context,
        private val mShareClickListener: OnShareClickListener? = null) : PopupWindow(mContext),
        AdapterView.OnItemClickListener, View.OnClickListener {
    private lateinit var mContentView: View

    init {
        init()
    }

    private fun init() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(0x0000000))
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.share_pop_animation
        // mContentView is lateinit and must be assigned here before initView looks up the grid and
        // the button.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_share, null)
        setContentView(mContentView)
        initView()
    }

    private fun initView() {
        val mResIds = mContext.resources.obtainTypedArray(R.array.share_img)
        val mDesIds = mContext.resources.obtainTypedArray(R.array.share_desc)
        // These int arrays only serve as buffers sized to the resource arrays; each used slot is
        // overwritten with the resolved resource id, or 0 when an entry is not a resource.
        val mImgIds = mContext.resources.getIntArray(R.array.share_img)
        val mNumIds = mContext.resources.getIntArray(R.array.share_desc)
        val mList = ArrayList<ShareInfo>(8)
        for (i in mImgIds.indices) {
            // Only the first four entries are used, so mList holds at most four ShareInfo items
            // and grid positions 0 to 3 map to those entries.
            if (i == 4) {
                break
            }
            mImgIds[i] = mResIds.getResourceId(i, 0)
            mNumIds[i] = mDesIds.getResourceId(i, 0)
            val info = ShareInfo(mImgIds[i], mNumIds[i])
            mList.add(info)
        }
        // The typed arrays are recycled once all ids are read, so they must not be read after this
        // point.
        mResIds.recycle()
        mDesIds.recycle()

        val mGridView = mContentView.findViewById<GridView>(R.id.grid_share)
        val mGridAdapter = ShareAdapter(mContext, mList)
        mGridView.adapter = mGridAdapter
        mGridView.onItemClickListener = this

        val mBtnCancel = mContentView.findViewById<Button>(R.id.btn_cancel)
        mBtnCancel.setOnClickListener(this)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The popup itself is passed so the listener can dismiss it; with no listener, a tap does
        // nothing.
        mShareClickListener?.onShareClick(this, position)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_cancel) {
            dismiss()
        }
    }
}
