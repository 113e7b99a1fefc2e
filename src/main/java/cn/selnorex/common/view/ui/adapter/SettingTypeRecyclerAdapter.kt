/*
 * Binds a list of ShowItem settings rows to RecyclerView rows, each with an optional icon,
 * description, key and value texts, toggle, arrow, check mark and red dot. onCreate inflates one
 * of two layouts depending on the constructor type and wires row and toggle clicks to the
 * registered OnMemberItemClickListener. onBind hands each item to MemberViewHolder.update, which
 * shows or hides each part from the item's fields. A row whose item has showView false is
 * collapsed to zero size. setShowNext changes how the arrow is chosen in later binds.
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
import android.widget.ToggleButton

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ViewUtil

/**
 * The type argument only selects the row layout: ADAPTER_UI_CUSTOM uses item_team_member, and any
 * other value uses item_team_member_pair.
 */
class SettingTypeRecyclerAdapter(private val type: Int = PublicConstant.Companion.ADAPTER_UI_CUSTOM) : BaseRecyclerAdapter<ShowItem>() {

    private var clickListener: OnMemberItemClickListener? = null
    /**
     * When true, the arrow is decided by position and hideRightIcon instead of by the item's
     * toggle, check and delete flags; it is read only during update, so rows already bound keep
     * their old arrow until rebound.
     */
    private var showNext: Boolean = false


    fun setShowNext(showNext: Boolean) {
        this.showNext = showNext
    }

    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: MemberViewHolder = MemberViewHolder(LayoutInflater.from(context)
            .inflate(if (type == PublicConstant.Companion.ADAPTER_UI_CUSTOM) R.layout.item_team_member
            else R.layout.item_team_member_pair, parent, false))
        // ll_parent is nullable, so no row click listener is set when the inflated layout has no
        // such view. Both listeners read adapterPosition at click time rather than capturing it,
        // so the reported position stays right after items move.
        holder.ll_parent?.setOnClickListener { v ->
            clickListener?.onItemClick(v, holder.adapterPosition)
        }
        holder.tb_item_switch.setOnClickListener { v ->
            clickListener?.onToggleClick(v, holder.adapterPosition)
        }

        return holder
    }

    fun setOnItemClickListener(clickListener: OnMemberItemClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Returns null instead of throwing when position is at or past the end of mDatas.
     */
    fun getItemData(position: Int): ShowItem? {
        if (position >= mDatas.size) {
            return null
        }
        return mDatas[position]
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: ShowItem) {
        if (viewHolder is MemberViewHolder) {
            viewHolder.update(context!!, data)
        }
    }

    private inner class MemberViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ll_parent: LinearLayout? = null
        private val iv_icon: ImageView
        private val tv_item_desc: TextView
        private val tv_item_value: TextView
        private val tv_item_key: TextView
        internal var tb_item_switch: ToggleButton
        private val iv_item_next: ImageView
        private val iv_item_select: ImageView
        private val img_red_dot: ImageView
        private val v_item_bottom: View

        init {

            ll_parent = itemView.findViewById(R.id.ll_parent)
            iv_icon = itemView.findViewById(R.id.iv_icon)
            tv_item_desc = itemView.findViewById(R.id.tv_item_desc)
            tv_item_value = itemView.findViewById(R.id.tv_item_value)
            tv_item_key = itemView.findViewById(R.id.tv_item_key)
            tb_item_switch = itemView.findViewById(R.id.tb_item_switch)
            iv_item_next = itemView.findViewById(R.id.iv_item_next)
            iv_item_select = itemView.findViewById(R.id.iv_item_select)
            img_red_dot = itemView.findViewById(R.id.img_red_dot)
            v_item_bottom = itemView.findViewById(R.id.v_item_bottom)

            // These style calls run once per holder at creation, not on every bind.
            DiffUIFromCustomTypeUtil.updatePXLineBG(context!!, v_item_bottom)
            DiffUIFromCustomTypeUtil.updateTitleTextColor(context!!, *arrayOf(tv_item_desc, tv_item_key, tv_item_value))
            DiffUIFromCustomTypeUtil.updateToggleStyle(tb_item_switch)
            ViewUIConfigUtil.updateShowItemSingleType(context!!, iv_item_select)
        }

        fun update(context: Context, item: ShowItem) {
            // Resizing runs before the showView check, so a hidden row is collapsed and its
            // sub-views keep whatever they showed from the last bind.
            setVisibility(item.showView)
            if (item.showView && ll_parent != null) {
                // The description is shown if either a string resource or literal text exists;
                // descId above 0 wins over desc when both are set.
                val isShowDesc = if (item.descId <= 0 && TextUtils.isEmpty(item.desc)) false else true
                tv_item_desc.visibility = if (isShowDesc) View.VISIBLE else View.GONE
                tv_item_desc.text = if (item.descId > 0) context.getString(item.descId) else item.desc

                val isShowValue = !TextUtils.isEmpty(item.value)
                tv_item_value.visibility = if (isShowValue) View.VISIBLE else View.GONE
                tv_item_value.text = item.value

                val isShowKey = !TextUtils.isEmpty(item.key)
                tv_item_key.visibility = if (isShowKey) View.VISIBLE else View.GONE
                tv_item_key.text = item.key

                // A toggleType of -1 or less means the row has no toggle.
                val isShowToggle = item.toggleType > -1

                // In showNext mode, position 0 always gets an INVISIBLE arrow that still takes
                // space; position 7 does too unless ViewUIConfig.isAllview() is true. Otherwise
                // the arrow is dropped (GONE) whenever a toggle, check mark, delete view or
                // hideRightIcon applies; for example toggleType -1, isCheck -1 and no delete view
                // shows the arrow.
                if (showNext && !item.hideRightIcon) {
                    if (position != 0 && (position != 7 || ViewUIConfig.isAllview())) {
                        iv_item_next.visibility = View.VISIBLE
                    } else {
                        iv_item_next.visibility = View.INVISIBLE
                    }
                } else {
                    iv_item_next.visibility = if (isShowToggle || item.isCheck >= 0 || item.isShowDelView || item.hideRightIcon) View.GONE else View.VISIBLE
                }


                tb_item_switch.visibility = if (isShowToggle) View.VISIBLE else View.GONE
                // toggleType 0 means on, so 0 shows a checked toggle, 1 shows an unchecked one,
                // and -1 hides it.
                tb_item_switch.isChecked = item.toggleType == 0

                val isExistDrawable = item.iconId > 0

                iv_icon.visibility = if (isExistDrawable) View.VISIBLE else View.GONE
                if (isExistDrawable) {
                    ViewUtil.showGlideResId(context, iv_icon, item.iconId)
                }

                // Only isCheck 0 shows the check mark, while any isCheck of 0 or more hides the
                // arrow outside showNext mode, so isCheck 1 leaves both hidden.
                iv_item_select.visibility = if (item.isCheck == 0) View.VISIBLE else View.GONE

                img_red_dot.visibility = if (item.isShowRedDot) View.VISIBLE else View.GONE
            }

        }

        fun setVisibility(isVisible: Boolean) {
            // The cast needs RecyclerView.LayoutParams, which the row gets from being inflated
            // with the RecyclerView as parent.
            val param = itemView.layoutParams as RecyclerView.LayoutParams
            if (isVisible) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT
                param.width = RecyclerView.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                param.height = 0
                param.width = 0
            }
            itemView.layoutParams = param
        }
    }
}
