package com.elrilix.whitelabel.util

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

/**
 * Callbacks for the MaterialDatePicker library.
 */
class FormattedDateSetListener(val callback: (String) -> Unit): DatePickerDialog.OnDateSetListener {
    /**
     * Callback for when a date is selected. Calls the [callback] provided in the constructor
     * with the date formatted as month/day/year.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, so 0 becomes 1. Month and day are not zero-padded.
        callback("${monthOfYear + 1}/$dayOfMonth/$year")
    }
}
