/*
 * Groups a titled, possibly null list of ShowItem rows with an isShow flag.
 */
package cn.selnorex.common.model

class ShowParent {
    var title: String
    var isShow: Boolean = false
    var members: List<ShowItem>?

    constructor(title: String, isShow: Boolean, members: List<ShowItem>?) {
        this.title = title
        this.isShow = isShow
        this.members = members
    }
}
