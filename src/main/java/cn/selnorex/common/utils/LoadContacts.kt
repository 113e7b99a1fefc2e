package cn.selnorex.common.utils

import android.content.Context
import android.os.Build
import android.os.Handler
import android.provider.ContactsContract
import cn.selnorex.common.model.SortModel

/**
 * Reads the phone's contacts (name, number, sort key) off the main thread and hands the list,
 * sorted by letter, to the handler as message LOAD_CONTACTS_SUCCESS (obj: List<SortModel>), or
 * LOAD_CONTACTS_FAILED when the address book can't be read.
 */
class LoadContacts(private val context: Context, private val handler: Handler) : Runnable {

    override fun run() {
        val contacts = ArrayList<SortModel>()
        try {
            context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY),
                    null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val name = cursor.getString(0) ?: continue
                    val number = (cursor.getString(1) ?: continue).replace(" ", "").replace("-", "")
                    val sortKey = cursor.getString(2) ?: name
                    val model = SortModel(name, number, sortKey)
                    model.sortLetters = ToolUtil.getSortLetterBySortKey(sortKey) ?: ToolUtil.getSortLetter(name)
                    model.sortToken = if (Build.VERSION.SDK_INT >= 21) ToolUtil.parseSortKeyLollipop(sortKey) else ToolUtil.parseSortKey(sortKey)
                    contacts.add(model)
                }
            }
        } catch (e: SecurityException) {
            handler.sendEmptyMessage(LOAD_CONTACTS_FAILED)
            return
        }
        // "#" (no letter) goes last
        contacts.sortWith(compareBy<SortModel>({ it.sortLetters == "#" }, { it.sortLetters }))
        handler.sendMessage(handler.obtainMessage(LOAD_CONTACTS_SUCCESS, contacts))
    }

    companion object {
        const val LOAD_CONTACTS_SUCCESS = 0x101
        const val LOAD_CONTACTS_FAILED = 0x102
    }
}
