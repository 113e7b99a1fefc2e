/*
 * Pairs a stored ShortcutLocationDB entry with an int check state and a click flag.
 */
package cn.selnorex.common.model

import cn.selnorex.db.mode.ShortcutLocationDB

class LocationSettingsModel(var isCheck: Int,var isClick:Boolean,var location: ShortcutLocationDB) {
}
