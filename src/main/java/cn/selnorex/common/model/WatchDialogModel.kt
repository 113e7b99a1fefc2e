package cn.selnorex.common.model

/** A watch key as the key description dialog shows it: name, description and icon (resource ids). */
class WatchDialogModel(var name: Int, var des: Int, var iconId: Int)
