package cn.selnorex.common.model

/** A widget to put on a photo watch face: its name and its icon picked and not, and whether it is picked. */
class DialWidget(var textResId: Int, var clickImgResId: Int, var normalImgResId: Int, var isClick: Boolean)
