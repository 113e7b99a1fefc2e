/*
 * Holds one leaderboard entry: user name, step count and image URL.
 */
package cn.selnorex.common.model

class LeaderBoardUserInfo {
    var userName:String?=null
    var step:Int=0
    var imgUrl:String?=null
}
