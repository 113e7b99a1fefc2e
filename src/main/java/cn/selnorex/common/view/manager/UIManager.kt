/*
 * Shows one screen (a BaseUI) at a time inside the activity's rl_ui container and swaps screens on
 * changeUI. init must run first so that the activity and container are bound, and onDestroy later
 * unbinds them and destroys every screen. New screens are built by reflection through a Context
 * constructor and can be kept in a cache keyed by simple class name, so a cached screen keeps its
 * state across switches. Start, stop and destroy notices go to every cached screen, while pause
 * and the activity callbacks reach only the current screen. Each completed switch posts the new
 * screen's ID on the default EventBus.
 */
package cn.selnorex.common.view.manager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import cn.selnorex.common.R
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.presenter.util.LogUtil

import org.greenrobot.eventbus.EventBus

object UIManager {
    private val TAG = UIManager::class.java.simpleName

    private var activity: Activity? = null//上下文对象

    private var rl_ui: RelativeLayout? = null//中间UI布局

    var currentUI: BaseUI? = null // 当前界面

    var lastUI: String? = null// 上个界面

    /**
     * The property currentUI already produces a JVM getter named getCurrentUI, so these explicit
     * functions need other JVM names to avoid a signature clash.
     */
    @JvmName("currentUIValue") fun getCurrentUI() = currentUI
    @JvmName("lastUIValue") fun getLastUI() = lastUI

    // ui缓存集合
    private val UICache = HashMap<String, BaseUI>()

    /**
     * Returns the cache map itself behind a read-only type, so entries added or removed later are
     * visible through it.
     */
    val uiCache: Map<String, BaseUI>
        get() = UICache

    val uiView: RelativeLayout?
        get(){
            LogUtil.i(TAG, "getUIView() rl_ui : ${rl_ui != null}")
            return rl_ui
        }

    /**
     * Gives 0f while no container is bound, that is, before init or after onDestroy.
     */
    val middleViewY: Float
        get()=rl_ui?.y?:0f

    val middleView: View?
            get()=rl_ui

    /**
     * Used only as the constructor argument when activity is null.
     */
    private val context: Context?
        get() {
            LogUtil.i(TAG, "getContext() rl_ui : ${rl_ui != null}")
            return rl_ui?.context
        }

    private var isFirstTry = 0//创建UI失败时的重试计数

    /**
     * Looks up the container in the activity's current layout, so the content view must already be
     * set.
     */
    fun init(activity1: Activity) {
        isFirstTry = 0
        this.activity = activity1
        rl_ui = activity?.findViewById(R.id.rl_ui)
    }

    fun onDestroy() {
        // clearAllUI reaches only cached screens, so a current screen that is not cached has to be
        // destroyed here.
        if (!UICache.containsValue(currentUI)) currentUI?.onDestroy()
        clearAllUI()
        activity = null
        rl_ui = null
        currentUI = null
        lastUI = ""
    }

    /**
     * An exception thrown by any screen's onDestroy is logged and swallowed here.
     */
    fun clearAllUI() {
        try {
            // 遍历集合销毁所有的ui，然后清空
            UICache.forEach {
                it.value.onDestroy()
            }
            UICache.clear()
            System.gc()
        } catch (e: Exception) {
            LogUtil.i(TAG, "清除所有UI异常...")
        }
    }

    /**
     * A null class gives an empty key and nothing happens; currentUI is not changed even when it
     * is the removed screen.
     */
    fun deleteUI(delUI: Class<*>?) {
        try {
            val cacheKey = delUI?.simpleName ?: ""
            if (!TextUtils.isEmpty(cacheKey)) {
                if (UICache.containsKey(cacheKey)) {
                    LogUtil.i(TAG, "删除$cacheKey")
                    UICache[cacheKey]?.onDestroy()
                    UICache.remove(cacheKey)
                }
            }
        } catch (e: Exception) {
            LogUtil.i(TAG, "删除UI异常...")
        }

    }

