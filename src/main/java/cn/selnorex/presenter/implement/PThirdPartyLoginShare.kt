package cn.selnorex.presenter.implement

import android.content.Context
import android.content.Intent
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShare
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShareCallback
import cn.selnorex.server.ServerVal
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.standin.SignInStandIn
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Third-party sign-in. WeChat goes through its OpenSDK (served): the WeChat app is asked for an
 * authorization code, which is then traded for the account (SignInStandIn plays that service). The
 * Facebook, Twitter, Google and QQ SDKs are not in this build: their sign-in is the stand-in
 * SignInStandIn (stubs/lib), and the account it answers opens its account on the app's server
 * (QQ asks its app first, as its SDK does).
 */
object PThirdPartyLoginShare : PVThirdPartyLoginShare {
    private const val QQ_PACKAGE = "com.tencent.mobileqq"

    /** The callbacks' type: which provider answered (3 is WeChat, as LoginUI reads it). */
    const val TYPE_FACEBOOK = 0
    const val TYPE_TWITTER = 1
    const val TYPE_GOOGLE = 2
    const val TYPE_WECHAT = 3
    const val TYPE_QQ = 4

    private var callback: PVThirdPartyLoginShareCallback? = null
    private var wxApi: IWXAPI? = null

    override fun facebookLogin(context: Context, scheme: String, callback: PVThirdPartyLoginShareCallback) {
        signIn(context, TYPE_FACEBOOK, "facebook", callback)
    }

    override fun twitterLogin(context: Context, consumerKey: String, consumerSecret: String, callback: PVThirdPartyLoginShareCallback) {
        signIn(context, TYPE_TWITTER, "twitter", callback)
    }

    override fun googleLogin(context: Context, clientId: String, callback: PVThirdPartyLoginShareCallback) {
        signIn(context, TYPE_GOOGLE, "google", callback)
    }

    override fun qqLogin(context: Context, appId: String, callback: PVThirdPartyLoginShareCallback) {
        if (context.packageManager.getLaunchIntentForPackage(QQ_PACKAGE) == null) {
            callback.onWXAppunInstalled(TYPE_QQ)
        } else {
            signIn(context, TYPE_QQ, "qq", callback)
        }
    }

    /**
     * The provider's account is an account on the app's server, named by its id and opened by its
     * token: logged in when the server knows it, else made there first (a new account).
     */
    private fun signIn(context: Context, type: Int, provider: String, callback: PVThirdPartyLoginShareCallback) {
        val account = SignInStandIn.signIn(context, provider)
        val email = account.id + "@" + provider + ".signin"
        PServer.login(email, account.token, object : PVServerCallback {
            override fun onSuccess(requestType: PVServerCallback.RequestType) = signedIn(requestType)
            override fun onSuccess(baseResponse: BaseResponse?, requestType: PVServerCallback.RequestType) = signedIn(requestType)
            override fun onSuccess(obj: Any?, requestType: PVServerCallback.RequestType) = signedIn(requestType)
            override fun onFail(requestType: PVServerCallback.RequestType, message: String?) = callback.onLoginFail(type)
            override fun onFail(requestType: PVServerCallback.RequestType, responseCode: Int, message: String?) {
                if (requestType == PVServerCallback.RequestType.LOGIN && responseCode == ServerVal.CODE_ACCOUNT_UNKNOWN) {
                    PServer.register(email, account.token, 111, this)
                } else {
                    callback.onLoginFail(type)
                }
            }

            private fun signedIn(requestType: PVServerCallback.RequestType) {
                PSP.thirdPartLogin = true
                callback.onLoginSuccess(requestType == PVServerCallback.RequestType.REGISTER)
            }
        })
    }

    override fun wechatLogin(context: Context, appId: String, callback: PVThirdPartyLoginShareCallback) {
        this.callback = callback
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        wxApi = api
        api.registerApp(appId)
        if (!api.isWXAppInstalled) {
            callback.onWXAppunInstalled(TYPE_WECHAT)
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = context.packageName
        if (!api.sendReq(req)) {
            callback.onLoginFail(TYPE_WECHAT)
        }
    }

    /**
     * WeChat's answer (WXEntryActivity, then LoginUI) holds an authorization code. Trading it for the
     * account is WeChat's sign-in service, played here by SignInStandIn as for the other providers;
     * the account then opens on the app's server.
     */
    override fun wechatLogin(appId: String, secret: String, code: String, grantType: String) {
        val context = PresenterAppContext.context
        val callback = callback ?: return
        if (context == null || code.isEmpty()) {
            callback.onLoginFail(TYPE_WECHAT)
        } else {
            signIn(context, TYPE_WECHAT, "wechat", callback)
        }
    }

    /** A WeChat answer that comes back as an activity result is read like WXEntryActivity reads it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val api = wxApi ?: return
        api.handleIntent(data, object : IWXAPIEventHandler {
            override fun onReq(req: BaseReq?) {}

            override fun onResp(resp: BaseResp?) {
                when {
                    resp !is SendAuth.Resp -> return
                    resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL -> callback?.onLoginCancel(TYPE_WECHAT)
                    resp.errCode != BaseResp.ErrCode.ERR_OK -> callback?.onLoginFail(TYPE_WECHAT)
                }
            }
        })
    }
}
