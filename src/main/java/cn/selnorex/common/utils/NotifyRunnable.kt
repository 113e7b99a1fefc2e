/*
 * Repeatedly checks whether NotificationReceiveService is among the running services and, if it is
 * not, disables and re-enables its component so the system can bring it back. The constructor
 * schedules the first run on the given Handler. Each run decrements num and then either checks the
 * service or tears down. A check that finds the service missing reposts the runnable, so the
 * retries form a chain that ends when the service is found, when num runs out, or when onDestroy
 * is called.
 */
package cn.selnorex.common.utils

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import cn.selnorex.messagepush.server.NotificationReceiveService
import cn.selnorex.presenter.util.LogUtil

class NotifyRunnable(private val context: Context, var handler: Handler?) :
        Runnable {

    /**
     * Run budget: starting at 10, runs one to nine call startService, and the tenth run, where num
     * reaches 0, calls onDestroy instead.
     */
    var num = 10

    private fun startService() {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans at most 300 running services and matches on class name only.
        val runningServices = am.getRunningServices(300)
        var isRunning = false
        val iterator = runningServices.iterator()
        val className = NotificationReceiveService::class.java.getName()
        while (iterator.hasNext()) {
            val service = iterator.next().service
            if (service.getClassName() == className) {
                isRunning = true
                break
            }
        }
        LogUtil.e(TAG, "NotifyRunnable....startService,z: $isRunning")
        if (!isRunning) {
            LogUtil.w(TAG, "startService 执行了")
            // Toggle the component off and on again so the system rebinds the notification listener
            resetComponent(context, NotificationReceiveService::class.java, false)
            resetComponent(context, NotificationReceiveService::class.java, true)
            if (handler != null) {
                // Only a failed check reposts. If the service is found, no further run is
                // scheduled and the chain stops without calling onDestroy.
                if (num > 0) handler!!.postDelayed(this, 30000)
            }
        }
    }

    fun onDestroy() {
        if (handler != null) {
            // Removing pending callbacks and clearing handler drops any queued run; a later
            // startService sees a null handler and cannot repost.
            handler!!.removeCallbacks(this)
            handler = null
        }
    }

    override fun run() {
        LogUtil.i(TAG, "NotifyRunnable ... run...num: $num")
        num--
        if (num > 0) {
            startService()
        } else {
            onDestroy()
        }
    }

    init {
        LogUtil.i(TAG, "NotifyRunnable ... start")
        if (handler != null) {
            // The first run happens 15 seconds after construction; with a null handler nothing is
            // ever scheduled.
            handler!!.postDelayed(this, (3 * 5000).toLong())
        }
    }

    companion object {
        private var TAG: String = "NotifyRunnable"

        fun resetComponent(context: Context, paramClass: Class<*>, isEnable: Boolean) {
            val localContext = context.applicationContext
            val packageManager = localContext.packageManager
            // The component lookup always uses the application context rather than the caller's
            // context.
            val componentName = ComponentName(localContext, paramClass)
            val componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName)
            // Changes state only when needed. An enabled or default component is disabled when
            // isEnable is false, and any other state is reset to default when isEnable is true.
            // DONT_KILL_APP keeps the app process alive during the change, and the logged value is
            // the state read before any change.
            when (componentEnabledSetting) {
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> {
                    if (!isEnable) {
                        packageManager.setComponentEnabledSetting(componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP)
                    }
                }
                else -> if (isEnable) {
                    packageManager.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                            PackageManager.DONT_KILL_APP)
                }
            }
            LogUtil.e(TAG, "NotifyRunnable ....resetComponent...componentEnabledSetting: $componentEnabledSetting")
        }
    }
}
