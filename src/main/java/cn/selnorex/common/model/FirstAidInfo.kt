/*
 * Holds a name and phone name; the no-argument constructor leaves both null.
 */
package cn.selnorex.common.model

class FirstAidInfo {
    var name:String?=null
    var phoneName:String?=null
    constructor()
    constructor(name: String, phoneName: String) {
        this.name = name
        this.phoneName = phoneName
    }
}
