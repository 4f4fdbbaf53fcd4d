/*
 * A Gson adapter that writes a Date as a single long number and reads it back. JSON null passes
 * through unchanged in both directions.
 */
package app.data.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Date

/**
 * Stores dates in the disk cache as epoch milliseconds, so no locale or pattern is involved.
 */
class DateTypeAdapter : TypeAdapter<Date>() {
    override fun write(writer: JsonWriter, value: Date?) {
        if (value == null) writer.nullValue() else writer.value(value.time)
    }

    override fun read(reader: JsonReader): Date? {
        // peek does not consume the token, so a null must still be consumed with nextNull before
        // returning, or the reader stays on it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return Date(reader.nextLong())
    }
}
