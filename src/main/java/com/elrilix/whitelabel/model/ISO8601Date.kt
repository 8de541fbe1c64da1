package com.elrilix.whitelabel.model

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An extension of [Date] with methods specific for ISO8601 strings.
 */

class ISO8601Date : Date {
    constructor() : super()
    constructor(date: Date) : super(date.time)
    constructor(time: Long) : super(time)

    fun toSimpleString(): String {
        return simpleDateFormat.format(this.time)
    }

    override fun toString(): String {
        return dateFormat.format(this.time)
    }

    companion object {
        /**
         * SimpleDateFormat keeps mutable state, so each thread gets its own instance.
         */
        private val dateFormatThreadLocal = object : ThreadLocal<DateFormat>() {
            // Z writes the zone offset without a colon, as +0000.
            override fun initialValue(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.US)
        }

        private val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)

        /**
         * Gets a [DateFormat] object which formats this date to and from an ISO8601 string.
         */
        val dateFormat: DateFormat get() = dateFormatThreadLocal.get()!!

        fun format(time: Long?) = if (time == null) null else dateFormat.format(time)
        fun formatMetadataNow(): String = dateFormat.format(Date().time)
        fun formatMetadata(date: Long): String = dateFormat.format(date)

        /**
         * Returns epoch milliseconds; a string not matching the pattern throws ParseException.
         */
        fun parseMetadata(dateString: String) = dateFormat.parse(dateString)!!.time

        /**
         * Create a new instance of this date from an ISO8601 string. See [dateFormat] for format.
         */
        fun fromString(input: String?): ISO8601Date? {
            // Null input gives null instead of throwing.
            return input?.let { ISO8601Date(dateFormat.parse(it)) }
        }
    }
}
