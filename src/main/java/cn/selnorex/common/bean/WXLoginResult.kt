/*
 * Pairs a WXBaseRespEntity with a message string, both assigned once by the constructor.
 */
package cn.selnorex.common.bean

class WXLoginResult(wxEntry: WXBaseRespEntity, msg: String) {
    var wxEntry: WXBaseRespEntity?
    var msg = ""

    init {
        this.wxEntry = wxEntry
        this.msg = msg
    }

}
