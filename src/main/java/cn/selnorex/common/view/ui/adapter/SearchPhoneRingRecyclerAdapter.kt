/*
 * Shows a list of ShowItem rows with a selection icon and background, inflating one of two row
 * layouts chosen by the constructor's type. onCreate inflates the layout and hooks row taps to an
 * OnMemberItemClickListener, and onBind passes each item to MemberViewHolder.update. update either
 * collapses the row or fills its description, colors and icon. The adapter also keeps the most
 * recently bound holder, which getHolder returns.
 */
package cn.selnorex.common.view.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.presenter.util.ImageUtil

/**
 * A type equal to PublicConstant.ADAPTER_UI_CUSTOM, the default, picks item_search_phone_ring; any
 * other value picks item_team_member_pair.
 */
class SearchPhoneRingRecyclerAdapter(private val type: Int = PublicConstant.ADAPTER_UI_CUSTOM) : BaseRecyclerAdapter<ShowItem>() {

    private var clickListener: OnMemberItemClickListener? = null

    /**
     * Overwritten on every bind, so it points at whichever row was bound last, not at a chosen or
     * visible one.
     */
    private var holder: MemberViewHolder? = null

    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: ShowItem) {
        if (viewHolder is MemberViewHolder) {
            this.holder = viewHolder
            if (this.holder != null) {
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
                        if (type == PublicConstant.ADAPTER_UI_CUSTOM) R.layout.item_search_phone_ring else R.layout.item_team_member_pair,
                        parent,
                        false)
        val memberHolder = MemberViewHolder(inflate)
        // The position is read from adapterPosition when the tap happens, so it follows inserts
        // and removals made after binding; with no listener set, taps do nothing.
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
        private val iv_item_select: ImageView = itemView.findViewById(R.id.iv_item_select)

        fun update(context: Context, item: ShowItem) {
            // Runs first so a hidden item is collapsed; the background below is still set for
            // hidden items.
            setVisibility(item.showView)

            if (item.showView) {
                // A positive descId takes priority and is resolved as a string resource; otherwise
                // the raw desc is shown, and the view is GONE when descId is not positive and desc
                // is null or empty.
                tv_item_desc.visibility = if (item.descId > 0 || !TextUtils.isEmpty(item.desc)) View.VISIBLE else View.GONE
                tv_item_desc.text = if (item.descId > 0) context.getString(item.descId) else item.desc
                // isCheck >= 0 counts as selected: isCheck 0 gives white text, the selected dial
                // icon and the selected background, while -1 gives colorTextSelect, the unselected
                // icon and the unselected background.
                tv_item_desc.setTextColor(context.resources.getColor(if (item.isCheck < 0) R.color.colorTextSelect else R.color.colorTextSelectWhite))

                iv_item_select.setImageBitmap(ImageUtil.returnBitmap(context, if (item.isCheck >= 0) R.mipmap.dial_bg_selected else R.mipmap.dial_bg_unselected))
            }

            ll_parent.setBackgroundResource(if (item.isCheck >= 0) R.mipmap.search_phone_selected else R.mipmap.search_phone_unselected)
        }

        /**
         * set item visibility
         */
        fun setVisibility(isVisible: Boolean) {
            // The cast requires RecyclerView.LayoutParams, which holds for views inflated against
            // the RecyclerView parent in onCreate.
            val params: RecyclerView.LayoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            if (isVisible) {
                // Size is restored explicitly because a recycled holder may still carry the zero
                // size from an earlier hidden item.
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT
                params.width = RecyclerView.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE
            } else {
                // Zero width and height make a hidden row take no space in the list as well as not
                // drawing.
                itemView.visibility = View.GONE
                params.height = 0
                params.width = 0
            }
            itemView.layoutParams = params
        }
    }
}
