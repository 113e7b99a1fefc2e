package cn.selnorex.common.model

/** A phone contact as read from the address book; check 0 means picked for the watch. */
open class Contact(var name: String, var number: String, var sortKey: String) {
    var check = 1
}
