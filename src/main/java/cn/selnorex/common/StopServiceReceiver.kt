/*
 * Listens for a broadcast and, when its extra keyed by updateReceiverAction() is 0, posts a
 * close-foreground-service message on EventBus.
 */
package cn.selnorex.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil
import org.greenrobot.eventbus.EventBus

class StopServiceReceiver : BroadcastReceiver() {

    companion object {
        private var TAG = StopServiceReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        bundle?.let {
            LogUtil.i(TAG, "--------------------接收到广播...true" + it.toString())
        }
        // Bundle.getInt returns 0 for a missing key, so any intent with extras but without this
        // key also triggers the close message; only a null bundle skips it.
        val userAnswer = bundle?.getInt(DiffUIFromCustomTypeUtil.updateReceiverAction())
        LogUtil.i(TAG, "userAnswer: $userAnswer")
        if (userAnswer != null && userAnswer == 0) {
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_CLOSE_FOREGROUND_SERVER"))
        }
    }

}
