/*
 * Holds a disc number and an untyped array and carries them across Android Parcels; writeToParcel
 * writes the int then the array, and the Parcel constructor reads them back in that order.
 */
package cn.selnorex.common.model

import android.os.Parcel
import android.os.Parcelable

class DiscModel( var discNum: Int,  var arrays: Array<Any?>) : Parcelable  {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readArray(DiscModel::class.java.classLoader) ?: arrayOf()
    ) {

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(discNum)
        dest?.writeArray(arrays)
    }

    override fun toString(): String {
        return "DiscModel(discNum=$discNum, arrays=${arrays.contentToString()})"
    }

    companion object CREATOR : Parcelable.Creator<DiscModel> {
        override fun createFromParcel(parcel: Parcel): DiscModel {
            return DiscModel(parcel)
        }

        override fun newArray(size: Int): Array<DiscModel?> {
            return arrayOfNulls(size)
        }
    }
}
