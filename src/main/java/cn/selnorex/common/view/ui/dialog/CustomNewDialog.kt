package cn.selnorex.common.view.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.model.DialogContent

/**
 * The app's message dialog: a title, a text (or an edit box with its start text), and one or two
 * buttons. A button runs the listener set for it, then the dialog closes.
 */
class CustomNewDialog : BaseDialogFragment() {

    companion object {
        private var dialog: CustomNewDialog? = null

        /** The shared instance that DialogUtil shows and clears. */
        fun getInstance(): CustomNewDialog {
            if (dialog == null) {
                dialog = CustomNewDialog()
            }
            return dialog!!
        }

        fun setDialog(newDialog: CustomNewDialog?) {
            dialog = newDialog
        }
    }

    private var dialogContent: DialogContent? = null
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null
    private var editText: EditText? = null

    fun setDialogContent(content: DialogContent): CustomNewDialog {
        dialogContent = content
        return this
    }

    fun setPositiveButton(listener: View.OnClickListener): CustomNewDialog {
        positiveListener = listener
        return this
    }

    fun setNegativeButton(listener: View.OnClickListener): CustomNewDialog {
        negativeListener = listener
        return this
    }

    /** The text of the edit box, for the edit form. */
    fun getEditText(): String = editText?.text?.toString() ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = inflater.context
        val content = dialogContent
        val root = LinearLayout(ctx)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(40, 40, 40, 20)
        fun text(value: Any?): String? = when (value) {
            is Int -> if (value > 0) ctx.getString(value) else null
            null -> null
            else -> value.toString()
        }
        text(content?.title)?.let { root.addView(TextView(ctx).apply { this.text = it; textSize = 18f }) }
        text(content?.subTitle)?.let { root.addView(TextView(ctx).apply { this.text = it }) }
        if (content?.isEditText == true) {
            editText = EditText(ctx).apply { setText(content.editTextStr) }
            root.addView(editText)
        } else {
            text(content?.content)?.let { root.addView(TextView(ctx).apply { this.text = it }) }
        }
        val buttons = LinearLayout(ctx)
        buttons.gravity = Gravity.END
        // The negative button stands left of the positive one; a dialog with one text has one
        // button that runs whichever listener was set.
        text(content?.negativeText)?.let { label ->
            buttons.addView(Button(ctx).apply {
                this.text = label
                setOnClickListener { v -> negativeListener?.onClick(v); dismiss() }
            })
        }
        text(content?.positiveText)?.let { label ->
            buttons.addView(Button(ctx).apply {
                this.text = label
                setOnClickListener { v ->
                    (positiveListener ?: negativeListener.takeIf { text(content?.negativeText) == null })?.onClick(v)
                    dismiss()
                }
            })
        }
        if (TextUtils.isEmpty(text(content?.positiveText)) && TextUtils.isEmpty(text(content?.negativeText))) {
            buttons.addView(Button(ctx).apply { setText(R.string.s_ok); setOnClickListener { dismiss() } })
        }
        root.addView(buttons)
        return root
    }
}
