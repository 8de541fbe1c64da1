/*
 * Turns a time picked in the dialog into 12-hour text such as "09:05 pm" and passes it to the
 * callback; the seconds are ignored.
 */
package com.elrilix.whitelabel.util

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

class FormattedTimeSetListener(
    val callback: (String) -> Unit
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        val amPm = if (hourOfDay < 12) {
            "am"
        } else {
            "pm"
        }
        // Hour 0 becomes 12 am, 12 stays 12 pm, and 13 to 23 drop by 12, so 15 gives 3.
        var hour = if (hourOfDay == 0) {
            12
        } else if (hourOfDay > 12) {
            hourOfDay - 12
        } else {
            hourOfDay
        }

        val hourString = if (hour < 10) {
            "0$hour"
        } else {
            hour.toString()
        }

        val minuteString = if (minute < 10) {
            "0$minute"
        } else {
            minute.toString()
        }
        callback("$hourString:$minuteString $amPm")
    }
}
