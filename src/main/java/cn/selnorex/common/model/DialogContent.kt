package cn.selnorex.common.model

/**
 * What a CustomNewDialog shows: title, text (string resource ids or text), an optional subtitle
 * or edit field, and the labels of its buttons (-1: no such button).
 */
class DialogContent @JvmOverloads constructor(var title: Any?, var content: Any?, var positiveText: Int, var negativeText: Int = -1) {
    var subTitle: Any? = null
    var isEditText = false
    var editTextStr = ""

    constructor(title: Any, content: Any, subTitle: String, positiveText: Int) : this(title, content, positiveText) {
        this.subTitle = subTitle
    }

    /** An edit dialog: the field starts with editTextStr. */
    constructor(title: Any, positiveText: Int, negativeText: Int, isEditText: Boolean, editTextStr: String) :
            this(title, null, positiveText, negativeText) {
        this.isEditText = isEditText
        this.editTextStr = editTextStr
    }
}
