/*
 * Wraps a footer row view in a RecyclerView holder that binds no data.
 */
package cn.selnorex.common.holder

import android.support.v7.widget.RecyclerView
import android.view.View

class EmptyFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
