/*
 * Pairs an image id with a description id, both 0 when built with the no-argument constructor.
 */
package cn.selnorex.common.model

class ShareInfo {
    var imgId: Int = 0
    var desId: Int = 0

    constructor() {}

    constructor(imgId: Int, desId: Int) {
        this.imgId = imgId
        this.desId = desId
    }

    override fun toString(): String {
        return "ShareInfo{" +
                "imgId=" + imgId +
                ", desId=" + desId +
                '}'.toString()
    }
}
