/*
 * Shows a vertical list of read-only assignee entries, each with its update time and text, under
 * an optional title row. Callers set the title resource and then call setFields, which inflates
 * the title once, grows or trims the row views to match the list, and rebinds every row. Each
 * row's clear button reports its index to the callback.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.model.GeneralAssigned

import java.text.SimpleDateFormat
import java.util.Locale

class AssigneeTextContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The title text is applied only when the title view is first inflated, so setTitle must come
     * before the first setFields, and later calls leave the shown title unchanged.
     */
    private var title: Int? = null
    private var titleText: TextView? = null
    private var textRows = listOf<View>()
    private var fields = listOf<GeneralAssigned>()
    private val formatter = SimpleDateFormat("MM.dd.yyyy, HH:mm", Locale.US)

    init {
        orientation = LinearLayout.VERTICAL
    }

    fun setTitle(resource: Int) {
        title = resource
    }

    fun setFields(fields: List<GeneralAssigned>, clearListener: (Int) -> Unit) {

        this.fields = fields
        if (title != null && titleText == null) {
            titleText = LayoutInflater.from(context).inflate(R.layout.row_title_text, this, false) as TextView
            titleText!!.setText(title!!)
            addView(titleText)
        }

        if (fields.isEmpty()) {
            titleText?.visibility = View.GONE
            findViewById<View?>(R.id.divider)?.visibility = View.GONE
        } else {
            titleText?.visibility = View.VISIBLE
            findViewById<View?>(R.id.divider)?.visibility = View.VISIBLE
        }

        // Rows are reused across calls: missing ones are inflated and appended, and surplus ones
        // are removed from the end. Passing three fields after five drops the last two rows.
        while (textRows.size < fields.size) {
            val newRow = LayoutInflater.from(context).inflate(R.layout.row_multi_text, this, false)
            textRows += newRow
            addView(newRow)
        }
        if (textRows.size > fields.size) {
            val extra = textRows.takeLast(textRows.size - fields.size)
            textRows = textRows.dropLast(textRows.size - fields.size)
            extra.forEach { this.removeView(it) }
        }
        fields.forEachIndexed { i, field ->
            textRows[i].apply {
                textRows[i].findViewById<EditText>(R.id.editText).apply {
                    setText(field.text)
                }
                textRows[i].findViewById<TextView>(R.id.tvRepresent).apply {
                    text = prepareAuthorData(field)
                }
                // The edit field still receives the text but stays hidden and disabled; the
                // visible content is the styled summary.
                findViewById<EditText>(R.id.editText).isEnabled = false
                findViewById<EditText>(R.id.editText).visibility = View.GONE
                findViewById<View>(R.id.divider).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvRepresent).visibility = View.VISIBLE
                // Rebinding replaces the listener, so the reported index always matches the row's
                // current position in fields.
                findViewById<ImageButton>(R.id.btnClear).setOnClickListener {
                    clearListener(i)
                }
            }
        }
    }

    private fun prepareAuthorData(data: GeneralAssigned): SpannableString {
        // The date prefix, including its trailing comma and space, is set in italic and the nobel
        // colour. The entry text after it stays plain.
        val formattedDate = "${formatter.format(data.updatedAt)}, "
        val spannable = SpannableString(formattedDate + data.text)
        val nobel = ForegroundColorSpan(getColor(R.color.nobel))
        spannable.setSpan(StyleSpan(Typeface.ITALIC), 0, formattedDate.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(nobel, 0, formattedDate.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return spannable
    }
}
