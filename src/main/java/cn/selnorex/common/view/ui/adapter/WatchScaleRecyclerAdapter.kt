/*
 * Shows watch-face scale images two per row, a left and a right slot, from a list of WatchScale.
 * Row position p maps to flat index 2p for the left image and 2p+1 for the right, stored in view
 * tags at bind time. onClick hands that flat index to the listener set through
 * setOnRecyclerItemClickListener.
 */
package cn.selnorex.common.view.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.R
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.WatchScale
import cn.selnorex.common.view.ui.widget.WatchFacesImage

class WatchScaleRecyclerAdapter(watchScales: List<WatchScale>?) : RecyclerView.Adapter<WatchScaleRecyclerAdapter.MyViewHolder>(),View.OnClickListener {

    private var clickListener: OnRecyclerItemClickListener? = null
    /**
     * init casts the constructor argument to ArrayList, so the caller's list object is used
     * directly.
     */
    private var watchScales: ArrayList<WatchScale> = ArrayList()


    init {
        this.watchScales = watchScales as ArrayList<WatchScale>
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.wg_watch_face_scale,parent,false)
        val holder = MyViewHolder(view)
        holder.mWatchFaceImageLeft.setOnClickListener(this)
        holder.mWatchFaceImageRight.setOnClickListener(this)
        return holder
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val scale = watchScales[position]
        // A right image id of zero or less hides the right slot but keeps its space (INVISIBLE),
        // so the left image does not shift.
        holder.mWatchFaceImageRight.visibility = if (scale.imageIdRight > 0) View.VISIBLE else View.INVISIBLE
        holder.mWatchFaceImageLeft.setImage(scale.imageIdLeft)
        holder.mWatchFaceImageLeft.setChecked(scale.isSelectLeft)

        holder.mWatchFaceImageRight.setImage(scale.imageIdRight)
        holder.mWatchFaceImageRight.setChecked(scale.isSelectRight)

        // Example: row 3 gives tags 6 and 7; index / 2 gives back row 3, and index % 2 gives the
        // side (0 left, 1 right).
        holder.mWatchFaceImageLeft.tag = position * 2
        holder.mWatchFaceImageRight.tag = position * 2 + 1
    }

    override fun getItemCount(): Int {
        return watchScales.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mWatchFaceImageLeft: WatchFacesImage = itemView.findViewById(R.id.wfi_watch_face_scale_left) // 左侧刻度
        var mWatchFaceImageRight: WatchFacesImage = itemView.findViewById(R.id.wfi_watch_face_scale_right)// 右侧刻度
    }

    /**
     * Sends the flat index from the tag; nothing is sent when no listener is set or the index is
     * negative.
     */
    override fun onClick(v: View) {
        val position = v.tag as Int
        if (null != clickListener && position >= 0) {
            clickListener?.onItemClick(v, position)
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    fun setOnRecyclerItemClickListener(listener: OnRecyclerItemClickListener) {
        clickListener = listener
    }

}
