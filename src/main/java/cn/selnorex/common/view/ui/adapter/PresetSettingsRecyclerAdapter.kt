/*
 * Shows PresetSettingsModel entries as rows inflated from item_shortcut_preset_settings, each with
 * a name, a DiscView fed from the model's lists, and a sliding row whose delete icon and text
 * appear only when isCheck is non-negative. onCreate builds a MemberViewHolder and wires both
 * delete views to the one registered OnPresetItemClickListener. onBind passes each bound holder
 * and the adapter's context to update. Clicks are ignored until setOnItemClickListener has been
 * called.
 */
package cn.selnorex.common.view.ui.adapter

import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.model.PresetSettingsModel
import cn.selnorex.common.view.ui.custom.DiscView
import cn.selnorex.common.view.ui.custom.SlidingMenuItem

class PresetSettingsRecyclerAdapter @JvmOverloads constructor(private val type: Int = PublicConstant.ADAPTER_UI_CUSTOM) : BaseRecyclerAdapter<PresetSettingsModel>() {
    private var clickListener: PresetSettingsRecyclerAdapter.OnPresetItemClickListener? = null
    private val mHandler = Handler()
    /**
     * Refers to whichever MemberViewHolder was bound last, not to any particular row; each onBind
     * replaces it, and it is null before the first bind.
     */
    var holder: MemberViewHolder? = null
        private set

    /**
     * Only MemberViewHolder instances are updated, and other holder types are skipped. The
     * adapter's context is asserted non-null, so binding before it exists throws.
     */
    public override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: PresetSettingsModel) {
        if (viewHolder is MemberViewHolder) {
            holder = viewHolder
            // Copying the mutable property into a local lets the null check smart-cast it, which
            // Kotlin does not do for a var property.
            val holder = this.holder
            if (holder != null) {
                val context = this.context
                holder.update(context!!, data)
            }
        }
    }

    /**
     * 創建viewholder
     */
    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_shortcut_preset_settings, parent, false)
        val holder = MemberViewHolder(v)
        // The position is read at click time through getAdapterPosition, so it follows moves made
        // after creation. It can be RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.tv_item_del_text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (clickListener != null) {
                    clickListener!!.onDelTextClick(v, holder.getAdapterPosition())
                }

            }
        })
        // The icon reports through the same onDelTextClick callback as the text, so a listener can
        // tell them apart only by the view it receives.
        holder.iv_item_del_icon.setOnClickListener(View.OnClickListener {
            if (clickListener != null) {
                clickListener!!.onDelTextClick(it, holder.getAdapterPosition())
            }
        })
        return holder
    }

    fun setOnItemClickListener(clickListener: PresetSettingsRecyclerAdapter.OnPresetItemClickListener) {
        this.clickListener = clickListener
    }

    interface OnPresetItemClickListener {
        fun onDelTextClick(v: View, position: Int)
    }

    inner class MemberViewHolder(itemView: View) : BaseRecyclerAdapter<PresetSettingsModel>.BaseViewHolder(itemView) {
        private val tv_item_desc: TextView = itemView.findViewById(R.id.tv_item_desc)
        val ll_item: LinearLayout = itemView.findViewById(R.id.ll_item)
        val hsv_show_center: SlidingMenuItem = itemView.findViewById(R.id.hsv_show_center)
        val iv_item_del_icon: ImageView = itemView.findViewById(R.id.iv_item_del_icon)
        val tv_item_del_text: TextView = itemView.findViewById(R.id.tv_item_del_text)
        val dv_show_item: DiscView = itemView.findViewById(R.id.dv_show_item)

        /**
         * A negative isCheck, such as -1, hides both delete views, scrolls the sliding item back
         * to its start and uses the plain background. A value of 0 or above shows the delete views
         * with the end background. Both branches set visibility and background, so a recycled
         * holder carries no such state over from its previous row.
         */
        fun update(context: Context, item: PresetSettingsModel) {
            if (item.isCheck < 0) {
                iv_item_del_icon.visibility = View.GONE
                tv_item_del_text.visibility = View.GONE
                hsv_show_center.scrollToStart()
                ll_item.setBackgroundResource(R.mipmap.reminder_grid_parent_bg)
            } else {
                iv_item_del_icon.visibility = View.VISIBLE
                tv_item_del_text.visibility = View.VISIBLE
                ll_item.setBackgroundResource(R.mipmap.reminder_grid_parent_end_bg)
            }
            tv_item_desc.text = item.name
            dv_show_item.setData(item!!.discModelList, item!!.watchKeyArray)
        }

        /**
         * 用于 隐藏-折叠
         */
        fun setVisibility(isVisible: Boolean) {
            // Collapsing sets GONE and also shrinks the row to 0x0 so it takes no space, and
            // expanding restores WRAP_CONTENT height and MATCH_PARENT width. The cast throws if
            // itemView does not carry RecyclerView.LayoutParams.
            val param = itemView.layoutParams as RecyclerView.LayoutParams
            if (isVisible == true) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT
                param.width = RecyclerView.LayoutParams.MATCH_PARENT
                itemView.setVisibility(View.VISIBLE)
            } else {
                itemView.setVisibility(View.GONE)
                param.height = 0
                param.width = 0
            }
            // Setting the params again requests a new layout, so the changed size takes effect.
            itemView.setLayoutParams(param)
        }
    }
}
