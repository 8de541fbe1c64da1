/*
 * A Date subclass whose companion turns millisecond timestamps into a two-line string, with the
 * time and AM/PM marker above the month/day/year date. It uses one US-locale formatter per thread.
 */
package com.elrilix.whitelabel.model

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateTimeOfflineSyncItem : Date {
	constructor() {}

	constructor(date: Date) : super(date.time)

	constructor(time: Long) : super(time)

	companion object {

		val dateFormatThreadLocal: ThreadLocal<DateFormat> = object : ThreadLocal<DateFormat>() {
			override fun initialValue(): SimpleDateFormat {
				return SimpleDateFormat("h:mm a\nMM/dd/yyyy", Locale.US)
			}
		}

		val dateFormat: DateFormat
			get() = dateFormatThreadLocal.get()!!

		// A null time gives null, not an empty string.
		fun format(time: Long?): String? =
			if (time == null) {
				null
			} else {
				dateFormat.format(time)
			}
	}
}
