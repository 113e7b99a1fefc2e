/*
 * Adapts a mutable list of T into RecyclerView rows, with an optional header view before the data
 * and an optional footer view after it. Subclasses create and bind only data rows, through
 * onCreate and onBind; header and footer rows get a plain holder around their stored view and are
 * never bound. getItemCount, getItemViewType and getRealPosition all shift by one when a header is
 * set, so a data index is always the adapter position minus the header row. Header and footer take
 * the full width under GridLayoutManager and StaggeredGridLayoutManager.
 */
package cn.selnorex.common.view.ui.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup

abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Null until the first onCreateViewHolder call, which copies the parent's context here for
     * subclasses to use while creating holders.
     */
    protected var context: Context? = null
    var header: View? = null
        set(mHeader) {
            val hadHeader = field != null
            field = mHeader
            // The header always occupies adapter position 0, so its change is reported there.
            notifyExtraRow(0, hadHeader, mHeader != null)
        }
    /**
     * The footer follows all data rows: with 3 items it is at position 3, or at 4 when a header
     * takes position 0.
     */
    var footer: View? = null
        set(mFooter) {
            val hadFooter = field != null
            field = mFooter
            val size = mDatas.size
            if (header == null) {
                notifyExtraRow(size, hadFooter, mFooter != null)
            } else {
                notifyExtraRow(size + 1, hadFooter, mFooter != null)
            }
        }

    /** A header or footer row at position was added, cleared or replaced by another view. */
    private fun notifyExtraRow(position: Int, had: Boolean, has: Boolean) {
        // Adding reports an insert, clearing reports a remove, and replacing one view with another
        // reports a change; null over null reports nothing.
        when {
            !had && has -> notifyItemInserted(position)
            had && !has -> notifyItemRemoved(position)
            has -> notifyItemChanged(position)
        }
    }
    open var mDatas: MutableList<T> = mutableListOf()
    val dataSize: Int
        get() = mDatas.size

    /**
     * Replaces the whole list rather than appending; a null argument just empties it, and a full
     * refresh is reported.
     */
    fun addDatas(datas: List<T>?) {
        this.mDatas.clear()
        datas?.let { this.mDatas.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        if (header != null && viewType == TYPE_HEADER) {
            return BaseViewHolder(header!!)
        }
        if (footer != null && viewType == TYPE_FOOTER) {
            return BaseViewHolder(footer!!)
        }
        return onCreate(parent, viewType)
    }

    abstract fun onCreate(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The data index comes from the holder's layout position, not the position argument;
        // header and footer rows are skipped, and out-of-range indexes are not bound.
        val realPosition = getRealPosition(holder)
        if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) {

        } else if (realPosition >= 0 && realPosition < mDatas.size)
            onBind(holder, realPosition, mDatas[realPosition])
    }

    abstract fun onBind(viewHolder: RecyclerView.ViewHolder, realPosition: Int, data: T)

    /**
     * Example with a header, 3 items and a footer: position 0 is TYPE_HEADER, 1 to 3 are
     * TYPE_NORMAL, and 4 (dataSize + 1) is TYPE_FOOTER. Without a header, the footer is at
     * dataSize.
     */
    override fun getItemViewType(position: Int): Int {

        if (header == null) {
            if (footer == null) {
                return TYPE_NORMAL
            }
            return if (position == dataSize) {
                TYPE_FOOTER
            } else TYPE_NORMAL
        } else if (position == 0) {
            return TYPE_HEADER
        }
        return if (footer == null) {
            TYPE_NORMAL
        } else if (position == dataSize + 1) {
            TYPE_FOOTER
        } else TYPE_NORMAL

    }

    override fun getItemCount(): Int {
        if (header == null) {
            if (footer == null) {
                return dataSize
            }
            return dataSize + 1
        } else {
            if (footer == null) {
                return dataSize + 1
            }
            return dataSize + 2
        }
    }

    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onClick(v: View) {

    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val itemView = holder.itemView!!
        val layoutParams = itemView.layoutParams
        if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = (getItemViewType(holder.layoutPosition) == TYPE_HEADER
                    || getItemViewType(holder.layoutPosition) == TYPE_FOOTER)
        }
    }

    /**
     * The lookup is installed only if a GridLayoutManager is already set when the adapter
     * attaches; header and footer then take spanCount columns, and data rows take 1.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == TYPE_HEADER
                            || getItemViewType(position) == TYPE_FOOTER) layoutManager.spanCount else 1
                }
            }
        }
    }

    /**
     * Example: with a header, layout position 3 maps to data index 2.
     */
    open fun getRealPosition(viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.layoutPosition
        return if (header != null) {
            position - 1
        } else position
    }

    /**
     * All three values are distinct, and subclasses receive TYPE_NORMAL in onCreate for every data
     * row.
     */
    companion object {
        val TYPE_HEADER = 0
        var TYPE_FOOTER = 1
            private set
        var TYPE_NORMAL = 2
            private set
    }


}
