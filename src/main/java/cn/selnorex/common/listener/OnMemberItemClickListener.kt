package cn.selnorex.common.listener

import android.view.View

/**
 * Description: Define the item and toggle click events of a member list
 */
interface OnMemberItemClickListener {
    /**
     * Separate callbacks let a row and its toggle react differently.
     */
    fun onItemClick(v: View, position: Int)
    fun onToggleClick(v: View, position: Int)
}
