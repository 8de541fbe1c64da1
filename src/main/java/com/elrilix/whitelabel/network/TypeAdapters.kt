/*
 * Gives Gson custom conversion for the app's two date wrapper types, for ReportField and
 * POSTReportField, and for Unit, choosing the adapter in create by the requested type's raw class.
 * Dates are written as strings using each wrapper's shared dateFormat, and JSON null maps to
 * Kotlin null both ways. Report fields still go through Gson's normal adapter but are wrapped so
 * their null members get written out. Unit responses are read without touching the JSON.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.ReportField
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class TypeAdapters : TypeAdapterFactory {
    /**
     * Writes nothing, and on read hands back returnValue without consuming anything from the
     * reader.
     */
    class IgnoreTypeAdapter<T>(val returnValue: T?) : TypeAdapter<T?>() {
        override fun write(out: JsonWriter, value: T?) {
        }
        override fun read(reader: JsonReader): T? {
            return returnValue
        }
    }

    class DateOnlyTypeAdapter : TypeAdapter<DateOnlyDate?>() {
        @Throws(IOException::class)
        override fun read(reader: JsonReader): DateOnlyDate? {
            // A JSON null has to be consumed with nextNull, otherwise the reader stays on that
            // token and nextString would throw.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            val dateString = reader.nextString()
            return DateOnlyDate(DateOnlyDate.dateFormat.parse(dateString))
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: DateOnlyDate?) {
            if (value == null) {
                out.nullValue()
            } else {
                val dateString = DateOnlyDate.dateFormat.format(value)
                out.value(dateString)
            }
        }
    }

    class ISO8601DateTypeAdapter : TypeAdapter<ISO8601Date?>() {
        @Throws(IOException::class)
        override fun read(reader: JsonReader): ISO8601Date? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            var dateString = reader.nextString()
            // Turns the UTC designator into a numeric offset for dateFormat, so "T10:00:00Z"
            // becomes "T10:00:00+0000"; every Z in the string is replaced, not only the last one.
            dateString = dateString.replace("Z", "+0000")
            return ISO8601Date(ISO8601Date.dateFormat.parse(dateString))
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: ISO8601Date?) {
            if (value == null) {
                out.nullValue()
            } else {
                val dateString = ISO8601Date.dateFormat.format(value)
                out.value(dateString)
            }
        }
    }

    /**
     * Reads through the delegate unchanged. On write it first builds a JSON tree with the
     * delegate, in which null members stay as JsonNull, then writes that tree with null
     * serialization forced on.
     */
    class NullSerializingTypeAdapter<T>(
        val delegatedAdapter: TypeAdapter<T?>,
        val elementAdapter: TypeAdapter<JsonElement?>
    ) : TypeAdapter<T?>() {
        @Throws(IOException::class)
        override fun read(reader: JsonReader): T? {
            return delegatedAdapter.read(reader)
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: T?) {
            val jsonObject: JsonElement = delegatedAdapter.toJsonTree(value)

            // The serializeNulls flag belongs to the whole writer, so it is saved here and put
            // back after this value, leaving sibling values with Gson's configured behaviour.
            val oldSetting: Boolean = out.serializeNulls
            out.serializeNulls = true
            elementAdapter.write(out, jsonObject)
            out.serializeNulls = oldSetting

        }
    }



    /**
     * Returning null for every other type lets Gson fall back to the next factory or to its
     * built-in adapter.
     */
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T?>): TypeAdapter<T?>? {
        if (type.getRawType() == DateOnlyDate::class.java) {
            return DateOnlyTypeAdapter() as TypeAdapter<T?>?
        } else if (type.getRawType() == ISO8601Date::class.java) {
            return ISO8601DateTypeAdapter() as TypeAdapter<T?>?
        } else if (type.getRawType() == ReportField::class.java) {
            // getDelegateAdapter skips this factory, so the wrapper gets Gson's normal adapter
            // instead of recursing into itself; the !! throws if Gson returns none.
            val delegateAdapter: TypeAdapter<T?>? = gson.getDelegateAdapter(this, type)
            val elementAdapter = gson.getAdapter(JsonElement::class.java)
            return NullSerializingTypeAdapter(delegateAdapter!!, elementAdapter) as TypeAdapter<T?>?
        } else if (type.getRawType() == POSTReportField::class.java) {
            val delegateAdapter: TypeAdapter<T?>? = gson.getDelegateAdapter(this, type)
            val elementAdapter = gson.getAdapter(JsonElement::class.java)
            return NullSerializingTypeAdapter(delegateAdapter!!, elementAdapter) as TypeAdapter<T?>?
        } else if (type.getRawType() == Unit::class.java) {
            // Create a TypeAdapter that ignores everything and always reads Unit
            return IgnoreTypeAdapter(Unit) as TypeAdapter<T?>?
        }

        return null
    }
}
