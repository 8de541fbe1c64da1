/*
 * Builds a vertical list of text rows, each showing either a styled read-only summary or an
 * editable field, plus an optional title. setFields is the entry point: it inflates the title
 * once, grows or shrinks the row list to match the data, then binds each row and picks its mode
 * from the caller's and owner's ids. editingPos is shared by setFields, the row click handlers,
 * removeFocus and editingRow, and it marks which row shows its editor. The text watchers write
 * typed text back into the shared fields list by row position, and removeFocus later rebuilds each
 * summary from that list.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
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
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.model.TextModel

import java.text.SimpleDateFormat
import java.util.Locale

class MultiTextContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Only read during setFields; when both are set, the resource id takes priority over the
     * string.
     */
    private var titleStr: String? = null
    private var titleRes: Int? = null
    private var titleText: TextView? = null

    /**
     * Kept in the same order as fields, so index i of one matches index i of the other; setFields
     * keeps the two lists the same size.
     */
    internal var textRows: List<View> = emptyList()
    internal var fields: List<TextModel> = emptyList()

    /**
     * Maps a row to the watcher added by addTextChangeListenersToAllRows, so that method adds at
     * most one watcher per row and removeTextChangeListeners can find it again.
     */
    private val textWatcherMap = mutableMapOf<View, TextWatcher>()

    /**
     * Formats updatedAt as month.day.year, then the time in 24-hour form; Locale.US keeps the
     * digits and separators fixed whatever the device locale.
     */
    private val formatter = SimpleDateFormat("MM.dd.yyyy, HH:mm", Locale.US)
    private var userId = -1L

    /**
     * -1 means no row is being edited; any other value is a row index. editingRow may set it one
     * past the last row.
     */
    internal var editingPos = -1

    init {
        orientation = VERTICAL
    }

    fun setTitle(resource: Int) {
        titleRes = resource
    }

    fun setTitle(title: String) {
        titleStr = title
    }

    /**
     * Callers may call this again with new data: existing rows are rebound rather than inflated
     * again. The default ids -1 and -2 differ from each other, so the owner branch can only match
     * when the caller passes ownerId.
     */
    fun setFields(
        fields: List<TextModel>,
        myId: Long = -1,
        ownerId: Long? = -2,
        clearListener: (Int) -> Unit
    ) {
        this.userId = myId
        this.fields = fields

        // The title is inflated only on the first call after a title is set, and addView appends
        // it at the end of the layout. So it appears above the rows only if no rows exist yet, and
        // later setTitle calls do not change its text.
        if ((titleRes != null || titleStr != null) && titleText == null) {
            titleText = LayoutInflater.from(context)
                .inflate(R.layout.row_title_text, this, false) as TextView
            if (titleRes != null) titleText?.setText(titleRes!!)
            else titleText?.setText(titleStr!!)
            addView(titleText)
        }

        if (fields.isEmpty()) {
            titleText?.visibility = View.GONE
        } else {
            titleText?.visibility = View.VISIBLE
        }

        // Create missing rows
        while (textRows.size < fields.size) {
            // Inflated with attachToRoot false, so the row is added only once, by the explicit
            // addView below.
            val row = LayoutInflater.from(context).inflate(R.layout.row_multi_text, this, false)
            textRows = textRows + row
            addView(row)
        }

        // Delete extra rows
        if (textRows.size > fields.size) {
            // Rows are removed from the tail. For example, with 5 rows and 3 fields, the last 2
            // rows are removed and indexes 0 to 2 keep their views.
            val rowsToRemove = textRows.takeLast(textRows.size - fields.size)
            textRows = textRows.dropLast(textRows.size - fields.size)
            rowsToRemove.forEach { removeView(it) }
        }

        // The listeners below are replaced on every call, so each one captures the current index
        // and clearListener.
        fields.forEachIndexed { index, data ->
            val row = textRows[index]
            val preparedData = prepareAuthorData(data)
            row.findViewById<EditText>(R.id.editText).setText(data.text)
            row.findViewById<TextView>(R.id.tvRepresent).text = preparedData

            when {
                // If the field has no author, the right side is null and the comparison is false,
                // so such rows fall through to the later branches.
                userId == data.author?.id -> {
                    row.findViewById<EditText>(R.id.editText).isEnabled = true
                    row.findViewById<ImageButton>(R.id.btnClear).visible = true
                    // This is how editingRow works: if editingRow set editingPos to the old row
                    // count, the row added by this call opens straight in edit mode.
                    if (editingPos == index) {
                        row.findViewById<EditText>(R.id.editText).visibility = View.VISIBLE
                        row.findViewById<TextView>(R.id.tvRepresent).visibility = View.GONE
                        row.findViewById<View>(R.id.divider).visibility = View.INVISIBLE
                    } else {
                        row.findViewById<EditText>(R.id.editText).visibility = View.GONE
                        row.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                        row.findViewById<TextView>(R.id.tvRepresent).visibility = View.VISIBLE
                    }
                }
                // This branch only sets visibility, so the editor's enabled state and the clear
                // button keep whatever this row last had.
                ownerId != null && userId == ownerId -> {
                    row.findViewById<EditText>(R.id.editText).visibility = View.GONE
                    row.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    row.findViewById<TextView>(R.id.tvRepresent).visibility = View.VISIBLE
                }
                else -> {
                    row.findViewById<EditText>(R.id.editText).isEnabled = false
                    row.findViewById<ImageButton>(R.id.btnClear).visible = false
                    row.findViewById<EditText>(R.id.editText).visibility = View.GONE
                    row.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    row.findViewById<TextView>(R.id.tvRepresent).visibility = View.VISIBLE
                }
            }

            // Closes any other open editor, then shows this row's editor. The summary becomes
            // INVISIBLE rather than GONE here, so it still takes up its space.
            row.findViewById<TextView>(R.id.tvRepresent).setOnClickListener {
                // Stops a stale position from editingRow, or one left after rows were removed,
                // from indexing past the end of textRows.
                if (editingPos >= textRows.size) editingPos = -1
                if (editingPos != -1) {
                    val rowInner = textRows[editingPos]
                    rowInner.findViewById<EditText>(R.id.editText).visibility = View.GONE
                    rowInner.findViewById<TextView>(R.id.tvRepresent).visibility = View.VISIBLE
                }
                editingPos = index
                it.visibility = View.INVISIBLE
                row.findViewById<EditText>(R.id.editText).isFocusableInTouchMode = true
                row.findViewById<View>(R.id.divider).visibility = View.INVISIBLE
                row.findViewById<EditText>(R.id.editText).visibility = View.VISIBLE
            }
            // Puts the cursor after the last character, so typing adds to the end of the text.
            row.findViewById<EditText>(R.id.editText).setSelection(row.findViewById<EditText>(R.id.editText).text.length)
            row.findViewById<ImageButton>(R.id.btnClear).setOnClickListener {
                clearListener(index)
            }
        }
    }

    /**
     * When an author is present, it is used even if externalContact is also set. The prefix is
     * "date, first last, ". The italic and colour spans cover only indexes 0 up to the prefix
     * length. For example, a 26-character prefix gets styled over 0 to 26, and the field's own
     * text that follows stays unstyled. When neither is present, only the plain text is returned.
     */
    fun prepareAuthorData(data: TextModel): SpannableString {
        var preparedData = SpannableString(data.text)
        if (data.author != null) {
            val greyPart = String.format(
                "%1s, %2s %3s, ",
                formatter.format(data.updatedAt),
                data.author?.firstName,
                data.author?.lastName
            )
            preparedData = SpannableString(greyPart + data.text)
            val italicStyle = StyleSpan(Typeface.ITALIC)
            val greyColorSpan =
                ForegroundColorSpan(getColor(R.color.nobel))
            preparedData.setSpan(italicStyle, 0, greyPart.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            preparedData.setSpan(
                greyColorSpan,
                0,
                greyPart.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        } else if (data.externalContact != null) {
            val greyPart =
                "${formatter.format(data.updatedAt)
                    .toLowerCase()}, ${data.externalContact?.firstName} ${data.externalContact?.lastName}, "

            preparedData = SpannableString(greyPart + data.text)
            val italicStyle = StyleSpan(Typeface.ITALIC)
            val greyColorSpan =
                ForegroundColorSpan(getColor(R.color.nobel))
            preparedData.setSpan(italicStyle, 0, greyPart.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            preparedData.setSpan(
                greyColorSpan,
                0,
                greyPart.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        return preparedData
    }

    /**
     * The watcher looks up its row's index at the moment text changes, not when it is created, so
     * it writes to the field that currently matches that row.
     */
    fun addTextChangeListenersToAllRows() {
        textRows.forEach { row ->
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    fields[textRows.indexOf(row)].text = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {

                }

            }

            // A watcher is still created for rows that already have one, but it is only attached
            // when the map has no entry for the row, so repeated calls do not stack watchers.
            if (!textWatcherMap.containsKey(row)) {
                row.findViewById<EditText>(R.id.editText).addTextChangedListener(watcher)
                textWatcherMap[row] = watcher
            }
        }
    }

    /**
     * Unlike the method above, these watchers are not stored in textWatcherMap. They are only
     * attached while the row's editor has focus and are removed again when focus leaves.
     */
    fun addTextChangeListenersToAllRowsByFocus() {
        textRows.forEach { row ->
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    fields[textRows.indexOf(row)].text = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }

            row.findViewById<EditText>(R.id.editText).setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    row.findViewById<EditText>(R.id.editText).addTextChangedListener(watcher)
                } else {
                    row.findViewById<EditText>(R.id.editText).removeTextChangedListener(watcher)
                }
            }
        }
    }

    /**
     * Removes only the watchers held in the map and clears those entries, so a later
     * addTextChangeListenersToAllRows attaches fresh watchers.
     */
    fun removeTextChangeListeners() {
        textRows.forEach { row ->
            row.findViewById<EditText>(R.id.editText).removeTextChangedListener(textWatcherMap.remove(row))
        }
    }

    /**
     * Reads fields[index] for every row, which relies on setFields having made both lists the same
     * size. The summaries are rebuilt so that text captured by the watchers appears in them.
     */
    fun removeFocus() {
        editingPos = -1
        textRows.forEachIndexed { index, row ->
            val data = fields[index]
            val preparedData = prepareAuthorData(data)
            row.findViewById<TextView>(R.id.tvRepresent).text = preparedData
            row.findViewById<EditText>(R.id.editText).isFocusable = false
            row.findViewById<EditText>(R.id.editText).visibility =
                View.GONE
            row.findViewById<View>(R.id.divider).visibility =
                View.VISIBLE
            row.findViewById<TextView>(R.id.tvRepresent).visibility =
                View.VISIBLE
        }
    }

    /**
     * Marks the row that the next setFields call will append as the one to open in edit mode.
     */
    fun editingRow() {
        editingPos = textRows.size
    }

    /**
     * Does nothing when there are no rows.
     */
    fun focusLast() {
        val row = textRows.lastOrNull()
        row?.findViewById<EditText>(R.id.editText)?.requestFocus()
    }

}
