/*
 * Opens a date picker when clicked. It starts on the date already held in the view model when that
 * date can be read, and on today otherwise. The picked date, formatted by
 * FormattedDateSetListener, is written into the etDate field.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.util.FormattedDateSetListener
import com.elrilix.whitelabel.widget.ClearableAutoEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar

internal class BatchReportingListControllerOnBindViewClosure10(val controller: BatchReportingListController, val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        // Start with the current date
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        // CHecks for a set date and uses it as the starting date if it can
        val dateString = controller.viewModel.dateValue.value
        // A null or blank value leaves today's date in place.
        if(dateString != null && !dateString.isBlank()) {
            val dateSplit = dateString.split("/")
            // Expects month/day/year joined by slashes; any other part count keeps today, while
            // non-numeric parts make toInt throw. A first part of 3 gives month 2, because
            // Calendar months start at 0.
            if(dateSplit.size == 3) {
                month = dateSplit[0].toInt() - 1
                day = dateSplit[1].toInt()
                year = dateSplit[2].toInt()
            }
        }

        val dpd = DatePickerDialog.newInstance(FormattedDateSetListener { date -> view.findViewById<ClearableAutoEditText>(R.id.etDate)!!.setText(date) }, year, month, day)

        // Needs the controller to be attached to an AppCompatActivity, whose fragment manager
        // shows the dialog under the tag "date".
        dpd.show((controller.activity!! as AppCompatActivity).supportFragmentManager, "date")
    }
}
