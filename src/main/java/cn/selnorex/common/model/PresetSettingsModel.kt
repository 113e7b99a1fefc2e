/*
 * Named preset of DiscModel items, watch keys and a check state.
 */
package cn.selnorex.common.model

class PresetSettingsModel(var list: MutableList<DiscModel>, var watchKeyArray: Array<Int>,var isCheck:Int,var name:String) {
    /**
     * Refers to the same list object as list until either property is reassigned.
     */
    var discModelList:MutableList<DiscModel> = list
    override fun toString(): String {
        return "PresetSettingsModel(list=$list, watchKeyArray=${watchKeyArray.contentToString()}, isCheck=$isCheck, name='$name', discModelList=${discModelList.size})"
    }
}
