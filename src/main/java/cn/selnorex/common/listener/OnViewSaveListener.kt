/*
 * Reports the outcome of saving a view, either its path and Uri or a failure.
 */
package cn.selnorex.common.listener

import android.net.Uri

interface OnViewSaveListener {
    fun onSaveSuccess(path: String?, uri: Uri?)
    fun onSaveFailed()
}