    /**
     * Reaches every cached screen, shown or not; a current screen that is not cached gets no call.
     */
    fun notifyOnStart() {
        UICache.forEach {
            it.value.onStart()
        }
    }

    fun notifyOnStop() {
        UICache.forEach {
            it.value.onStop()
        }
    }

    fun notifyOnPause() {
        currentUI?.onPause()
    }

    fun notifyOnDestroy() {
        UICache.forEach {
            it.value.onDestroy()
        }
    }

    fun onActivityResume() {
        currentUI?.onActivityResume()
    }

    fun onActivityPause() {
        currentUI?.onActivityPause()
    }

    fun onActivityDestroy() {
        currentUI?.onActivityDestroy()
    }

    fun onActivityStart() {
        currentUI?.onActivityStart()
    }

    fun onActivityStop() {
        currentUI?.onActivityStop()
    }

    @JvmOverloads
    fun changeUI(newUIClass: Class<out BaseUI>, bundle: Bundle? = null, isAddToCache: Boolean = true) {
        LogUtil.i(TAG, "UI 切换...!!!")

        //判断将要切换的界面是否和当前的相同，如果相同则不做任何操作
        if (currentUI != null && currentUI?.javaClass == newUIClass) {
            LogUtil.i(TAG, "当前UI和要切换的UI一致,不需要切换...!!!")
            return
        }

        var to_be_switch_ui: BaseUI?= null
        //判断将要切换的UI是否已经被缓存
        val cacheKey = newUIClass.simpleName
        if (UICache.containsKey(cacheKey)) {
            LogUtil.i(TAG, "缓存中存在($cacheKey)UI...!!!")
            to_be_switch_ui = UICache[cacheKey]
        } else {
            try {
                LogUtil.i(TAG, "缓存中没有($cacheKey)UI...!!!")
                // The screen class needs a public constructor taking a single Context; the
                // activity is preferred, and the container's context is used otherwise.
                val constructor = newUIClass.getConstructor(Context::class.java)
                val t1 = constructor.newInstance(activity?:context)
                to_be_switch_ui = t1
                // When isAddToCache is set, the instance is cached before it is attached. Later
                // switches reuse it with its old state.
                if (isAddToCache) UICache[cacheKey] = t1
            } catch (e: Exception) {
                // After a failed build the method returns, leaving the current screen and
                // container untouched.
                LogUtil.e(TAG, "创建构造器($cacheKey)失败...!!!")
                if (isFirstTry > 0) {
                    isFirstTry++
                    changeUI(newUIClass, bundle, isAddToCache)
                }
                e.printStackTrace()
                return
            }
        }
        // Without a bound container nothing is shown, although a newly built screen may already
        // sit in the cache.
        if (null != to_be_switch_ui && rl_ui != null) {
            try {
                // 类似Fragment中的onPause()函数
                val isLeftUICached = UICache.containsValue(currentUI)
                currentUI?.onPause()
                // A screen kept out of the cache is not reused, so it is destroyed once left.
                if (!isLeftUICached) currentUI?.onDestroy()
                // Holds the simple name of the screen being left, or null on the first switch.
                lastUI = currentUI?.javaClass?.simpleName
                to_be_switch_ui.bundle = bundle
                rl_ui?.removeAllViews()
                val view = to_be_switch_ui.view?:return
                // Android rejects adding a view that still has a parent, so a reused view is first
                // detached from its old parent.
                if (view.parent != null) {
                    (view.parent as ViewGroup).removeAllViews()
                }
                rl_ui?.addView(view)
                currentUI = to_be_switch_ui
                // Posted after currentUI is updated, so subscribers reading currentUI see the new
                // screen.
                EventBus.getDefault().post(currentUI?.getID())
                to_be_switch_ui.onResume()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Same as the main overload with a null bundle.
     */
    fun changeUI(newUIClass: Class<out BaseUI>, isAddToCache: Boolean) {
        changeUI(newUIClass, null, isAddToCache)
    }

}
