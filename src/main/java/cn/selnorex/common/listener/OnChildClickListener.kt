package cn.selnorex.common.listener

import android.view.View

/**
 * Description: Define the click events of the children in a grouped list
 */
interface OnChildClickListener {
    /**
     * The Item callback
     *
     * @param itemView      view
     * @param groupPosition position of group
     * @param childPosition position of child in group
     */
    fun onChildClick(itemView: View, groupPosition: Int, childPosition: Int)

    /**
     * The Toggle callback
     *
     * @param itemView      view
     * @param groupPosition position of group
     * @param childPosition position of child in group
     */
    fun onToggleClick(itemView: View, groupPosition: Int, childPosition: Int)
}
