/*
 * Form row whose value is chosen in a picker dialog instead of typed. bind shows the field's
 * display value, and a tap opens the time picker for TIME fields and the date picker for every
 * other type. Both pickers start from the stored value when it parses and from the current date or
 * time otherwise. A pick or a clear goes through onPicked, which writes the value back through
 * updateCurrentValue and then redraws the text, the clear button and the required marker.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import butterknife.bindView

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.util.FormattedDateSetListener
import com.elrilix.whitelabel.util.FormattedTimeSetListener
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.viewmodel.form.FormFieldViewModel
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.util.Calendar

/**
 * Row for a date or time field: the value is picked in a date/time picker dialog (month/day/year, "hh:mm am")
 * and cleared with the clear button.
 */
class ExternalPickerViewHolder(view: View, mainController: FormController) : FieldBackedViewHolder(view, mainController) {
    override var mainController: FormController = mainController
    val textView: TextView by bindView(R.id.textView)
    val btnClear: ImageButton by bindView(R.id.btnClear)
    /**
     * Saved at construction so makeTextDefault can undo the italic style; read later, the typeface
     * would already be italic.
     */
    private val defaultTextViewTypeface: Typeface = textView.typeface

    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)

        showValue(viewModel.displayValue())
        textView.setOnClickListener {
            if (viewModel.viewType == FormFieldViewModel.ViewType.TIME) showTimePicker(viewModel) else showDatePicker(viewModel)
        }
        // A clear takes the same path as a pick, with null, so both the stored value and the row
        // are emptied.
        btnClear.setOnClickListener { onPicked(null) }
    }

    override fun makeTextItalic() {
        super.makeTextItalic()

        // Passing the current typeface keeps its family and only adds italic.
        textView.setTypeface(textView.typeface, Typeface.ITALIC)
    }

    override fun makeTextDefault() {
        super.makeTextDefault()

        textView.setTypeface(defaultTextViewTypeface)
    }

    private fun showValue(value: CharSequence?) {
        textView.text = value
        // The clear button is hidden for null or empty values, and in that same case the field is
        // flagged as required but empty.
        btnClear.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        markRequiredField(value.isNullOrEmpty())
    }

    private fun onPicked(value: String?) {
        updateCurrentValue(value)
        showValue(value)
    }

    private fun showDatePicker(viewModel: FieldBackedFormFieldViewModel) {
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        // Expects month/day/year, so a month part of 3 becomes Calendar month 2 because Calendar
        // months start at 0. Text without exactly two slashes keeps today's date, and a
        // non-numeric part makes toInt throw.
        val dateSplit = viewModel.displayValue().toString().split("/")
        if (dateSplit.size == 3) {
            month = dateSplit[0].toInt() - 1
            day = dateSplit[1].toInt()
            year = dateSplit[2].toInt()
        }
        DatePickerDialog.newInstance(FormattedDateSetListener { onPicked(it) }, year, month, day)
                .show((mainController.activity as AppCompatActivity).supportFragmentManager, "date")
    }

    private fun showTimePicker(viewModel: FieldBackedFormFieldViewModel) {
        val calendar = Calendar.getInstance()
        var hour = calendar.get(Calendar.HOUR_OF_DAY)
        var minute = calendar.get(Calendar.MINUTE)
        // "hh:mm am" / "hh:mm pm"
        val parts = viewModel.displayValue().toString().split(":", " ")
        if (parts.size == 3) {
            // Converts 12-hour text to 0–23. "12:30 am" gives 12 % 12 + 0 = 0, "12:30 pm" gives 0
            // + 12 = 12, and "07:05 pm" gives 19 with minute 5. Text that does not split into
            // three parts keeps the current time.
            hour = parts[0].toInt() % 12 + if (parts[2] == "pm") 12 else 0
            minute = parts[1].toInt()
        }
        // false selects the 12-hour dialog, matching the am/pm text parsed above.
        TimePickerDialog.newInstance(FormattedTimeSetListener { onPicked(it) }, hour, minute, false)
                .show((mainController.activity as AppCompatActivity).supportFragmentManager, "time")
    }
}
