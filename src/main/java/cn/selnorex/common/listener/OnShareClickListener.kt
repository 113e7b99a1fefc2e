package cn.selnorex.common.listener

import android.widget.PopupWindow

/**
 * popupWindow is nullable, so check it before dismissing the popup.
 */
interface OnShareClickListener {
    /**
     * Click share callback
     *
     * @param popupWindow the share popup window
     * @param position    position of the clicked share item
     */
    fun onShareClick(popupWindow: PopupWindow?, position: Int)
}
