package cn.selnorex.common.bean

/** Posted when a choose dialog was answered either way (the watch face screen refreshes). */
class OnClickFindEvent
