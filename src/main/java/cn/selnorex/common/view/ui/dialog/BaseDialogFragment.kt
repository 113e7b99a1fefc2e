/*
 * Base dialog fragment that shows and removes itself through fragment transactions committed with
 * state loss allowed. It returns without acting when the manager or the hosting activity is
 * already going away. show(activity) uses the activity's fragment manager and a fixed tag, and
 * onDismiss removes the fragment again, so one instance can be shown repeatedly.
 */
package cn.selnorex.common.view.ui.dialog

import android.app.Activity
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle

import cn.selnorex.presenter.util.LogUtil

open class BaseDialogFragment : DialogFragment() {



    fun show(activity: Activity) {
        val manager = activity.fragmentManager
        show(manager, TAG)
    }

    override fun show(manager: FragmentManager, tag: String) {
        if (manager.isDestroyed) {
            return
        }

        if (null != activity && activity.isFinishing) {
            return
        }
        val ft = manager.beginTransaction()
        // The fragment is removed before it is added in the same transaction, so a reused instance
        // is detached before it is added again under the tag.
        ft.remove(this)
        ft.add(this, tag)
        try {
            // Allowing state loss lets a show after the state is saved go ahead instead of
            // throwing; any exception is printed and the show is dropped.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        val activity = activity
        // The fragment is removed only while the activity is not finishing; super.onDismiss is not
        // called.
        if (null != activity && !activity.isFinishing) {
            val manager = activity.fragmentManager
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val activity = activity
        // State is saved only when the activity is not finishing, and the log call runs either
        // way.
        if (!activity.isFinishing) {
            super.onSaveInstanceState(outState)
        }
        LogUtil.i(TAG, "onSaveInstanceStatez执行了")
    }

    companion object {
        private var TAG = "BaseDialogFragment"
    }
}
