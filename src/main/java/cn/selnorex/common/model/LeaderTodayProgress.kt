/*
 * Holds one progress item with title, target text, unit, current amount as a Double, an int
 * progressDrawable and a tag.
 */
package cn.selnorex.common.model

class LeaderTodayProgress(var title: String?, var targetNum: String?,var unit:String?,var currNum:Double,var progressDrawable:Int,var tag:Int) {
    private var progres: Int = 0

    /**
     * The string leaves out tag and the private progres field.
     */
    override fun toString(): String {
        return "LeaderTodayProgress{" +
                "title='" + title + '\'' +
                ", targetNum=" + targetNum +
                ", unit='" + unit + '\'' +
                ", currNum=" + currNum +
                ", progressDrawable=" + progressDrawable +
                '}'
    }
}
