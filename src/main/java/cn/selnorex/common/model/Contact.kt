package cn.selnorex.common.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A phone contact as read from the address book; check 0 means picked for the watch. The picked
 * ones travel to the pairing screen in a Bundle, as SortModel.
 */
open class Contact(var name: String, var number: String, var sortKey: String) : Parcelable {
    var check = 1

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(number)
        dest.writeString(sortKey)
        dest.writeInt(check)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SortModel> {
            override fun createFromParcel(source: Parcel): SortModel =
                    SortModel(source.readString() ?: "", source.readString() ?: "", source.readString() ?: "").also {
                        it.check = source.readInt()
                    }

            override fun newArray(size: Int): Array<SortModel?> = arrayOfNulls(size)
        }
    }
}
