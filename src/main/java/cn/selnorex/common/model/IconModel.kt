/*
 * Parcelable icon entry holding a number, type, selection type, title, detail text and the untyped
 * iconOrDesc value.
 */
package cn.selnorex.common.model

import android.os.Parcel
import android.os.Parcelable

class IconModel(var num: Int, var type: Int, var iconSelectType: Int, var titleName: String, var detailName: String, var iconOrDesc: Any) : Parcelable {
    /**
     * Shorter constructor for callers without detail text; detailName gets an empty string and the
     * other arguments pass through in order.
     */
    constructor(num: Int, type: Int, iconSelectType: Int, titleName: String, iconOrDesc: Any) : this(num,type,iconSelectType,titleName,"" ,iconOrDesc)

    /**
     * Reads three ints then two strings, the same order writeToParcel writes them; the !! asserts
     * each string was present in the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        TODO("iconOrDesc")
    ) {

    }

    /**
     * Write order here must stay in step with the reads in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(num)
        parcel.writeInt(type)
        parcel.writeInt(iconSelectType)
        parcel.writeString(titleName)
        parcel.writeString(detailName)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "IconModel(num=$num, type=$type, iconSelectType=$iconSelectType, titleName='$titleName', detailName='$detailName', iconOrDesc=$iconOrDesc)"
    }

    /**
     * CREATOR is the factory Android looks up to rebuild single instances and typed arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<IconModel> {
        override fun createFromParcel(parcel: Parcel): IconModel {
            return IconModel(parcel)
        }

        override fun newArray(size: Int): Array<IconModel?> {
            return arrayOfNulls(size)
        }
    }
}
