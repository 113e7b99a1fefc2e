package cn.selnorex.presenter.event

/** Posted on EventBus when the watch took a firmware update: no update is pending any more. */
class OtaUpdateEvent(val version: String?)
