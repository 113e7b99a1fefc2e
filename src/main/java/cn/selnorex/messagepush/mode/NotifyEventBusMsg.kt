package cn.selnorex.messagepush.mode

/** EventBus message about a notification of packageName (msgType e.g. "cn.selnorex.notify.remove"). */
class NotifyEventBusMsg(var msgType: String?, var packageName: String?)
