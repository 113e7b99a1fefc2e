/*
 * Shows, tracks and closes the app's dialogs from one shared singleton: a progress spinner,
 * confirm and tip dialogs, wheel pickers, a watch-key dialog and two cached alert dialogs. Most
 * show methods first call closeDialog, which dismisses every dialog held in progressDialog,
 * customNewDialog, dialogN and watchDialog and clears those fields, so only one of these is up at
 * a time. The thin overloads fill in default button texts and cancel flags, then hand off to one
 * full method per dialog kind. Button clicks reach callers through the DialogOkCallBack and
 * DialogCancelCallBack interfaces, and some clicks also post events on the default EventBus.
 * showEditTextDialog and the three-argument showTipDialog only build and return a dialog, so the
 * caller must show it.
 */
package cn.selnorex.common.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import cn.selnorex.common.R
import cn.selnorex.common.bean.OnClickFindEvent
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.DialogContent
import cn.selnorex.common.model.WatchDialogModel
import cn.selnorex.common.view.manager.BottomManager
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.LoginUI
import cn.selnorex.common.view.ui.dialog.CustomNewDialog
import cn.selnorex.common.view.ui.dialog.WatchKeyDescDialog
import cn.selnorex.common.view.ui.dialog.WheelCustomDialog
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.logic.NetDownloadCache
import cn.selnorex.presenter.logic.NetUploadCache
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.remotecontrol.RemoteControlManager
import cn.selnorex.presenter.util.LogUtil
import org.greenrobot.eventbus.EventBus

/**
 * A Kotlin object, so all fields below are process-wide and shared by every caller on any screen.
 */
object DialogUtil {

    private val TAG = DialogUtil::class.java.simpleName
    /**
     * Built once and kept across calls; closeDialog does not dismiss or clear it, so it persists
     * after other dialogs close.
     */
    var lowMemoryDialog: CustomNewDialog? = null
    /**
     * The current wheel picker; set by initWheelCustomDialog and dismissed and cleared by
     * closeDialog.
     */
    var dialogN: WheelCustomDialog? = null
    /**
     * Cached like lowMemoryDialog and likewise left alone by closeDialog.
     */
    var findMobileNewDialog: CustomNewDialog? = null
    /**
     * Only this object can assign it, so callers outside can read the current progress dialog but
     * never replace it.
     */
    var progressDialog: AlertDialog? = null
        private set
    /**
     * Set by showWatchKeySettingDialog and dismissed and cleared by closeDialog.
     */
    var watchDialog: WatchKeyDescDialog? = null
    /**
     * Holds whichever confirm or tip dialog was shown last through this object, so the next
     * closeDialog can dismiss it.
     */
    var customNewDialog: CustomNewDialog? = null

