package cn.selnorex.common.utils

import android.text.TextUtils
import cn.selnorex.common.PublicConstant
import cn.selnorex.presenter.implement.PSP

/**
 * The photo watch faces the user made: each slot (1..10, as ToolUtil.getSaveWatchFaceNextIndex numbers them) keeps its widget layout in preferences
 * under SP_WATCH_FACE_XY + slot. Lists the slots in use, gives a slot's number and frees it.
 */
class ChangeWatchFacesImagePatchUtil private constructor() {

    /** Keys of the slots in use, lowest slot first. */
    fun getWatchFacesImages(): MutableList<String> =
            (1..MAX_WATCH_FACES).map { PublicConstant.SP_WATCH_FACE_XY + it }
                    .filter { !TextUtils.isEmpty(PSP.getSPValue(it, 1) as String?) }
                    .toMutableList()

    fun getIndex(key: String): Int = key.removePrefix(PublicConstant.SP_WATCH_FACE_XY).toInt()

    fun delWatchFacesImagePatch(key: String) {
        PSP.setSPValue(key, "")
    }

    companion object {
        private const val MAX_WATCH_FACES = 10
        private val sInstance by lazy { ChangeWatchFacesImagePatchUtil() }

        @JvmStatic
        fun getInstance(): ChangeWatchFacesImagePatchUtil = sInstance
    }
}
