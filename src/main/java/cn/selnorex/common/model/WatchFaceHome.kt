/*
 * Carries one watch-face entry for the selection screen: its bitmap, a selection tag, and two
 * display flags for the text and the add/delete icon.
 */
package cn.selnorex.common.model

import android.graphics.Bitmap

/**
 * describe 表盘选择Model
 */
class WatchFaceHome {

    // 选中的TAG
    var select:Int=-1

    //图片显示文字Gone的ImageView 不显示文字
    var imageVisibility:Boolean=true

    //显示添加，还是删除的Image
    var delShow:Boolean=true

    // 选中的图片
    var bitmap:Bitmap?=null

    constructor(select: Int, bitmap: Bitmap) {
        this.select = select
        this.bitmap = bitmap
    }

    constructor(bitmap: Bitmap) {
        this.select = -1
        this.bitmap = bitmap
    }

}