    /**
     * Only cancelCallBack has a default, so Java callers get one extra overload without it.
     */
    @JvmOverloads
    fun showProgressDialog(
        context: Context?,
        msg: String,
        allowCancel: Boolean,
        allowBack: Boolean,
        isCancelRequest: Boolean,
        cancelCallBack: DialogInterface.OnDismissListener? = null
    ) {
        // Closing runs before the null check, so even a null context dismisses whatever dialog is
        // currently held.
        closeDialog()
        if (context == null) {
            return
        }
        // The dialog is created first and its view, cancel rules and listener are set before
        // show() is called.
        progressDialog = AlertDialog.Builder(context).create()
        progressDialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(null)
            val view = View.inflate(context, R.layout.dialog_progress, null)
            view?.findViewById<ImageView>(R.id.iv_icon)?.let {
                it.setImageResource(DiffUIFromCustomTypeUtil.updateNotifyIcon())
            }
            view?.findViewById<TextView>(R.id.tv_msg)?.let {
                it.text = msg
            }
            setView(view)
            // Example: showLoadingDialog(ctx) arrives here with isCancelRequest true and
            // allowCancel false, so touching outside does nothing while back still cancels, since
            // setCancelable is left at its default.
            if (!isCancelRequest) {
                setCancelable(false)
            } else {
                setCanceledOnTouchOutside(allowCancel)
            }
            // The listener fires on every dismissal, including the one closeDialog performs, so
            // callers see their callback even when another dialog replaces this one.
            if (cancelCallBack != null) {
                setOnDismissListener(cancelCallBack)
            }
            // Any exception from show() is only printed, and progressDialog keeps pointing at the
            // unshown dialog until the next closeDialog.
            try {
                show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Dismisses the four held dialogs in a fixed order and nulls each field, then clears the
     * dialog reference inside CustomNewDialog as well.
     */
    fun closeDialog() {
        // One try covers every step, so an exception from an earlier dismiss skips the later ones
        // and leaves their fields set.
        try {
            progressDialog?.run {
                isShowing
                dismiss()
            }
            progressDialog = null
            customNewDialog?.run {
                isVisible
                dismiss()
            }
            customNewDialog = null
            CustomNewDialog.setDialog(null)
            dialogN?.run {
                isVisible
                dismiss()
            }
            dialogN = null
            watchDialog?.run {
                isVisible
                dismiss()
            }
            watchDialog = null
        } catch (e: Exception) {
            LogUtil.i(TAG, "关闭对话框异常")
            e.printStackTrace()
        }
    }

    /**
     * Uses the loading string and passes isCancelRequest true, so back can cancel but outside
     * touch cannot.
     */
    fun showLoadingDialog(context: Context) {
        val msg = context.getString(R.string.s_loading)
        showProgressDialog(context, msg, true)
    }

    fun showLoadingDialog(context: Context, isCancelRequest: Boolean) {
        val msg = context.getString(R.string.s_loading)
        showProgressDialog(context, msg, isCancelRequest)
    }

    /**
     * Forwards with allowCancel false, so when isCancelRequest is true only the back key can
     * cancel.
     */
    fun showProgressDialog(
        context: Context,
        msg: String,
        isCancelRequest: Boolean
    ) {
        showProgressDialog(context, msg, false, isCancelRequest)
    }

    /**
     * allowBack is fixed to true and no dismiss listener is attached.
     */
    fun showProgressDialog(
        context: Context, msg: String, allowCancel: Boolean, isCancelRequest: Boolean
    ) {
        showProgressDialog(
            context = context,
            msg = msg,
            allowCancel = allowCancel,
            allowBack = true,
            cancelCallBack = null,
            isCancelRequest = isCancelRequest
        )
    }

    /**
     * The dialog is built lazily on the first call and reused afterwards; because it is not
     * cancelable, the close button is the only way out.
     */
    fun showLowMemoryDialog(context: Activity) {
        if (lowMemoryDialog == null) {
            lowMemoryDialog = CustomNewDialog().setDialogContent(
                DialogContent(
                    R.string.s_cancel_empty, R.string.s_memory_invalid, R.string.s_dialog_close
                )
            ).setNegativeButton(object : View.OnClickListener {
                // The close button tears the app down: common activity cleanup, the UI, bottom and
                // title managers, the Bluetooth service, the download and upload caches, remote
                // control and push, then the background net task is switched off.
                override fun onClick(v: View?) {
                    AppUtil.baseCommonDestroy(context)
                    UIManager.run {
                        onActivityDestroy()
                        onDestroy()
                    }
                    BottomManager.onDestroy()
                    TitleManager.onDestroy()
                    PBluetooth.endService()
                    NetDownloadCache.onDestroy()
                    NetUploadCache.onDestroy()
                    RemoteControlManager.unregister()
                    PresenterAppContext.onExitPush()
                    ToolUtil.setStartNetBackgroundTask(context, false)
                    // 关闭前台服务
                    EventBus.getDefault()
                        .post(UIModuleCallBackInfo("MSG_TYPE_CLOSE_FOREGROUND_SERVER"))
                }
            })
            lowMemoryDialog?.setCancelable(false)
        }
        // Returns early when already visible, so repeated low-memory signals do not stack copies
        // of the dialog.
        if (lowMemoryDialog!!.isVisible) {
            return
        }
        lowMemoryDialog?.show(context)
    }

    /**
     * Cached and guarded the same way as the low-memory dialog; its button switches the UI to
     * LoginUI.
     */
    fun showFindMobileDialog(context: Activity?) {
        if (findMobileNewDialog == null) {
            findMobileNewDialog = CustomNewDialog.getInstance()
                .setDialogContent(DialogContent(R.string.s_cancel_empty, R.string.s_login_invalid, R.string.s_ok_capital))
                .setNegativeButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        UIManager.changeUI(LoginUI::class.java, null, false)
                    }
                })
            findMobileNewDialog?.setCancelable(false)
        }
        if (findMobileNewDialog!!.isVisible) {
            return
        }
        // With a null activity the dialog is still built and cached, just not shown.
        context?.let {
            findMobileNewDialog?.show(context)
        }
    }

    /**
     * Full form behind the confirm dialog overloads: each button runs its optional callback and
     * then posts OnClickFindEvent, so listeners for that event hear both choices.
     */
    fun showChooseGrayGoogleDialog(
        activity: Activity?, title: Any, content: Any,
        positiveText: Int, negativeText: Int, isCancle: Boolean,
        dialogOkCallBack: DialogOkCallBack?, dialogCancelCallBack: DialogCancelCallBack?
    ) {
        // The previous held dialog is closed even when activity is null and nothing new is shown.
        closeDialog()
        if (activity == null) {
            return
        }
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了---123")
        customNewDialog = CustomNewDialog.getInstance()
            .setDialogContent(
                DialogContent(title, content, positiveText, negativeText)
            ).setNegativeButton(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (dialogCancelCallBack != null) {
                        dialogCancelCallBack.onClickCancel()
                    }
                    EventBus.getDefault().post(OnClickFindEvent())
                }
            }).setPositiveButton(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (dialogOkCallBack != null) {
                        dialogOkCallBack.onClickOK()
                    }
                    EventBus.getDefault().post(OnClickFindEvent())
                }
            })
        // isCancle decides whether back and outside touch can dismiss without pressing either
        // button.
        customNewDialog?.setCancelable(isCancle)
        customNewDialog?.show(activity)
    }

    /**
     * Same as the full form with OK and Cancel texts, but cancelable, so the user can dismiss it
     * without invoking either callback.
     */
    fun showKeepRunningBackDialog(
        context: Activity, title: Any, content: Any,
        dialogOkCallBack: DialogOkCallBack, dialogCancelCallBack: DialogCancelCallBack?
    ) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了---145")
        showChooseGrayGoogleDialog(
            activity = context, title = title, content = content,
            positiveText = R.string.s_ok_capital, negativeText = R.string.s_cancel,
            isCancle = true,
            dialogOkCallBack = dialogOkCallBack, dialogCancelCallBack = dialogCancelCallBack
        )
    }

    /**
     * A four-argument call resolves to this overload, since Kotlin prefers the candidate needing
     * no defaults; the result is the same as the next overload with no cancel callback.
     */
    fun showChooseGrayGoogleDialog(
        context: Activity, title: Any, content: Any,
        dialogOkCallBack: DialogOkCallBack
    ) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了---145")
        showChooseGrayGoogleDialog(
            activity = context, title = title, content = content,
            positiveText = R.string.s_ok_capital, negativeText = R.string.s_cancel,
            isCancle = false,
            dialogOkCallBack = dialogOkCallBack, dialogCancelCallBack = null
        )
    }

    fun showChooseGrayGoogleDialog(
        context: Activity, title: Any, content: Any,
        dialogOkCallBack: DialogOkCallBack, dialogCancelCallBack: DialogCancelCallBack? = null
    ) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了---145")
        showChooseGrayGoogleDialog(
            activity = context, title = title, content = content,
            positiveText = R.string.s_ok_capital, negativeText = R.string.s_cancel,
            isCancle = false,
            dialogOkCallBack = dialogOkCallBack, dialogCancelCallBack = dialogCancelCallBack
        )
    }

    /**
     * Builds but neither shows nor stores the dialog, so closeDialog will not dismiss it; the
     * caller must show and close it.
     */
    fun showEditTextDialog(
        title: Any,
        editTextStr: String,
        dialogOkCallBack: DialogOkCallBack?,
        dialogCancelCallBack: DialogCancelCallBack?
    ): CustomNewDialog {
        LogUtil.i("BaseDialogFragment", "showEditTextDialog---123")
        return CustomNewDialog().setDialogContent(
            DialogContent(
                title, R.string.s_ok_capital, R.string.s_cancel, true, editTextStr
            )
        ).setNegativeButton(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialogCancelCallBack != null) {
                    dialogCancelCallBack.onClickCancel()
                }
            }
        }).setPositiveButton(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialogOkCallBack != null) {
                    dialogOkCallBack.onClickOK()
                }
            }
        })
    }

    /**
     * Like showEditTextDialog, the returned dialog is not tracked here and must be shown by the
     * caller.
     */
    fun showTipDialog(
        title: Any, content: Any,
        dialogOkCallBack: DialogOkCallBack?
    ): CustomNewDialog {
        return CustomNewDialog().setDialogContent(
            DialogContent(
                title, content, R.string.s_ok_capital, -1
            )
        ).setPositiveButton(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialogOkCallBack != null) {
                    dialogOkCallBack.onClickOK()
                }
            }
        })
    }

    /**
     * Shows a content-only tip with one OK button; no click listener is attached here.
     */
    fun showTipDialog(activity: Activity?, resId: Int) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了:")
        closeDialog()
        if (activity == null) {
            return
        }
        customNewDialog = CustomNewDialog.getInstance()
            .setDialogContent(DialogContent(-1, resId, R.string.s_ok_capital))
        customNewDialog?.show(activity)
    }

    /**
     * Same as the previous overload, with a title resource as well.
     */
    fun showTipDialog(activity: Activity?, titleId: Int, contentId: Int) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了:")
        closeDialog()
        if (activity == null) {
            return
        }
        customNewDialog = CustomNewDialog.getInstance()
            .setDialogContent(DialogContent(titleId, contentId, R.string.s_ok_capital))
        customNewDialog?.show(activity)
    }

    /**
     * Tracked in customNewDialog, so a later closeDialog dismisses it.
     */
    fun showDiscEditDialog(
        activity: Activity?,
        title: String,
        details: String,
        subTitle: String
    ) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了")
        closeDialog()
        if (activity == null) {
            return
        }
        customNewDialog = CustomNewDialog.getInstance()
            .setDialogContent(DialogContent(title, details, subTitle, R.string.s_yes_capital))
        customNewDialog?.show(activity)
    }

    /**
     * 左、中、右三个列表的滚轮选择 Dialog
     */
    fun showWheelCustomDialog(
        activity: Activity?, leftList: List<String>?, leftSelectPos: Int,
        centerList: List<String>?, centerSelectPos: Int,
        rightList: List<String>?, rightSelectPos: Int,
        listener: WheelCustomDialog.OnWheelDialogStatusClickListener
    ): WheelCustomDialog? {
        // Closing first also clears dialogN before initWheelCustomDialog replaces it.
        closeDialog()
        if (activity == null) {
            return null
        }
        dialogN = initWheelCustomDialog(listener)
        dialogN?.run {
            setData(
                leftList, leftSelectPos,
                centerList, centerSelectPos,
                rightList, rightSelectPos
            )
        }
        dialogN?.show(activity)
        // The returned dialog can later be passed to refreshWheelCustomDialog to swap its lists
        // without reopening it.
        return dialogN
    }

    /**
     * 时间选择器 Dialog
     */
    fun showWheelCustomDialog(
        activity: Activity?, hour: Int, apm: Int, minute: Int, is24h: Boolean,
        listener: WheelCustomDialog.OnTimePickerWheelDialogStatusClickListener
    ): WheelCustomDialog? {
        // Same flow as the three-list picker, but the wheels are filled by setTimeSelectorData,
        // which also receives the activity.
        closeDialog()
        if (activity == null) {
            return null
        }
        dialogN = initWheelCustomDialog(listener)
        dialogN?.run {
            setTimeSelectorData(activity, hour, apm, minute, is24h)
        }
        dialogN?.show(activity)
        return dialogN
    }

    /**
     * Besides returning the dialog it overwrites dialogN, so calling it directly replaces the
     * tracked picker without dismissing the old one.
     */
    fun initWheelCustomDialog(
        listener: WheelCustomDialog.OnTimePickerWheelDialogStatusClickListener
    ): WheelCustomDialog? {
        dialogN = WheelCustomDialog.getInstance()
        dialogN?.run {
            setOnDialogStatusClickListener(listener)
        }
        return dialogN
    }

    /**
     * Same as the overload above, for the three-list listener type.
     */
    fun initWheelCustomDialog(
        listener: WheelCustomDialog.OnWheelDialogStatusClickListener
    ): WheelCustomDialog? {
        dialogN = WheelCustomDialog.getInstance()
        dialogN?.run {
            setOnDialogStatusClickListener(listener)
        }
        return dialogN
    }

    /**
     * Unlike the other show methods it does not call closeDialog first, so any dialog already on
     * screen stays up alongside this one.
     */
    fun showWatchKeySettingDialog(
        activity: Activity?,
        watchModel: WatchDialogModel,
        dialogOkCallBack: DialogOkCallBack?
    ) {
        // watchDialog is assigned before the null check, so with a null activity it stays set
        // without being shown until closeDialog clears it.
        watchDialog = WatchKeyDescDialog.getInstance()
        if (activity == null) {
            return
        }
        watchDialog?.run {
            setWatchDialogModel(watchModel)
            setOnDialogSettingClickListener(object : WatchKeyDescDialog.OnDialogSettingClickListener {
                // The settings click maps onto the OK callback; there is no cancel path here.
                override fun onWatchKeySettingClick() {
                    dialogOkCallBack?.onClickOK()
                }
            })
        }
        watchDialog?.show(activity)
    }

    /**
     * Acts on the dialog passed in rather than on dialogN, so it works for any picker the caller
     * kept from showWheelCustomDialog.
     */
    fun refreshWheelCustomDialog(
        wheelCustomDialogN: WheelCustomDialog, leftList: List<String>, leftSelectPos: Int,
        centerList: List<String>, centerSelectPos: Int,
        rightList: List<String>, rightSelectPos: Int
    ) {
        wheelCustomDialogN.refreshData(
            leftList, leftSelectPos,
            centerList, centerSelectPos,
            rightList, rightSelectPos
        )
    }

    /**
     * Run by positive buttons, and by the watch dialog's settings click.
     */
    interface DialogOkCallBack {
        fun onClickOK()
    }

    /**
     * Run by negative buttons before any event those buttons post.
     */
    interface DialogCancelCallBack {
        fun onClickCancel()
    }
}
