/*
 * Renders each ActivityBean as one row with two side-by-side cells, left and right. Each cell is
 * filled from an ActivityBeanItem with an optional image, title, title colour, description and
 * value. onCreate sets the adapter's context, inflates the row, and makes the adapter the click
 * handler of both cells. onBind fills the cells and stores a per-cell index in each cell's tag,
 * and onClick reads that tag back and passes it to the listener. A row's bottom divider depends on
 * the next row in mDatas, so a row is not drawn independently of its neighbour.
 */
package cn.selnorex.common.view.ui.adapter

import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ActivityBean
import cn.selnorex.common.model.ActivityBeanItem

class ActivityDetailRecyclerAdapter : BaseRecyclerAdapter<ActivityBean>() {
    companion object {

        /**
         * The constant TAG.
         */
        private val TAG = "ActivityDetailRecycler"
    }

    /**
     * Receives cell clicks from onClick; it stays null until setOnRecyclerItemClickListener is
     * called, and until then clicks are dropped.
     */
    private var clickListener: OnRecyclerItemClickListener? = null

    override fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This must be assigned before the holder is built, because ActivityDetailViewHolder's
        // init reads context and throws NullPointerException if it is null.
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_activity_recycler_bottom, parent,
                false)
        val holder = ActivityDetailViewHolder(view)
        holder.rl_child_left.setOnClickListener(this)
        holder.rl_child_right.setOnClickListener(this)
        return holder
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: ActivityBean) {
        if (viewHolder is ActivityDetailRecyclerAdapter.ActivityDetailViewHolder) {
            val holder = viewHolder
            // INVISIBLE rather than GONE keeps the hidden cell's space, so the visible cell stays
            // in its own half of the row.
            holder.rl_child_left.visibility = if (data.isShowLeft) View.VISIBLE else View.INVISIBLE
            holder.rl_child_right.visibility = if (data.isShowRight) View.VISIBLE else View.INVISIBLE

            val leftBean: ActivityBeanItem = data.itemLeft
            // A resource id of zero or less means the field is absent, and the view is not
            // touched; topRightTextColor follows the same rule and is resolved as a colour
            // resource.
            if (leftBean.imageId > 0) {
                holder.iv_left.setImageBitmap(BitmapFactory.decodeResource(context?.resources, leftBean.imageId))
            }
            if (leftBean.titleId > 0) {
                holder.tv_title_left.setText(leftBean.titleId)
            }
            if (leftBean.topRightTextColor > 0) {
                holder.tv_title_left.setTextColor(context?.resources?.getColor(leftBean.topRightTextColor)
                        ?: throw NullPointerException())
            }
            if (leftBean.descId > 0) {
                holder.tv_desc_left.setText(leftBean.descId)
            }
            holder.tv_value_left.text = if (TextUtils.isEmpty(leftBean.value)) "" else leftBean.value

            val rightBean: ActivityBeanItem = data.itemRight
            if (rightBean.imageId > 0) {
                holder.iv_right.setImageBitmap(BitmapFactory.decodeResource(context?.resources, rightBean.imageId))
            }
            if (rightBean.titleId > 0) {
                holder.tv_title_right.setText(rightBean.titleId)
            }
            if (rightBean.descId > 0) {
                holder.tv_desc_right.setText(rightBean.descId)
            }
            if (rightBean.topRightTextColor > 0) {
                holder.tv_title_right.setTextColor(context?.resources?.getColor(rightBean.topRightTextColor)
                        ?: throw NullPointerException())
            }
            holder.tv_value_right.text = if (TextUtils.isEmpty(rightBean.value)) "" else rightBean.value
            // The tags number cells across the whole list: row 3 gives the left cell 6 and the
            // right cell 7, so onClick reports a flat cell index rather than a row index.
            holder.rl_child_left.tag = realPosition * 2//设置位置，使点击两条数据设置位置
            holder.rl_child_right.tag = realPosition * 2 + 1
            // hide the bottom line on the last row or when the next row shows nothing
            var isBottomLine = true
            // Example with itemCount 5: row 2 looks at row 3 and shows its divider only if row 3
            // shows at least one cell, while row 4 is the last row and its divider is GONE.
            if (realPosition < itemCount - 1) {
                // mDatas comes from the base adapter, and the !! throws if it is null.
                val nextBean: ActivityBean = mDatas!![realPosition + 1]
                if (nextBean.isShowRight || nextBean.isShowLeft) {
                    isBottomLine = false
                }
            } else if (realPosition != itemCount - 1) {
                isBottomLine = false
            }
            holder.v_bottom_line.visibility = if (isBottomLine) View.GONE else View.VISIBLE
            // The centre divider appears only when both cells are shown.
            holder.v_center_line.visibility = if (data.isShowLeft && data.isShowRight) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * This is an inner class so that its init can read the adapter's context, which onCreate sets
     * before it constructs the holder.
     */
    inner class ActivityDetailViewHolder(itemView: View) : BaseRecyclerAdapter<ActivityBean>.BaseViewHolder(itemView) {
        var rl_child_left: RelativeLayout
        var rl_child_right: RelativeLayout
        var iv_left: ImageView
        var iv_right: ImageView
        var tv_title_left: TextView
        var tv_title_right: TextView
        var tv_value_left: TextView
        var tv_value_right: TextView
        var tv_desc_left: TextView
        var tv_desc_right: TextView
        var v_bottom_line: View
        var v_center_line: View


        init {
            rl_child_left = itemView.findViewById(R.id.rl_child_left)
            rl_child_right = itemView.findViewById(R.id.rl_child_right)
            iv_left = itemView.findViewById(R.id.iv_left)
            iv_right = itemView.findViewById(R.id.iv_right)
            tv_title_left = itemView.findViewById(R.id.tv_title_left)
            tv_title_right = itemView.findViewById(R.id.tv_title_right)
            tv_value_left = itemView.findViewById(R.id.tv_value_left)
            tv_value_right = itemView.findViewById(R.id.tv_value_right)
            tv_desc_left = itemView.findViewById(R.id.tv_desc_left)
            tv_desc_right = itemView.findViewById(R.id.tv_desc_right)
            v_bottom_line = itemView.findViewById(R.id.v_bottom_line)
            v_center_line = itemView.findViewById(R.id.v_center_line)

            // Hands the description and value views, then both dividers, to
            // DiffUIFromCustomTypeUtil once for each created holder rather than on every bind.
            DiffUIFromCustomTypeUtil.updateBottomActivityItemTextColor(context ?: throw java
                    .lang.NullPointerException(), tv_desc_left, tv_desc_right, tv_value_left, tv_value_right)
            DiffUIFromCustomTypeUtil.updatePXLineBG(context ?: throw java
                    .lang.NullPointerException(), v_bottom_line, v_center_line)
        }

    }

    override fun onClick(v: View) {
        // The tag holds the flat cell index set in onBind; the cast throws if a view without an
        // Int tag reaches this method.
        val position = v.tag as Int
        // Negative indices are ignored, as are all clicks while no listener is set.
        if (null != clickListener && position >= 0) {
            clickListener?.onItemClick(v, position)
        }
    }

    /**
     * 设置监听器
     *
     * @param listener the listener
     */
    fun setOnRecyclerItemClickListener(listener: OnRecyclerItemClickListener) {
        this.clickListener = listener
    }

}
