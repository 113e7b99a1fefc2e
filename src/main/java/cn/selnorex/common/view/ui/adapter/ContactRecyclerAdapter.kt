/*
 * Shows SortModel contacts as rows with a name and a checkbox, built on BaseRecyclerAdapter, which
 * handles any header or footer and passes data indexes to onBind. The adapter itself is the click
 * listener on each row container, and a click reports that container's tagged data index to the
 * OnRecyclerItemClickListener. Holders are styled on creation using the context the base captured
 * in onCreateViewHolder.
 */
package cn.selnorex.common.view.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.SortModel

class ContactRecyclerAdapter : BaseRecyclerAdapter<SortModel>() {

    /**
     * item点击回调事件
     */
    private var onRecyclerViewItemClickListener: OnRecyclerItemClickListener? = null

    /**
     * 设置item监听事件
     *
     * @param onRecyclerViewItemClickListener item点击回调事件监听器
     */
    fun setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener: OnRecyclerItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener
    }

    override fun onClick(v: View) {
        if (onRecyclerViewItemClickListener != null && onRecyclerViewItemClickListener != null) {
            // The tag is the data index set in onBind, not the adapter position, so a header row
            // does not shift it.
            onRecyclerViewItemClickListener!!.onItemClick(v, v.tag as Int)
        }
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: SortModel) {
        if (viewHolder is ContactViewHolder)
        {
            viewHolder.ll_show_detail.tag = realPosition
            viewHolder.tvTitle.text = data.name
            // The box is shown checked when check is 0.
            viewHolder.cbChecked.isChecked = data.check == 0
        }
    }

    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The base onCreateViewHolder sets context just before it calls onCreate, so it is not
        // null here.
        val view = LayoutInflater.from(context).inflate(R.layout.item_phone_book_contact, parent, false)
        val holder = ContactViewHolder(view)
        holder.ll_show_detail.setOnClickListener(this)
        return holder
    }

     private inner class ContactViewHolder(itemView: View) : BaseRecyclerAdapter<SortModel>.BaseViewHolder(itemView) {

        internal var tvTitle: TextView
        internal var cbChecked: CheckBox
        internal var ll_show_detail: LinearLayout

        init {
            tvTitle = itemView.findViewById<View>(R.id.title) as TextView
            cbChecked = itemView.findViewById<View>(R.id.cbChecked) as CheckBox
            ll_show_detail = itemView.findViewById<View>(R.id.ll_show_detail) as LinearLayout
            // Styling runs once per holder, not on each bind.
            DiffUIFromCustomTypeUtil.updateTitleTextColor(context!!, tvTitle)
            DiffUIFromCustomTypeUtil.updatePhoneBookCheckBoxBG(cbChecked)
        }


    }

    companion object {
        private val TAG = "ContactRecyclerAdapter"
    }
}
