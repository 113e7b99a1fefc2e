/*
 * Receives WeChat SDK callbacks for login and message sharing, reports each outcome to the rest of
 * the app, then closes. onCreate builds and registers the API client and passes the launching
 * intent to it. The SDK then calls onResp, which copies the response into a WXBaseRespEntity and
 * posts a WXLoginResult on the default EventBus with a message picked by error code.
 * onActivityResult sends result intents back through the same client, so onCreate must have set it
 * first.
 */
package cn.selnorex.common.wxapi

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import cn.selnorex.common.R
import cn.selnorex.common.bean.WXBaseRespEntity
import cn.selnorex.common.bean.WXLoginResult
import cn.selnorex.presenter.util.LogUtil

import com.alibaba.fastjson.JSON
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    companion object {
        var WX_RESP_ENTITY = "WXRespEntity"
            private set
    }

    /**
     * Assigned only in onCreate; the later !! dereferences depend on that call having run.
     */
    private var api: IWXAPI? = null

    private val TAG = "WXEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxentry)

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api!!.registerApp("YOUR_WECHAT_APP_KEY")

        try {
            // A false return means the SDK did not accept the intent, so the screen closes instead
            // of staying open with nothing to wait for.
            if (!api!!.handleIntent(intent, this)) {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp?) {
        // A fastjson round trip copies the SDK response into WXBaseRespEntity, matching fields by
        // property name, so subscribers never receive the SDK object itself.
        val entity = JSON.parseObject(JSON.toJSONString(baseResp), WXBaseRespEntity::class.java)
        // Only errCode 0 counts as success. Denied and banned responses post an empty message
        // whatever the request type. Cancel and every other code post a message only for auth
        // requests, and close either way.
        when (baseResp!!.errCode) {
            0 -> run {

                when (baseResp.type) {
                    ConstantsAPI.COMMAND_SENDAUTH-> {
                        LogUtil.e(TAG, "微信登录成功")
                        EventBus.getDefault().post(WXLoginResult(entity, getString(R.string.s_login_wechat_succeeded)))
                        finish()
                    }
                    ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX-> {
                        finish()
                    }
                }
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                EventBus.getDefault().post(WXLoginResult(entity, ""))
                finish()
            }
            BaseResp.ErrCode.ERR_BAN-> {
                EventBus.getDefault().post(WXLoginResult(entity, ""))
                finish()
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                if (baseResp.type == ConstantsAPI.COMMAND_SENDAUTH) {
                    EventBus.getDefault().post(WXLoginResult(entity, getString(R.string.s_login_wechat_cancel)))
                }
                finish()
            }
            else -> {
                if (baseResp.type == ConstantsAPI.COMMAND_SENDAUTH) {
                    EventBus.getDefault().post(WXLoginResult(entity, getString(R.string.s_login_wechat_failed)))
                }
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        api!!.handleIntent(data, this)
    }


}
