/*
 * Pairs a float progress value with an integer tag; the only constructor sets both, so the -1
 * default never survives construction.
 */
package cn.selnorex.common.model

class SleepMode {
    var progress: Float = 0f
    var tag = -1

    constructor(progress: Float, tag: Int) {
        this.progress = progress
        this.tag = tag
    }

    override fun toString(): String {
        return "SleepMode{" +
                "progress=" + progress +
                ", tag=" + tag +
                '}'.toString()
    }
}
