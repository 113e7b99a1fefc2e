/*
 * Binds CardBean items into one row layout that shows either an "add card" panel or a normal card
 * panel, chosen per item by isShowAdd. onCreate inflates the row and registers this adapter as the
 * click handler for the normal panel and the add button. onBind hides one panel, fills the other
 * from the item's resource ids, and writes realPosition into the tag of whichever clickable view
 * is visible, giving the other -1. onClick reads that tag back and hands it to the listener given
 * to setOnRecyclerViewItemClickListener.
 */
package cn.selnorex.common.view.ui.adapter

import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.CardBean

class TrafficCardRecyclerAdapter : BaseRecyclerAdapter<CardBean>() {
    companion object {
        private val TAG: String = "ContactRecyclerAdapter"
    }

    /**
     * Passes the tag written by onBind as the item position, so a click reports realPosition
     * rather than the holder's adapter position.
     */
    override fun onClick(v: View) {
        if (null != onRecyclerViewItemClickListener) {
            onRecyclerViewItemClickListener?.onItemClick(v, v.tag as Int)
        }
    }

    /**
     * Null until setOnRecyclerViewItemClickListener is called; clicks are ignored while it is
     * null.
     */
    private var onRecyclerViewItemClickListener: OnRecyclerItemClickListener? = null

    fun setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener: OnRecyclerItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: CardBean) {
        if (viewHolder is TrafficCardRecyclerAdapter.TrafficCardViewHolder) {
            val holder = viewHolder

            // Example: isShowAdd true at realPosition 3 gives a visible add panel, normal panel
            // tag -1 and add button tag 3; false gives a visible normal panel with tag 3 and
            // button tag -1. Both tags are rewritten on every bind because recycled holders would
            // otherwise keep a position from an earlier item.
            holder.rl_payment_add.visibility = if (data.isShowAdd) View.VISIBLE else View.GONE
            holder.rl_payment_normal.visibility = if (data.isShowAdd) View.GONE else View.VISIBLE
            holder.rl_payment_normal.tag = if (data.isShowAdd) -1 else realPosition
            holder.btn_payment_add.tag = if (data.isShowAdd) realPosition else -1
            if(data.isShowAdd){
                holder.iv_payment_add_bg.setBackgroundResource(data.cardBgId)
                holder.iv_payment_add_icon.setImageBitmap(BitmapFactory.decodeResource(context?.resources, data.cardIconId))
                holder.tv_payment_bank_add_card_name.setText(data.cardNameId)
            }else{
                // Here the card background is set on the whole panel, while the add layout draws
                // it in its own image view.
                holder.rl_payment_normal.background = context?.resources?.getDrawable(data.cardBgId)
                holder.iv_payment_icon.setImageBitmap(BitmapFactory.decodeResource(context?.resources, data.cardIconId))
                holder.tv_payment_bank_card_name.setText(data.cardNameId)
                // The code line is the localized prefix string, one space, then cardCode.
                holder.tv_payment_bank_card_code.setText(context?.getString(R.string.s_bus_code)+" "+data.cardCode)
            }
        }
    }

    /**
     * Every item uses the same layout whatever the viewType; listeners are attached once per
     * holder here, and the position travels in view tags instead.
     */
    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView = LayoutInflater.from(context).inflate(R.layout.item_card_traffic_normal, parent, false)
        val holder = TrafficCardViewHolder(convertView)
        holder.rl_payment_normal.setOnClickListener(this)
        holder.btn_payment_add.setOnClickListener(this)
        return holder
    }

    /**
     * Caches the row's child views so onBind does no repeated findViewById lookups.
     */
    private inner class TrafficCardViewHolder(itemView: View) : BaseViewHolder(itemView) {
        internal var tv_payment_bank_card_name: TextView = itemView.findViewById(R.id.tv_payment_bank_card_name)
        internal var tv_payment_bank_card_code: TextView = itemView.findViewById(R.id.tv_payment_bank_card_code)
        internal var tv_payment_bank_add_card_name: TextView = itemView.findViewById(R.id.tv_payment_bank_add_card_name)
        internal var iv_payment_icon: ImageView = itemView.findViewById(R.id.iv_payment_icon)
        internal var iv_payment_add_bg: ImageView = itemView.findViewById(R.id.iv_payment_add_bg)
        internal var iv_payment_add_icon: ImageView = itemView.findViewById(R.id.iv_payment_add_icon)
        internal var rl_payment_normal: RelativeLayout = itemView.findViewById(R.id.rl_payment_normal)
        internal var rl_payment_add: RelativeLayout = itemView.findViewById(R.id.rl_payment_add)
        internal var btn_payment_add: Button = itemView.findViewById(R.id.btn_payment_add)
    }
}
