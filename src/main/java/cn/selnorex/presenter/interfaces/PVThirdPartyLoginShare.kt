package cn.selnorex.presenter.interfaces

import android.content.Context
import android.content.Intent

/** Sign-in with a third-party account (Facebook, Twitter, Google, WeChat, QQ). */
interface PVThirdPartyLoginShare {
    fun facebookLogin(context: Context, scheme: String, callback: PVThirdPartyLoginShareCallback)
    fun twitterLogin(context: Context, consumerKey: String, consumerSecret: String, callback: PVThirdPartyLoginShareCallback)
    fun googleLogin(context: Context, clientId: String, callback: PVThirdPartyLoginShareCallback)
    fun wechatLogin(context: Context, appId: String, callback: PVThirdPartyLoginShareCallback)
    /** WeChat answered with an authorization code (WXEntryActivity → LoginUI): trade it for the account. */
    fun wechatLogin(appId: String, secret: String, code: String, grantType: String)
    fun qqLogin(context: Context, appId: String, callback: PVThirdPartyLoginShareCallback)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
