/*
 * Holds three optional strings as a Parcelable data class. createFromParcel passes what it reads
 * to the constructor by position, so the order pack, p3, p0 must match writeToParcel. A null
 * string written as null reads back as null.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Terms(
    var pack: String? = null,
    var p3: String? = null,
    var p0: String? = null
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pack)
        parcel.writeString(p3)
        parcel.writeString(p0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Terms> {

        override fun createFromParcel(parcel: Parcel): Terms {
            return Terms(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Terms?> {
            return arrayOfNulls(size)
        }
    }

}
