/*
 * Holds resource ids for an item's image, title and description, plus a text value and a text
 * colour; -1 is the default for every id and the colour. toString prints only value.
 */
package cn.selnorex.common.model

/**
 *
 * Description: 活动的Item的Bean
 */

class ActivityBeanItem @JvmOverloads constructor(
    var imageId: Int = -1,
    var titleId: Int = -1,
    var descId: Int = -1,
    var value: String = "",
    var topRightTextColor: Int = -1
) {


    override fun toString(): String {
        return "ActivityBeanItem{" +
                ", value=" + value +
                '}'
    }
}
