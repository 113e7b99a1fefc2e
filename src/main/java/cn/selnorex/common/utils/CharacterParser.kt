package cn.selnorex.common.utils

import android.icu.text.Transliterator
import java.util.Locale

/**
 * Spells Chinese characters in pinyin (upper case, no tones) for the contact index; other
 * characters stay as they are.
 */
class CharacterParser private constructor() {
    private val transliterator: Transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII")

    fun getSelling(chs: String): String = transliterator.transliterate(chs).replace(" ", "").uppercase(Locale.ROOT)

    companion object {
        private val sInstance by lazy { CharacterParser() }

        @JvmStatic
        fun getInstance(): CharacterParser = sInstance
    }
}
