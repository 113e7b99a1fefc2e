/*
 * Opens the share SDK's one-click share dialog for a chosen platform. Callers get the single
 * instance from ShareManager.get(), may turn a list position into a platform with getPlatform,
 * then call showShare. showShare builds an OnekeyShare, attaches only the non-empty content fields
 * and shows it.
 */
package cn.selnorex.common.share

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import cn.selnorex.common.R
import cn.selnorex.common.utils.ToastUtil
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

class ShareManager private constructor() {

    /**
     * Image-only share: every text and link field is null, so only the image path can reach the
     * dialog.
     */
    fun showShare(context: Context,platform: String,imgUrl: String?) {
        showShare(context,platform,null, null, null, null, imgUrl)
    }

    fun showShare(context: Context,
                          platform: String,
                          title: String?,
                          url: String?,
                          text: String?,
                          titleUrl: String?, imgUrl: String?) {
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        // Only a failed share reacts, by showing a toast with the platform name; success and
        // cancel do nothing, and the cast requires context to be an Activity.
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
            }

            override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
                ToastUtil.showToast(context as Activity, String.format(context.resources.getString(R.string.s_failed),platform!!.name))
            }
            override fun onCancel(platform: Platform?, action: Int) {
            }
        })
        //关闭sso授权
        oks.disableSSOWhenAuthorize()
        // isEmpty is true for both null and "", so a missing field is never set on the share.
        if (!TextUtils.isEmpty(title)) {
            oks.setTitle(title)
        }
        if (!TextUtils.isEmpty(titleUrl)) {
            oks.setTitleUrl(titleUrl)
        }
        if (!TextUtils.isEmpty(text)) {
            oks.setText(text)
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            oks.setImagePath(imgUrl)
        }

        if (!TextUtils.isEmpty(url)) {
            oks.setUrl(url)
        }
        // 启动分享GUI
        oks.show(context)
    }

    /**
     * Positions 0 to 3 pick WeChat, Moments, QQ and QZone; any other value, such as -1 or 4, falls
     * back to WeChat.
     */
    fun getPlatform(position: Int):String{
        when(position){
            0-> return Wechat.NAME
            1-> return  WechatMoments.NAME
            2-> return QQ.NAME
            3-> return QZone.NAME
        }
        return Wechat.NAME
    }

    companion object {
        private var instance: ShareManager? = null
        private fun setInstance(instance: ShareManager?) {
            ShareManager.instance = instance
        }
        private fun getInstance(): ShareManager? {
            if (ShareManager.instance == null) {
                ShareManager.instance = ShareManager()
            }
            return ShareManager.instance
        }

        /**
         * Synchronized so that concurrent first calls cannot each create their own instance.
         */
        @Synchronized fun get(): ShareManager {
            return getInstance()!!
        }
    }

}
