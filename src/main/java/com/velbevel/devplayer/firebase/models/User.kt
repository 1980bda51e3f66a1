/*
 * Gson shapes for a Firestore REST document, reading only its status field.
 */
package com.velbevel.devplayer.firebase.models

import com.google.gson.annotations.SerializedName

/** Status document of the device-status service (Firestore REST shape). */
class User(val fields: Fields? = null)

class Fields(val status: FsValue? = null)

/**
 * Filled from stringValue or integerValue, whichever key the status carries.
 */
class FsValue(@SerializedName(value = "stringValue", alternate = ["integerValue"]) val value: String? = null)
