package cn.selnorex.common.utils

import android.content.Context
import android.widget.Toast
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicVar

/** Short toasts, unless PublicVar.isShowToast is off; without a context the application's is used. */
object ToastUtil {

    fun showToast(context: Context?, text: String?) {
        val ctx = context ?: GlobalApplication.context ?: return
        if (PublicVar.isShowToast && !text.isNullOrEmpty()) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
        }
    }

    fun showToast(context: Context?, resId: Int) {
        val ctx = context ?: GlobalApplication.context ?: return
        showToast(ctx, ctx.getString(resId))
    }

    fun showToast(resId: Int) {
        showToast(GlobalApplication.context, resId)
    }
}
