/*
 * Lists ShowItem rows as description text, highlighting any item whose isClick flag is set, with a
 * row layout chosen by the constructor's type. onCreate inflates the layout and sends row taps,
 * with the holder's current adapter position, to an OnMemberItemClickListener. onBind hands each
 * item to MemberViewHolder.update, which collapses hidden items and otherwise fills the text; the
 * background is set in both cases. The last bound holder is kept and exposed by getHolder.
 */
package cn.selnorex.common.view.ui.adapter

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem

/**
 * ADAPTER_UI_CUSTOM, the default, inflates item_second_time_zone; any other value inflates
 * item_team_member_pair.
 */
class SecondTimeZoneRecyclerAdapter(private val type: Int = PublicConstant.ADAPTER_UI_CUSTOM) : BaseRecyclerAdapter<ShowItem>() {

    private var clickListener: OnMemberItemClickListener? = null

    private var holder: MemberViewHolder? = null

    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: ShowItem) {
        if (viewHolder is MemberViewHolder) {
            // Replaced on each bind, so getHolder gives the holder bound most recently.
            this.holder = viewHolder
            if (this.holder != null) {
                // context!! throws if the adapter has no context at bind time.
                this.holder!!.update(context!!, data)
            }
        }
    }

    fun getHolder(): MemberViewHolder? {
        return holder
    }

    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate =
                LayoutInflater.from(context).inflate(
                        if (type == PublicConstant.ADAPTER_UI_CUSTOM) R.layout.item_second_time_zone else R.layout.item_team_member_pair,
                        parent,
                        false)
        val memberHolder = MemberViewHolder(inflate)
        // The tap reports the adapter position at click time, not the one used at binding; nothing
        // happens while no listener is set.
        memberHolder.ll_parent.setOnClickListener {
            if (clickListener != null)
                clickListener!!.onItemClick(it, memberHolder.adapterPosition)
        }

        return memberHolder
    }

    fun setOnItemClickListener(clickListener: OnMemberItemClickListener) {
        this.clickListener = clickListener
    }

    inner class MemberViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val tv_item_desc: TextView = itemView.findViewById(R.id.tv_item_desc)
        val ll_parent: LinearLayout = itemView.findViewById(R.id.ll_parent)

        fun update(context: Context, item: ShowItem) {
            setVisibility(item.showView)

            if (item.showView) {
                // A positive descId wins and is resolved as a string resource; otherwise desc is
                // shown, and the text view is GONE if neither is present.
                tv_item_desc.visibility = if (item.descId > 0 || !TextUtils.isEmpty(item.desc)) View.VISIBLE else View.GONE
                tv_item_desc.text = if (item.descId > 0) context.getString(item.descId) else item.desc
            }

            // Applied even to hidden items: isClick true gives colorSecondTimeZone, while false
            // resets to white so a recycled row does not keep an earlier highlight.
            ll_parent.setBackgroundColor(if (item.isClick) ContextCompat.getColor(context, R.color.colorSecondTimeZone) else Color.WHITE)
        }

        /**
         * set item visibility
         */
        fun setVisibility(isVisible: Boolean) {
            // Hidden items get zero width and height as well as GONE so they take no space; shown
            // items get WRAP_CONTENT height and MATCH_PARENT width back, since a recycled holder
            // may still carry the zero size.
            val params: RecyclerView.LayoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            if (isVisible) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT
                params.width = RecyclerView.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                params.height = 0
                params.width = 0
            }
            itemView.layoutParams = params
        }
    }
}
