/*
 * Binds one list row from a ShowItem. The init block looks up the row's child views once and
 * applies shared text colour, toggle and selection-icon styling to them. update then shows or
 * hides each child according to the item's fields. update first calls setVisibility, which shrinks
 * a hidden row to zero size so it takes no layout space. It stops before binding when the row is
 * hidden or the parent layout was not found.
 */
package cn.selnorex.common.holder

import android.content.Context
import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.model.ShowItem

/**
 * Description: definition the viewHolder of `RecyclerView.Adapter`
 */

class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var ll_parent: LinearLayout? = null
    private val tv_item_desc: TextView
    private val tv_item_value: TextView
    private val tv_item_key: TextView
    var tb_item_switch: ToggleButton
    private val iv_icon: ImageView
    private val iv_item_next: ImageView
    private val iv_item_select: ImageView
    private val context: Context

    init {
        // ll_parent is nullable; when the row layout lacks this view, update sizes the row but
        // binds nothing.
        ll_parent = itemView.findViewById(R.id.ll_parent)
        context = itemView.context
        iv_icon = itemView.findViewById(R.id.iv_icon)
        tv_item_desc = itemView.findViewById(R.id.tv_item_desc)
        tv_item_value = itemView.findViewById(R.id.tv_item_value)
        tv_item_key = itemView.findViewById(R.id.tv_item_key)
        tb_item_switch = itemView.findViewById(R.id.tb_item_switch)
        iv_item_next = itemView.findViewById(R.id.iv_item_next)
        iv_item_select = itemView.findViewById(R.id.iv_item_select)
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, tv_item_desc, tv_item_key, tv_item_value)
        DiffUIFromCustomTypeUtil.updateToggleStyle(tb_item_switch)
        ViewUIConfigUtil.updateShowItemSingleType(context, iv_item_select)
    }

    fun update(item: ShowItem) {
        setVisibility(item.showView)
        if (!item.showView || ll_parent == null) {
            return
        }
        val desc = item.desc
        // The description shows when a resource id above 0 is set or the literal text is
        // non-empty; the resource id wins, so descId 5 with desc "x" shows the resource string.
        val visibleDesc = if (item.descId > 0 || !TextUtils.isEmpty(
                desc
            )
        ) View.VISIBLE else View.GONE
        tv_item_desc.visibility = visibleDesc
        tv_item_desc.text = if (item.descId > 0) context.getString(item.descId) else desc
        val visibleValue = if (!TextUtils.isEmpty(item.value)) View.VISIBLE else View.GONE
        tv_item_value.visibility = visibleValue
        tv_item_value.text = item.value
        val visibleKey = if (!TextUtils.isEmpty(item.key)) View.VISIBLE else View.GONE
        tv_item_key.visibility = visibleKey
        tv_item_key.text = item.key
        // A toggleType of -1 or below hides the switch; 0 shows it checked and any other
        // non-negative value shows it unchecked. The arrow hides whenever the switch shows or
        // isCheck is 0 or more.
        val isShowToggle = item.toggleType > -1
        iv_item_next.visibility = if (isShowToggle || item.isCheck >= 0) View.GONE else View.VISIBLE
        tb_item_switch.visibility = if (isShowToggle) View.VISIBLE else View.GONE
        if (isShowToggle) {
            tb_item_switch.isChecked = item.toggleType == 0
        }
        val isShowIcon = item.iconId > 0
        iv_icon.visibility = if (isShowIcon) View.VISIBLE else View.GONE
        // Setting null when there is no icon clears any bitmap left over from a recycled row.
        iv_icon.setImageBitmap(if (isShowIcon) BitmapFactory.decodeResource(context.resources, item.iconId) else null)
        // The select mark shows only for isCheck exactly 0; isCheck 1 hides both mark and arrow,
        // while -1 with no toggle shows the arrow only.
        iv_item_select.visibility = if (item.isCheck != 0) View.GONE else View.VISIBLE
    }

    /**
     * Whether the current view is displayed. The layout space changes with the view
     *
     * @param isVisible If `true`, the view is displayed
     */
    fun setVisibility(isVisible: Boolean) {
        // The cast throws if the row's params are not RecyclerView.LayoutParams.
        val params = itemView.layoutParams as RecyclerView.LayoutParams
        if (isVisible) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.setVisibility(View.VISIBLE)
        } else {
            itemView.visibility = View.GONE
            params.height = 0
            params.width = 0
        }
        // Reassigning the params makes the view lay out again with the new size.
        itemView.layoutParams = params
    }
}
