/*
 * Pairs the user_info and server_info objects that Gson maps from an authentication response. It
 * parcels them as nested Parcelables, user first and server second. The Parcel constructor reads
 * them back in that same order.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class UserAuthModelClass() : Parcelable {
    @SerializedName("user_info")
    var userInfo: UserInfo? = null

    @SerializedName("server_info")
    var serverInfo: ServerInfo? = null

    constructor(parcel: Parcel) : this() {
        // Each nested read uses its own class's loader. A null that writeParcelable wrote comes
        // back as null.
        userInfo = parcel.readParcelable(UserInfo::class.java.classLoader)
        serverInfo = parcel.readParcelable(ServerInfo::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Passes flags on to the nested objects' own writeToParcel.
        parcel.writeParcelable(userInfo, flags)
        parcel.writeParcelable(serverInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserAuthModelClass> {
        override fun createFromParcel(parcel: Parcel): UserAuthModelClass {
            return UserAuthModelClass(parcel)
        }

        override fun newArray(size: Int): Array<UserAuthModelClass?> {
            return arrayOfNulls(size)
        }
    }
}
