/*
 * Carries one server URL through Gson and through a Parcel.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ServerInfo() : Parcelable {
    @SerializedName("url")
    var url: String? = null

    constructor(parcel: Parcel) : this() {
        // Reads back the single string that writeToParcel writes, so the two must change together.
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so Android finds the static field it needs to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<ServerInfo> {
        override fun createFromParcel(parcel: Parcel) = ServerInfo(parcel)
        override fun newArray(size: Int): Array<ServerInfo?> = arrayOfNulls(size)
    }
}
