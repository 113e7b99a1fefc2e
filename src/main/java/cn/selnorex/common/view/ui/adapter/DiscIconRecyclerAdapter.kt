/*
 * Lists icon models for picking an icon in dial management, each row showing only a small icon.
 * The constructor's type selects the row layout, and onCreate makes the icon itself the tap
 * target, reporting its position at tap time to the listener set through setOnItemClickListener.
 * onBind hands each model to the icon view.
 */
package cn.selnorex.common.view.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.IconModel
import cn.selnorex.common.view.ui.custom.SmallIconView

/**
 * 表盘管理中选择图标的adapter
 */
class DiscIconRecyclerAdapter(private val type: Int = PublicConstant.ADAPTER_UI_CUSTOM) : BaseRecyclerAdapter<IconModel>() {

    private var clickListener: OnMemberItemClickListener? = null

    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: IconModel) {
        if (viewHolder is MemberViewHolder) {
            // Holders not built by onCreate are skipped, and a null context throws here.
            viewHolder.update(context!!, data)
        }
    }

    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val contactView = LayoutInflater.from(context).inflate(
            if(type == PublicConstant.ADAPTER_UI_CUSTOM) R.layout.item_disc_icon else R.layout.item_team_member_pair,
            parent,
            false
        )
        val holder = MemberViewHolder(contactView)
        holder.siv_icon.setOnClickListener {
            // adapterPosition is read at tap time, so the index follows any later moves of the
            // row.
            clickListener?.onItemClick(it, holder.adapterPosition)
        }
        return holder
    }

    fun setOnItemClickListener(clickListener: OnMemberItemClickListener) {
        this.clickListener = clickListener
    }

    private inner class MemberViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val siv_icon: SmallIconView

        init {
            siv_icon = itemView.findViewById(R.id.siv_icon)
        }

        fun update(context: Context, item: IconModel) {
            siv_icon.setData(item)
        }
    }
}
