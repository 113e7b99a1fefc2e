/*
 * Extends Contact with sort letters, an attr number and a SortToken, passing name, number and
 * sortKey straight to Contact.
 */
package cn.selnorex.common.model

class SortModel
    : Contact {
    var sortLetters: String? = null
    var attr: Int = 0
    var sortToken: SortToken

    constructor(name: String, number: String, sortKey: String) : super(name, number, sortKey) {
        // sortToken is non-null, so each instance gets its own new SortToken.
        sortToken = SortToken()
    }

    // Also prints check, which is inherited from Contact.
    override fun toString(): String {
        return "SortModel{" +
                "sortLetters='" + sortLetters + '\''.toString() +
                ", attr=" + attr +
                ", sortToken=" + sortToken +
                ", check=" + check +
                '}'.toString()
    }
}
