/*
 * Shows the name, description and icon of a watch key from a WatchDialogModel in a full-width
 * dialog at the top of the screen, with a setting button that closes the dialog and notifies a
 * listener. One shared instance comes from getInstance. setWatchDialogModel must be called before
 * the view is created, and onDestroy drops the shared reference, so the next getInstance call
 * builds a fresh instance.
 */
package cn.selnorex.common.view.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.model.WatchDialogModel
import cn.selnorex.presenter.util.ImageUtil

/**
 * 手表按键说明弹窗
 */
class WatchKeyDescDialog : BaseDialogFragment() {
    private var watchDialogModel: WatchDialogModel? = null
    internal var listener:OnDialogSettingClickListener? = null
    init {
        setStyle(0, R.style.AlbumDialog)
    }

    companion object {
        /**
         * Shared instance created lazily with double-checked locking; onDestroy resets it to null.
         */
        protected var dialog: WatchKeyDescDialog? = null
        fun getInstance(): WatchKeyDescDialog {
            if (null == dialog) {
                synchronized(WatchKeyDescDialog::class.java) {
                    if (null == dialog) {
                        dialog = WatchKeyDescDialog()
                    }
                }
            }
            return dialog!!
        }
    }

    fun setWatchDialogModel(watchDialogModelC: WatchDialogModel) {
        this.watchDialogModel = watchDialogModelC
    }

    /**
     * Styles the window each time the dialog starts: white background, pinned to the top, no
     * dimming behind it, full width and content height.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val w = dialog.window
        w.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val activity = activity
        val wm = activity.windowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val lp = w.attributes
        lp.gravity = Gravity.TOP
        lp.dimAmount = 0f
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        w.attributes = lp
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_watch_key_layout, null)
        // With no model set, the layout is returned without text or icon and the setting button
        // has no click handler.
        if (watchDialogModel != null){
            val tv_watch_key_name = view.findViewById<TextView>(R.id.tv_watch_key_name)
            if (tv_watch_key_name != null){
                tv_watch_key_name.setText(watchDialogModel?.name!!)
            }
            val tv_watch_key_desc = view.findViewById<TextView>(R.id.tv_watch_key_desc)
            if (tv_watch_key_desc != null){
                tv_watch_key_desc.setText(watchDialogModel?.des!!)
            }
            val iv_watch_key_icon = view.findViewById<ImageView>(R.id.iv_watch_key_icon)
            iv_watch_key_icon.setImageBitmap(ImageUtil.returnBitmap(view.context,watchDialogModel?.iconId!!))
            view.findViewById<TextView>(R.id.tv_watch_key_setting).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    // The dialog is dismissed before the listener runs.
                    dismiss()
                    listener?.onWatchKeySettingClick()
                }
            })
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
        // Clears the shared reference only when it still points to this instance, so a newer
        // instance is kept.
        if (WatchKeyDescDialog.dialog === this) {
            WatchKeyDescDialog.dialog = null
        }
    }

    fun setOnDialogSettingClickListener(listener: OnDialogSettingClickListener){
        this.listener = listener
    }
    interface OnDialogSettingClickListener{
        fun onWatchKeySettingClick()
    }
}
