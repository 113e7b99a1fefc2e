/*
 * Mutable point with end coordinates, indices, an empty flag, a level and long-click state.
 */
package cn.selnorex.common.model

class Point( var endX: Float,var endY: Float,var realIndex:Int, var startIndex: Int, var isEmpty: Boolean,var level:Int) {
    var isLongClick =false
    var isLongClickNum=-1
    /**
     * The shorter constructors chain down, giving realIndex -1, level -1, isEmpty true and, with
     * two arguments, startIndex -1.
     */
    constructor(endX: Float, endY: Float, startIndex: Int) : this(endX,endY,-1,startIndex,true,-1)
    constructor(endX: Float, endY: Float) : this(endX,endY,-1)
    override fun toString(): String {
        return "Point{" +
                ", realIndex=" + realIndex +
                ", startIndex=" + startIndex +
                ", isLongClickNum=" + isLongClickNum +
                '}'
    }
}
