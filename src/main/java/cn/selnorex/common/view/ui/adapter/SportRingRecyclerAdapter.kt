/*
 * Shows SportRingItem entries as progress rings in a RecyclerView, with one header slot before the
 * data and one footer slot after it. getItemCount, getItemViewType and getRealPosition together
 * shift positions by one, so layout position 1 maps to data index 0. Header and footer slots get a
 * computed width. onBind fills each ring's title, clamped progress and color. Ring taps go to the
 * adapter's own onClick, which reads the data index from the view tag and forwards it to
 * OnRecyclerItemClickListener.
 */
package cn.selnorex.common.view.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.SportRingItem
import cn.selnorex.common.view.ui.custom.SportDetailRingsView

class SportRingRecyclerAdapter : BaseRecyclerAdapter<SportRingItem>() {

    private var onRecyclerViewItemClickListener: OnRecyclerItemClickListener? = null
    fun setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener: OnRecyclerItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener
    }

    /**
     * Colors are indexed by data position, so entry 0 is used for the first data item, entry 1 for
     * the second, and so on up to five.
     */
    private val RING_COLORS = intArrayOf(R.color.colorActivityDetailSteps, R.color.colorActivityDetailDistance, R.color.colorActivityDetailCalories, R.color.colorActivityDetailSportTime, R.color.colorActivityDetailSleep)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // context is set from the parent before onCreate because inflation and
        // SportRingViewHolder's init both read it.
        context = parent.context
        return onCreate(parent, viewType)
    }

    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_sport_detail_view, parent, false)
            val viewHolder: SportRingViewHolder = SportRingViewHolder(view)
            viewHolder.item_img.setOnClickListener(this)
            viewHolder
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_sport_detail_view_header, parent, false)
            // Width is half of screen width minus the ring dimension and two dimen_size_10
            // margins; for example 1080 px, a 200 px ring and 20 px margins give (1080 - 200 - 40)
            // / 2 = 420 px.
            view.layoutParams.width = ((context!!.resources.displayMetrics.widthPixels.toFloat() - context!!.resources.getDimension(R.dimen.dimen_activity_item_ring_radius) - context!!.resources.getDimension(R.dimen.dimen_size_10) * 2) / 2).toInt()
            BaseViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // The two extra slots are the header at 0 and the footer at mDatas.size + 1.
        return mDatas.size + 2
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: SportRingItem) {
        if (viewHolder is SportRingViewHolder) {
            data.apply {
                // Storing realPosition as the tag is what lets onClick report the data index
                // without looking up the holder.
                viewHolder.item_img.tag = realPosition
                // The title is picked before clamping, so 120 reads as complete and -5 as in
                // progress before they become 100 and 0.
                titleDesc = context?.getString(if (progressNum < 100f) R.string.s_in_progress else R.string.s_complete)
                        ?: ""
                progressNum = if (progressNum > 100) 100f else if (progressNum < 0f) 0f else progressNum
                // Only the five listed custom types replace progressColor, using realPosition as
                // the index into RING_COLORS; any other type keeps the item's existing color.
                when (DiffUIFromCustomTypeUtil.returnCustomType()) {
                    "titan" -> {
                        progressColor = RING_COLORS[realPosition]

                    }

                    "selnorex" -> {
                        progressColor = RING_COLORS[realPosition]
                    }

                    "aigo" -> {
                        progressColor = RING_COLORS[realPosition]
                    }

                    "TechFusion" -> {
                        progressColor = RING_COLORS[realPosition]
                    }

                    "TianWangINO" -> {
                        progressColor = RING_COLORS[realPosition]
                    }
                }
                viewHolder.item_img.setData(progressColor, showCenterNum, progressNum, bottomDesc, titleDesc)
            }
        }
    }

    override fun onClick(v: View) {
        onRecyclerViewItemClickListener?.onItemClick(v, v.tag as Int)
    }

    private inner class SportRingViewHolder(view: View) : BaseViewHolder(view) {
        val item_img: SportDetailRingsView = view.findViewById(R.id.srv_ring_view)

        init {
            DiffUIFromCustomTypeUtil.updateSportDetailRingTextColor(context!!, item_img)
        }
    }

    override fun getRealPosition(viewHolder: RecyclerView.ViewHolder): Int {
        // Subtracts the header slot, so layout position 1 gives data index 0.
        return viewHolder.layoutPosition - 1
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_HEADER
            mDatas.size + 1 -> TYPE_FOOTER
            else -> TYPE_NORMAL
        }

    }
}
