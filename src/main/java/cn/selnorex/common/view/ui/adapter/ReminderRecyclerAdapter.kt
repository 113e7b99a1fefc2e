/*
 * Binds reminder rows to a recycler list and routes taps on a row, its delete icon or its toggle
 * to one registered listener. onCreate wires those three views of each new holder to this adapter
 * as click handler, and onBind fills the views from a ReminderItem and stores the row's real
 * position in each view's tag. onClick reads that tag back to decide whether to call the listener
 * and with which position. A negative ReminderItem.toggleType switches a row into delete mode,
 * where the delete icon replaces the toggle.
 */
package cn.selnorex.common.view.ui.adapter

import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.ReminderItem

/**
 * The adapter is the shared View.OnClickListener for every holder, so one instance handles all
 * rows; the position comes from view tags rather than from the holder.
 */
class ReminderRecyclerAdapter : BaseRecyclerAdapter<ReminderItem>(), View.OnClickListener {
    /**
     * Null until setOnReminderRecyclerClickListener is called; taps before that are dropped.
     */
    private var onClickListener: OnReminderEditClickListener? = null


    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: ReminderItem) {
        if (viewHolder is ReminderViewHolder) {
            viewHolder.apply {
                // With toggleType -1 the toggle is GONE and the delete icon VISIBLE; with 0 or 1
                // it is the reverse.
                tb_item_recycler_edit.visibility = if (data.toggleType < 0) View.GONE else View.VISIBLE
                iv_item_recycler_edit_del.visibility = if (data.toggleType < 0) View.VISIBLE else View.GONE
                tb_item_recycler_edit.isChecked = data.toggleType == 0  //开关 0开启；1关闭；其他负数删除按钮，隐藏的开关按钮

                // The bitmap is decoded from the resource id in reminderIconId each time the row
                // is bound.
                iv_item_recycler_edit_icon.setImageBitmap(BitmapFactory.decodeResource(context?.resources, data.reminderIconId))
                tv_item_recycler_edit_time.text = data.time
                tv_item_recycler_edit_apm.text = data.apm
                tv_item_recycler_edit_week.text = data.week

                // Tags are rewritten on every bind because holders are recycled; onClick casts
                // each tag back to Int.
                ll_item_recycler_edit.tag = if (data.toggleType < 0) realPosition else realPosition
                iv_item_recycler_edit_del.tag = if (data.toggleType < 0) realPosition else realPosition
                // A hidden toggle gets -1 so that onClick, which ignores negative tags, never
                // reports a toggle tap for a row in delete mode.
                tb_item_recycler_edit.tag = if (data.toggleType < 0) -1 else realPosition
            }
        }
    }

    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_reminder_recycler_edit, parent, false)
        val holder = ReminderViewHolder(inflate)
        holder.apply {
            // Listeners are set once per holder here rather than in onBind, so rebinding never
            // stacks handlers.
            ll_item_recycler_edit.setOnClickListener(this@ReminderRecyclerAdapter)
            iv_item_recycler_edit_del.setOnClickListener(this@ReminderRecyclerAdapter)
            tb_item_recycler_edit.setOnClickListener(this@ReminderRecyclerAdapter)

            tb_item_recycler_edit.isChecked
        }
        return holder
    }

    fun setOnReminderRecyclerClickListener(listener: OnReminderEditClickListener) {
        this.onClickListener = listener
    }

    /**
     * Example: for a row at realPosition 3 with toggleType 0, tapping the toggle reads tag 3 and
     * calls onToggleClick(v, 3); with toggleType -1 the same tap reads -1 and nothing is called.
     * View ids other than the three wired ones are ignored.
     */
    override fun onClick(v: View) {
        val realPosition = v.tag as Int
        if (realPosition >= 0) {
            onClickListener?.let {
                when (v.id) {
                    R.id.iv_item_recycler_edit_del -> it.onDeleteClick(v, realPosition)
                    R.id.ll_item_recycler_edit -> it.onGoDetailClick(v, realPosition)
                    R.id.tb_item_recycler_edit -> it.onToggleClick(v, realPosition)
                }
            }
        }
    }

    /**
     * Looks up the row's views once and applies the DiffUIFromCustomTypeUtil styling at creation,
     * so it is not repeated on each bind.
     */
    inner class ReminderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ll_item_recycler_edit: LinearLayout = itemView.findViewById(R.id.ll_item_recycler_edit)
        var iv_item_recycler_edit_del: ImageView = itemView.findViewById(R.id.iv_item_recycler_edit_del)
        var iv_item_recycler_edit_icon: ImageView = itemView.findViewById(R.id.iv_item_recycler_edit_icon)
        var tv_item_recycler_edit_time: TextView = itemView.findViewById(R.id.tv_item_recycler_edit_time)
        var tv_item_recycler_edit_apm: TextView = itemView.findViewById(R.id.tv_item_recycler_edit_apm)
        var tv_item_recycler_edit_week: TextView = itemView.findViewById(R.id.tv_item_recycler_edit_week)
        var iv_item_recycler_edit_arr: ImageView = itemView.findViewById(R.id.iv_item_recycler_edit_arr)
        var tb_item_recycler_edit: ToggleButton = itemView.findViewById(R.id.tb_item_recycler_edit)

        init {
            DiffUIFromCustomTypeUtil.updateReminderItemBG(ll_item_recycler_edit)
            DiffUIFromCustomTypeUtil.updateToggleStyle(tb_item_recycler_edit)
            // context!! throws if the adapter has no context when the holder is built.
            DiffUIFromCustomTypeUtil.updateTitleTextColor(context!!, tv_item_recycler_edit_apm, tv_item_recycler_edit_time)
        }
    }

    /**
     * Each callback receives the clicked view and the position taken from that view's tag.
     */
    interface OnReminderEditClickListener {
        fun onDeleteClick(v: View, position: Int)  //点击删除
        fun onGoDetailClick(v: View, position: Int)   //去详情
        fun onToggleClick(v: View, position: Int)  //点击Toggle
    }
}
