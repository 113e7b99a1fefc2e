/*
 * Lists icon models for dial editing, each row showing a small icon, a name, an optional
 * description and an action button whose picture marks the item for adding, removing or swapping.
 * The constructor's type picks the row layout once for every row, and onCreate wires the action
 * button to the listener set through setOnItemClickListener. onBind passes each model to its
 * holder, which fills the views from it.
 */
package cn.selnorex.common.view.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.IconModel
import cn.selnorex.common.view.ui.custom.SmallIconView
import cn.selnorex.presenter.util.ImageUtil

/**
 * 表盘编辑的recyclerView适配器
 */
class DiscEditRecyclerAdapter(private val type: Int = PublicConstant.ADAPTER_UI_CUSTOM) :
    BaseRecyclerAdapter<IconModel>() {

    private var clickListener: OnMemberItemClickListener? = null

    /**
     * Only rows built by onCreate are filled; any other holder type is left as is, and a null
     * context throws here.
     */
    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: IconModel) {
        if (viewHolder is MemberViewHolder) {
            viewHolder.update(context!!, data)
        }
    }

    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // ADAPTER_UI_CUSTOM, the default, uses item_disc_edit; any other type uses
        // item_team_member_pair, which must hold the same view ids that MemberViewHolder looks up.
        val view = LayoutInflater.from(context).inflate(
            if (type == PublicConstant.ADAPTER_UI_CUSTOM) R.layout.item_disc_edit else R.layout.item_team_member_pair,
            parent,
            false
        )
        val holder = MemberViewHolder(view)
        holder.iv_item_select.setOnClickListener {
            // adapterPosition is read when the tap happens, so it follows later moves of the row
            // rather than its position at creation.
            clickListener?.onItemClick(it, holder.adapterPosition)
        }
        return holder
    }

    fun setOnItemClickListener(clickListener: OnMemberItemClickListener) {
        this.clickListener = clickListener
    }

    private inner class MemberViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var iv_item_select: ImageView //  增删交换图标
        private val tv_item_name: TextView  //  表盘名字
        private val tv_item_detail: TextView  // 描述
        private val siv_icon: SmallIconView // 图标


        init {
            iv_item_select = itemView.findViewById(R.id.iv_item_select)
            tv_item_name = itemView.findViewById(R.id.tv_item_name)
            tv_item_detail = itemView.findViewById(R.id.tv_item_detail)
            siv_icon = itemView.findViewById(R.id.siv_icon)
        }

        fun update(context: Context, item: IconModel) {
            siv_icon.setData(item)
            // 0 shows the add picture, 1 the remove picture, and any other value, such as 2, the
            // swap picture.
            val res = if (item.iconSelectType == 0) R.mipmap.disc_add else if (item.iconSelectType == 1) R.mipmap.disc_remove else R.mipmap.disc_exchange
            iv_item_select.setImageBitmap(ImageUtil.returnBitmap(context, res))
            // Visibility is reset on every bind, but title and detail text are only written when
            // non-empty, so an empty title keeps whatever text the row last showed.
            tv_item_detail.visibility = if (TextUtils.isEmpty(item.detailName)) View.GONE else View.VISIBLE
            if (!TextUtils.isEmpty(item.titleName)) {
                tv_item_name.text = item.titleName
            }
            if (!TextUtils.isEmpty(item.detailName)) {
                tv_item_detail.text = item.detailName
            }
        }
    }
}
