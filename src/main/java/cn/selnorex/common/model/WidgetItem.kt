package cn.selnorex.common.model

/** One widget on a photo watch face: what it shows (its icon) and whether the user picked it. */
class WidgetItem(var iconId: Int, var isSelect: Boolean)
