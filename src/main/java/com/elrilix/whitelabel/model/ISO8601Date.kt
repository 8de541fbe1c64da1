package com.elrilix.whitelabel.model

import java.text.DateFormat
import java.text.ParsePosition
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
        private val dateFormatThreadLocal = object : ThreadLocal<DateFormat>() {
            // The six fraction digits are microseconds, and S counts milliseconds: three digits are written with "000" after them, and the first three are read
            override fun initialValue(): SimpleDateFormat = object : SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", Locale.US) {
                private val millisecondFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                private val microsecondDigits = Regex("(\\.\\d{3})\\d{3}")

                override fun parse(source: String, pos: ParsePosition): Date? =
                        millisecondFormat.parse(source.replaceFirst(microsecondDigits, "$1"), pos)
            }
        }

        private val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)

        /**
         * Gets a [DateFormat] object which formats this date to and from an ISO8601 string.
         */
        val dateFormat: DateFormat get() = dateFormatThreadLocal.get()!!

        fun format(time: Long?) = if (time == null) null else dateFormat.format(time)
        fun formatMetadataNow(): String = dateFormat.format(Date().time)
        fun formatMetadata(date: Long): String = dateFormat.format(date)

        fun parseMetadata(dateString: String) = dateFormat.parse(dateString)!!.time

        /**
         * Create a new instance of this date from an ISO8601 string. See [dateFormat] for format.
         */
        fun fromString(input: String?): ISO8601Date? {
            return input?.let { ISO8601Date(dateFormat.parse(it)) }
        }
    }
}
