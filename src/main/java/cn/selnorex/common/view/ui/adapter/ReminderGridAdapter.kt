/*
 * Shows ReminderItem entries as rows with an icon decoded from the item's drawable id and text
 * from its string id. It uses the reminder grid layout or, for any other switchType, the pair-type
 * layout. The adapter is the single click handler for every row's ll_item. The row position is
 * stored in the view's tag at bind time and read back on click to call the registered
 * OnRecyclerItemClickListener. A null list yields zero items.
 */
package cn.selnorex.common.view.ui.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ReminderItem

class ReminderGridAdapter @JvmOverloads constructor(private val context: Context, private val itemList: List<ReminderItem>?, private var switchType: Int = UI_TYPE_REMINDER_GRID) : RecyclerView.Adapter<ReminderGridAdapter.MyViewHolder>(), View.OnClickListener {
    private var onRecyclerViewItemClickListener: OnRecyclerItemClickListener? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ll_item: LinearLayout
        var iv_item: ImageView
        var tv_item: TextView

        init {
            ll_item = itemView.findViewById(R.id.ll_item)
            iv_item = itemView.findViewById(R.id.iv_item)
            tv_item = itemView.findViewById(R.id.tv_item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // A switchType of 0 (UI_TYPE_REMINDER_GRID, the default) selects item_reminder_grid. Any
        // other value, such as UI_TYPE_SELECT_PAIR_WATCH (1), selects item_pair_type.
        val layout = if (switchType == ReminderGridAdapter.Companion.UI_TYPE_REMINDER_GRID) {
            R.layout.item_reminder_grid;
        } else {
            R.layout.item_pair_type;
        }
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        val viewHolder = MyViewHolder(view)
        viewHolder.ll_item.setOnClickListener(this)
        return viewHolder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (itemList == null || itemList.isEmpty()) {
            return
        }
        val item = itemList[position]
        // A full bitmap is decoded from resources on every bind, rather than the image being set
        // by its resource id.
        holder.iv_item.setImageBitmap(BitmapFactory.decodeResource(context.resources, item!!.reminderIconId))
        holder.tv_item.setText(item.descId)
        // The tag stores the position as of this bind, so after items shift without a rebind, a
        // click reports the older position.
        holder.ll_item.setTag(position)
    }

    override fun getItemCount(): Int {
        return itemList?.size ?: 0
    }

    /**
     * Clicks are dropped while no listener is set. The cast expects the Int tag that
     * onBindViewHolder puts on ll_item views.
     */
    override fun onClick(v: View) {
        if (onRecyclerViewItemClickListener != null && onRecyclerViewItemClickListener != null) {
            onRecyclerViewItemClickListener!!.onItemClick(v, v.tag as Int)
        }
    }

    fun setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener: OnRecyclerItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener
    }

    companion object {
        val UI_TYPE_REMINDER_GRID = 0
        var UI_TYPE_SELECT_PAIR_WATCH = 1
            private set
    }
}
