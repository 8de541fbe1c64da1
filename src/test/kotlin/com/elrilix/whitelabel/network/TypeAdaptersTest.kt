/*
 * Round-trips the two date types through the Gson that NetworkModule provides: reading the
 * server's timestamp with six fraction digits and its slash-separated date, writing both back, and
 * reading null.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.dagger.NetworkModule
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.ISO8601Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class TypeAdaptersTest {
    /**
     * As a data class, it compares both fields in the round-trip check.
     */
    private data class Dates(val at: ISO8601Date?, val day: DateOnlyDate?)

    private val gson = NetworkModule().provideGson()

    @Test
    fun readsAndWritesTheServersDateFormats() {
        val read = gson.fromJson("""{"at":"2024-05-01T10:00:00.123456Z","day":"05/01/2024"}""", Dates::class.java)
        /**
         * Formats in UTC so the check does not depend on the default time zone.
         */
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // the six fraction digits are microseconds: the first three are the milliseconds
        assertEquals("2024-05-01 10:00:00.123", utc.format(read.at!!))
        assertEquals("05/01/2024", DateOnlyDate.dateFormat.format(read.day!!))

        val written = gson.toJson(read)
        /**
         * The timestamp is written with the milliseconds padded to six digits and a numeric zone
         * offset. The written JSON is the failure message.
         */
        assertTrue(written, Regex(""".*"at":"\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.123000[+-]\d{4}".*"day":"05/01/2024".*""").matches(written))
        assertEquals(read, gson.fromJson(written, Dates::class.java))
        /**
         * A null timestamp reads back as null.
         */
        assertEquals(null, gson.fromJson("""{"at":null}""", Dates::class.java).at)
    }
}
