/*
 * Holds the left and right items of one row on an activity page, each paired with a flag saying
 * whether that side is shown.
 */
package cn.selnorex.common.model

/**
 * Description: 活动页面中左右两项数据的 Bean
 */

class ActivityBean(
    var itemLeft: ActivityBeanItem,
    var isShowLeft: Boolean,
    var itemRight: ActivityBeanItem,
    var isShowRight: Boolean
) {

    override fun toString(): String {
        return ("ActivityBean{"
                + "itemLeft=" + itemLeft.toString()
                + ", isShowLeft=" + isShowLeft
                + ", itemRight=" + itemRight.toString()
                + ", isShowRight=" + isShowRight
                + '}')
    }
}
