/*
 * Describes one display row: icon and description ids, literal desc text, a value, a key, and
 * flags for toggles, checks, red dots, delete views and icons. Every secondary constructor ends in
 * the primary one, which fills -1 for omitted ids, toggleType, isCheck and tag. The primary
 * defaults showView to false, but each secondary either passes true or forwards the caller's
 * showView.
 */
package cn.selnorex.common.model

class ShowItem  constructor(var iconId: Int = -1, var descId: Int = -1, var desc: String?, var value: String?,
                             var key: String?, var toggleType: Int = -1, var showView: Boolean = false,
                             var isCheck: Int = -1, var tag: Int = -1, var isShowRedDot: Boolean = false,
                             var isShowDelView: Boolean = false, var isClick:Boolean =false,
                            var hideRightIcon:Boolean=false,var type:Int=0
) {



    constructor(iconId: Int, descId: Int,  value: String,  key: String,showView: Boolean = true)  : this(iconId,descId,"",value,key,showView = showView)

    constructor(iconId: Int, descId: Int, value: String,  key: String) : this(iconId,descId,value,key,true)

    /**
     * An Int fourth argument selects this overload, so (a, b, "k", 2) yields key "k", toggleType
     * 2, and empty desc and value.
     */
    constructor(iconId: Int, descId: Int, key: String, toggleType: Int) : this(iconId,descId,"","",key,toggleType,true)

    constructor(iconId: Int, descId: Int,  toggleType: Int,showView: Boolean = true)  : this(iconId,descId,"","","",toggleType,showView)

    constructor(iconId: Int, descId: Int, toggleType: Int) : this(iconId,descId,toggleType,true)

    constructor(iconId: Int, descId: Int, toggleType: Int, type: Int,showView: Boolean = true) : this(iconId,descId,"","","",toggleType,showView,type=type)

    constructor(iconId: Int, descId: Int,  toggleType: Int,type: Int) : this(iconId,descId,toggleType,type,true)

    constructor(iconId: Int, desc: String, value: String, key: String, showView: Boolean)
            : this(iconId, -1, desc, value, key,showView=showView)

    /**
     * Because toggleType is an Int, this resolves to the (descId, value, key, toggleType,
     * showView) overload, giving iconId -1, empty value and key, and showView true.
     */
    constructor(descId: Int,toggleType: Int) : this(descId,"","",toggleType,true)

    constructor(descId: Int, value: String, key: String, toggleType: Int, showView: Boolean)
            : this(-1, descId, "", value, key, toggleType, showView)

    constructor(desc: String, isCheck: Int) : this(-1, -1, desc, "", "", -1, true, isCheck)

    constructor(desc: String) : this(-1, -1, desc, "", "", -1, true)

    constructor(iconId: Int, desc: String, isShowDelView: Boolean) : this(iconId, -1, desc, "", "", -1, true, isShowDelView = isShowDelView)

    constructor(toggleType: Int, isCheck: Int, desc: String) : this(-1, -1, desc, "", "", toggleType, true, isCheck)

    constructor(desc: String, isCheck: Int, isShowRedDot: Boolean) : this(-1, -1, desc, "", "", -1, true, isCheck,isShowRedDot = isShowRedDot)

    /**
     * Differs from the (iconId, desc, isCheck) overload only in argument order, so putting desc
     * first selects this one and sets tag.
     */
    constructor(desc: String, isCheck: Int, tag: Int) : this(-1, -1, desc, "", "", -1, true, isCheck,tag = tag)

    /**
     * Sets isCheck to 1, where most constructors leave it at -1.
     */
    constructor(descId: Int, value: String) : this(-1, descId, "", value, "", -1, true, 1)

    constructor(iconId: Int, desc: String, isCheck: Int) : this(iconId, -1, desc, "", "", -1, true, isCheck)



    /**
     * Prints only descId (under the desc label), value, toggleType and key.
     */
    override fun toString(): String {
        return "ShowItem{" +
                "desc=" + descId +
                ", value='" + value + '\''.toString() +
                ", toggleType='" + toggleType + '\''.toString() +
                ", key='" + key + '\''.toString() +
                '}'.toString()
    }


}
