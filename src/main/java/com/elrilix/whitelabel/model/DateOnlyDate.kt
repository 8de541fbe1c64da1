/*
 * A Date subclass whose companion formats and parses month/day/year text in the US locale, keeping
 * one formatter per thread.
 */
package com.elrilix.whitelabel.model

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateOnlyDate : Date {
	constructor() {}

	constructor(date: Date) : super(date.time)

	constructor(time: Long) : super(time)

	companion object {

		// SimpleDateFormat is not thread-safe, so each thread lazily builds its own instance on
		// first get().
		val dateFormatThreadLocal: ThreadLocal<DateFormat> = object : ThreadLocal<DateFormat>() {
			override fun initialValue(): SimpleDateFormat {
				return SimpleDateFormat("MM/dd/yyyy", Locale.US)
			}
		}

		val dateFormat: DateFormat
			get() = dateFormatThreadLocal.get()!!

		fun format(time: Long?): String? =
			if (time == null) {
				null
			} else {
				dateFormat.format(time)
			}

		// Despite its name this parses text into a Date. A null input yields the current time, and
		// malformed text makes parse throw.
		fun format(time: String?): Date {
			return if (time == null) {
				Date()
			} else {
				dateFormat.parse(time)
			}
		}
	}
}
