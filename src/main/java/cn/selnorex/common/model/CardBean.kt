package cn.selnorex.common.model

import java.io.Serializable

/**
 * A bank or traffic card in the wallet (kept as JSON in preferences): number, bank name and
 * type, and the pictures it is shown with. Two beans are the same card when their numbers match.
 */
class CardBean() : Serializable {
    var cardCode = ""
    var cardName = ""
    var cardNameId = -1
    var cardTypeId = -1
    var cardIconId = -1
    var cardBgId = -1
    var bankCardType = -1
    /** The traffic card's place in the wallet's list. */
    var indexType = 0
    /** Not bound yet: shown as "add this card". */
    var isShowAdd = false

    /** A traffic card to add (Beijing, Shenzhen). */
    constructor(cardNameId: Int, cardBgId: Int, cardIconId: Int, isShowAdd: Boolean) : this() {
        this.cardNameId = cardNameId
        this.cardBgId = cardBgId
        this.cardIconId = cardIconId
        this.isShowAdd = isShowAdd
    }

    /** A bank card read from its number. */
    constructor(cardCode: String, cardName: String, bankCardType: Int, cardBgId: Int) : this() {
        this.cardCode = cardCode
        this.cardName = cardName
        this.bankCardType = bankCardType
        this.cardBgId = cardBgId
    }

    override fun equals(other: Any?): Boolean = other is CardBean && other.cardCode == cardCode

    override fun hashCode(): Int = cardCode.hashCode()
}
