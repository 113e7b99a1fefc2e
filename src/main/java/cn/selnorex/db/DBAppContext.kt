/*
 * Holds the context given to init; callers get null until init runs.
 */
package cn.selnorex.db

import android.content.Context

/** The database module's context. */
object DBAppContext {
    var context: Context? = null
        private set

    fun init(context: Context?) {
        this.context = context
    }
}
