/*
 * Shows a dialog with three text rows: the album and camera rows call the matching method on the
 * registered listener and then dismiss, while the cancel row only dismisses. The companion keeps
 * one shared instance that getInstance hands out, so a listener set on it stays in place for later
 * shows. onDestroy clears that reference only when the destroyed fragment is the shared one, so
 * the next getInstance call builds a fresh fragment. The listener must be set before a tap,
 * because with none set the album and camera taps do nothing and the dialog stays open.
 */
package cn.selnorex.common.view.ui.dialog

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil

class AlbumDialog : BaseDialogFragment() {

    internal var listener : OnDialogStatusClickListener? = null

    init {
        // The style is set in the constructor, so it is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AlbumDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the layout is not attached to the container and the
        // returned view is the whole dialog content.
        val inflate = inflater.inflate(R.layout.dialog_album_layout, null)
        val albumDialog = inflate.findViewById<TextView>(R.id.tv_dialog_album)
        albumDialog.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // This early return leaves the dialog open when no listener is registered; only a
                // tap with a listener present leads to dismiss.
                if(listener == null){
                    return
                }
                if (listener != null) {
                    listener !!.onAlbumStatusClick()
                }
                dismiss()
            }
        })

        val cameraDialog = inflate.findViewById<TextView>(R.id.tv_dialog_camera)
        cameraDialog.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                if(listener == null){
                    return
                }
                if (listener != null) {
                    listener !!.onCameraStatusClick()
                }
                dismiss()
            }
        })

        val cancleDialog = inflate.findViewById<TextView>(R.id.tv_dialog_cancle)
        cancleDialog.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                dismiss()
            }
        })
        // After the clicks are wired, the ll_album container, the three rows and the two divider
        // views are passed to DiffUIFromCustomTypeUtil with the view's context; the cast fails if
        // ll_album is not a LinearLayout.
        DiffUIFromCustomTypeUtil.updateWheelDialogBG(inflate.findViewById<View>(R.id.ll_album) as LinearLayout)
        DiffUIFromCustomTypeUtil.updateDialogTextColor(inflate.context,R.color.colorTextSelectWhite,albumDialog,cameraDialog,cancleDialog)

        DiffUIFromCustomTypeUtil.updatePXLineBG(inflate.context,inflate.findViewById(R.id.v_top_line),inflate.findViewById(R.id.v_bottom_line))

        return inflate

    }
    interface OnDialogStatusClickListener{
        fun onAlbumStatusClick()
        fun onCameraStatusClick()
    }
    fun setOnDialogStatusClickListener(listener : OnDialogStatusClickListener){
        this.listener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps the destruction of a separately created instance from clearing
        // the shared reference.
        if (AlbumDialog.dialog === this) {
            AlbumDialog.dialog = null
        }
    }

    companion object {

        /**
         * The shared instance is null until the first getInstance call, and null again once that
         * instance is destroyed.
         */
        protected var dialog: AlbumDialog? = null
        /**
         * Returns one shared instance, created on first call under a class lock; every caller gets
         * the same fragment and any listener set earlier, until that fragment is destroyed.
         */
        fun getInstance(): AlbumDialog {
            if (dialog == null) {
                synchronized(AlbumDialog::class.java) {
                    if (dialog == null) {
                        dialog = AlbumDialog()
                    }
                }
            }
            return dialog!!
        }
    }


}
