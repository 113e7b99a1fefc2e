/*
 * Mutable holder for one SMS record: receiver name, an integer update time, message text and an
 * open flag.
 */
package cn.selnorex.common.model

class SMSRecordInfo {
    var receiveName: String? = null
    var updateTime: Int = 0
    var smsContent: String? = null
    var isOpen: Boolean = false

    /**
     * Leaves both strings null, updateTime 0 and isOpen false, to be assigned later.
     */
    constructor() {}

    constructor(receiveName: String, updateTime: Int, smsContent: String, isOpen: Boolean) {
        this.receiveName = receiveName
        this.updateTime = updateTime
        this.smsContent = smsContent
        this.isOpen = isOpen
    }
}
