package cn.selnorex.common.utils

/** "Keep the app running in the background?" cancelled: the app stays where it was. */
class ExitAppCancelCallBack : DialogUtil.DialogCancelCallBack {
    override fun onClickCancel() {
        DialogUtil.closeDialog()
    }
}
