/*
 * Shows each CardBean as one clickable card row with a background, a name, a type and a card code.
 * onCreate inflates item_card_bank and makes the adapter the row's click handler. onBind fills the
 * views and stores the row position in the row's tag. onClick reads that tag and passes the view
 * and position to the listener set by setOnRecyclerViewItemClickListener, and clicks are ignored
 * while no listener is set.
 */
package cn.selnorex.common.view.ui.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.CardBean

class BankCardRecyclerAdapter : BaseRecyclerAdapter<CardBean>() {
    companion object {

        /**
         * The constant TAG.
         */
        private val TAG = "ContactRecyclerAdapter"
    }

    /**
     * The On recycler view item click listener.
     */
    private var onRecyclerViewItemClickListener: OnRecyclerItemClickListener? = null

    /**
     * Sets on recycler view item click listener.

     * @param onRecyclerViewItemClickListener the on recycler view item click listener
     */
    fun setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener: OnRecyclerItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener
    }

    override fun onClick(v: View) {
        if (null != onRecyclerViewItemClickListener) {
            // The tag is the position written in onBind, and it is passed on without a range
            // check.
            val position = v.tag as Int
            onRecyclerViewItemClickListener?.onItemClick(v, position)
        }
    }

    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_card_bank, parent,
                false)
        val viewHolder = BankCardViewHolder(view)
        // Only the outer RelativeLayout is clickable, and its tag carries the position that
        // onClick reads.
        viewHolder.rl_bank_card_item.setOnClickListener(this)
        return viewHolder
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: CardBean) {
        if (viewHolder is BankCardRecyclerAdapter.BankCardViewHolder) {
            val holder = viewHolder
            // A cardBgId of zero or less leaves the current background unchanged.
            if (data.cardBgId > 0) {
                holder.rl_bank_card_item.setBackgroundResource(data.cardBgId)
            }
            // Order of choice for the name: a positive string resource id wins, then a non-empty
            // cardName, and if neither is present the text view is left as it was.
            if (data.cardNameId > 0) {
                holder.tv_payment_bank_card_name.setText(data.cardNameId)
            } else if (!TextUtils.isEmpty(data.cardName)) {
                holder.tv_payment_bank_card_name.text = data.cardName
            }
            // Unlike the name, the type is cleared to an empty string when no resource id is
            // given.
            if (data.cardTypeId > 0) {
                holder.tv_payment_bank_card_type.setText(data.cardTypeId)
            }else{
                holder.tv_payment_bank_card_type.text = ""
            }
            // cardCode is set as given, without an empty check.
            holder.tv_payment_bank_card_code.text = data.cardCode
            holder.rl_bank_card_item.tag = realPosition
        }
    }

    /**
     * The bank card view holder.
     */
    private inner class BankCardViewHolder(itemView: View) : BaseRecyclerAdapter<CardBean>.BaseViewHolder(itemView) {
        /**
         * The Tv payment bank card name.
         */
        val tv_payment_bank_card_name: TextView
        /**
         * The Tv payment bank card type.
         */
        val tv_payment_bank_card_type: TextView
        /**
         * The Tv payment bank card code.
         */
        val tv_payment_bank_card_code: TextView
        /**
         * The Rl bank card item.
         */
        val rl_bank_card_item: RelativeLayout

        /**
         * Looks up the four views once per holder so that onBind does not repeat findViewById on
         * every bind.
         */
        init {
            tv_payment_bank_card_name = itemView.findViewById(R.id.tv_payment_bank_card_name)
            tv_payment_bank_card_type = itemView.findViewById(R.id.tv_payment_bank_card_type)
            tv_payment_bank_card_code = itemView.findViewById(R.id.tv_payment_bank_card_code)
            rl_bank_card_item = itemView.findViewById(R.id.rl_bank_card_item)
        }
    }
}
