/*
 * Carries the data for one progress ring: a color, the centre number, the progress amount, and
 * title and bottom text.
 */
package cn.selnorex.common.model

class SportRingItem(var progressColor: Int, var showCenterNum: Float, var progressNum: Float,
                     var titleDesc: String, var bottomDesc: String) {


    /**
     * Builds a ring without a title by passing an empty titleDesc.
     */
    constructor(progressColor: Int, showCenterNum: Float, progressNum: Float, bottomDesc: String)
            : this(progressColor, showCenterNum, progressNum, "", bottomDesc)

    override fun toString(): String {
        return "SportRingItem(progressColor=$progressColor, showCenterNum=$showCenterNum, " +
                "progressNum=$progressNum, titleDesc='$titleDesc', bottomDesc='$bottomDesc')"
    }
}
