/*
 * One content category as Gson reads it; playlistId has no serialized name, so JSON fills it only
 * from a playlistId key.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

class CategoryModel {
    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("category_name")
    var categoryName: String? = null

    /** live, movie or series */
    @SerializedName("category_type")
    var categoryType: String? = null

    /** Id of the profile that owns the row (the "userid" column). */
    var playlistId: String? = null
}
