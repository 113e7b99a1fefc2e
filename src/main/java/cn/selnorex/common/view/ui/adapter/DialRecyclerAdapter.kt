/*
 * Shows a list of dial widgets, each as a text label and an image that switches between a normal
 * and a clicked picture according to the item's isClick flag. onCreateViewHolder inflates each
 * row, keeps the parent's context for later bitmap decoding and makes the adapter itself the row
 * click listener. onBindViewHolder writes the row's position into the row's tag, and onClick reads
 * that tag back to report which item was tapped. No tap is reported until a listener is set
 * through setOnRecyclerViewItemClickListener.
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
import cn.selnorex.common.model.DialWidget

/**
 *  表盘widget 适配器
 */
class DialRecyclerAdapter(private val itemList: List<DialWidget>?) :
    RecyclerView.Adapter<DialRecyclerAdapter.MyViewHolder>(), View.OnClickListener {

    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row is
     * created; update uses it to reach resources for decoding images.
     */
    private var mContext: Context? = null
    private var onRecyclerViewItemClickListener: OnRecyclerItemClickListener? = null
    private var transPos: Int = -1

    override fun onClick(v: View) {
        // The index comes from the tag written in onBindViewHolder, so the reported position is
        // the one the row was last bound to.
        onRecyclerViewItemClickListener?.onItemClick(v, v.tag as Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): MyViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_dial_widget, parent, false)
        val holder = MyViewHolder(view)
        // One shared listener serves every row; rows are told apart by their tag rather than by a
        // separate listener per holder.
        holder.ll_dial_item.setOnClickListener(this)
        return holder
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, giving zero rows.
        return itemList?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        if (itemList == null || itemList.isEmpty()) {
            return
        }
        val item = itemList[position]
        viewHolder.ll_dial_item.tag = position
        viewHolder.update(mContext, item)
    }

    fun setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener: OnRecyclerItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener
    }


    inner class MyViewHolder : RecyclerView.ViewHolder {
        var ll_dial_item: LinearLayout = itemView.findViewById(R.id.ll_dial_item)
        var iv_dial_item: ImageView = itemView.findViewById(R.id.iv_dial_item)
        var tv_dial_desc: TextView = itemView.findViewById(R.id.tv_dial_desc)

        constructor(itemView: View) : super(itemView)

        fun update(mContext: Context?, item: DialWidget) {
            // A zero or negative resource id leaves the label as it was.
            if (item.textResId > 0) {
                tv_dial_desc.setText(item.textResId)
            }
            // Both ids must be positive even though only one is shown; for example, with isClick
            // true the clicked picture is decoded and the normal id only gates the call.
            if (item.clickImgResId > 0 && item.normalImgResId > 0) {
                iv_dial_item.setImageBitmap(
                        BitmapFactory.decodeResource(
                                mContext?.resources,
                                if (item.isClick) item.clickImgResId else item.normalImgResId
                        )
                )
            }

        }

        /**
         * Hides a row by making it GONE and shrinking its layout params, or restores it to full
         * width with a height fitted to content; the params are assigned back so the change takes
         * effect.
         */
        fun setVisibility(isVisible: Boolean) {
            val params = (itemView.layoutParams as RecyclerView.LayoutParams)
            if (isVisible) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                params.height = 0
                params.width = -100
            }
            itemView.layoutParams = params
        }
    }

}
