package cn.selnorex.common.model

/** A row of the night-mode faces: a face on each side and which of them is chosen. */
class WatchScale(var imageIdLeft: Int, var isSelectLeft: Boolean, var imageIdRight: Int, var isSelectRight: Boolean)
