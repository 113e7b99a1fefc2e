package cn.selnorex.common.bean

/**
 * WeChat's BaseResp (a SendAuth.Resp for a login) as fastjson copies it in WXEntryActivity:
 * errCode 0 with the authorization code, which LoginUI exchanges for a login.
 */
class WXBaseRespEntity {
    var errCode: Int = 0
    var errStr: String? = null
    var transaction: String? = null
    var openId: String? = null
    var type: Int = 0
    var code: String = ""
    var state: String? = null
    var lang: String? = null
    var country: String? = null
}
