/*
 * Account status from the panel, read by Gson and able to travel in a Parcel.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class UserInfo() : Parcelable {
    /** 1 when the panel accepted the username and password */
    @SerializedName("auth")
    var enabled: Int = 0

    @SerializedName("status")
    var status: String? = null

    /**
     * Reads enabled and then status, the order writeToParcel writes them; changing one side alone
     * would mix up the fields.
     */
    constructor(parcel: Parcel) : this() {
        enabled = parcel.readInt()
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(enabled)
        parcel.writeString(status)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so Android can find it when rebuilding the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel) = UserInfo(parcel)
        override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
    }
}
