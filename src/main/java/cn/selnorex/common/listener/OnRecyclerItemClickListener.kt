package cn.selnorex.common.listener

import android.view.View

/**
 * Description:_RecyclerView click event
 */
interface OnRecyclerItemClickListener {
    /**
     * OnItem callback
     * @param position position of the clicked item
     */
    fun onItemClick(view: View, position: Int)
}
