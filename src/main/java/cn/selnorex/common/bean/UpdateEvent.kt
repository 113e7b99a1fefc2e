package cn.selnorex.common.bean

/** Asks the home screen to sync with the watch now. */
class UpdateEvent
