/*
 * Mutable point with end coordinates, indices and click and background flags.
 */
package cn.selnorex.common.model

class DiscPoint(var endX: Float, var endY: Float,var realIndex:Int, var startIndex: Int, var isEmpty: Boolean)  {
    var isClick=false
    var isContainBg=false
    @JvmOverloads
    constructor(endX: Float, endY: Float,startIndex: Int = -1) : this(endX,endY,-1,startIndex,true)
    override fun toString(): String {
        return "DiscPoint{" +
                "endX=" + endX +
                ", endY=" + endY +
                ", startIndex=" + startIndex +
                ", isClick=" + isClick +
                ", isEmpty=" + isEmpty +
                '}'
    }
}
