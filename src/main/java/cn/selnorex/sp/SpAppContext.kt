package cn.selnorex.sp

import android.content.Context

/**
 * The preferences module's context and its defaults: the state map holds the values that depend on
 * the bound watch (reset on each new binding), the default map the user's settings before they set them.
 */
object SpAppContext {
    var context: Context? = null
        private set
    var stateMap: Map<String, Any> = emptyMap()
        private set
    var defaultMap: Map<String, Any> = emptyMap()
        private set

    fun init(context: Context?, stateMap: Map<String, Any>, defaultMap: Map<String, Any>) {
        this.context = context
        this.stateMap = stateMap
        this.defaultMap = defaultMap
    }
}
