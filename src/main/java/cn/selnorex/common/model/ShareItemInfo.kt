/*
 * Holds an image resource id with a number and unit, both kept as text.
 */
package cn.selnorex.common.model

class ShareItemInfo(
        var imgResId: Int,
        var num: String,
        var unit: String
) {

    init {
        this.imgResId = imgResId
    }

}
