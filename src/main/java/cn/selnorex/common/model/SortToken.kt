package cn.selnorex.common.model

/** A contact name's spelling for search: initials ("ZS") and the whole spelling ("ZHANGSAN"). */
class SortToken {
    var simpleSpell = ""
    var wholeSpell = ""

    override fun toString(): String = "SortToken{simpleSpell='$simpleSpell', wholeSpell='$wholeSpell'}"
}
