/*
 * Gson adapter that flattens string arrays into one comma-joined string.
 */
package com.velbevel.devplayer.models

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads a string, or an array of strings joined with ",". The panel sends backdrop_path as an array. */
class StringOrArrayAdapter : TypeAdapter<String>() {
    override fun write(out: JsonWriter, value: String?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): String {
        // Any other token is read by nextString, so a number comes back as its text.
        if (reader.peek() != JsonToken.BEGIN_ARRAY) return reader.nextString()
        val parts = ArrayList<String>()
        reader.beginArray()
        while (reader.hasNext()) parts.add(reader.nextString())
        reader.endArray()
        // ["a.jpg","b.jpg"] gives a.jpg,b.jpg and an empty array gives an empty string; write
        // emits only the joined form.
        return parts.joinToString(",")
    }
}
