/*
 * Groups up to four WidgetItem slots for one watch widget; the no-argument form leaves all four
 * null.
 */
package cn.selnorex.common.model

/**
 * describe 手表组件
 */
class WatchWidget() {

    var itemOne:WidgetItem?=null
    var itemTwo:WidgetItem?=null
    var itemThree:WidgetItem?=null
    var itemFour:WidgetItem?=null

    constructor(itemOne:WidgetItem,itemTwo:WidgetItem,itemThree:WidgetItem,itemFour:WidgetItem):this(){
        this.itemOne=itemOne
        this.itemTwo=itemTwo
        this.itemThree=itemThree
        this.itemFour=itemFour
    }

}
