/*
 * An ArrayAdapter that treats the position just past the last item, count, as a hint slot. There
 * getItem returns a HintPlaceholder, and getView shows empty text with the hint string. Both view
 * methods let text wrap. The selected view draws a dropdown arrow, and dropdown rows alternate
 * backgrounds. When the hint is the priority string, items 1 and 10 are relabelled as high and
 * low.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elrilix.whitelabel.R
import com.wdullaer.materialdatetimepicker.Utils

open class HintArrayAdapter<T> : ArrayAdapter<T> {
    val textViewResId: Int
    val hintResId: Int
    private var dropdownArrow: Drawable? = null

    constructor(context: Context, resource: Int, textViewResId: Int, list: List<T>,
                hintResId: Int) : super(context, resource, textViewResId, list) {
        this.textViewResId = textViewResId
        this.hintResId = hintResId
    }

    constructor(context: Context, resource: Int, textViewResId: Int, list: Array<T>,
                hintResId: Int) : super(context, resource, textViewResId, list) {
        this.textViewResId = textViewResId
        this.hintResId = hintResId
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val baseView = super.getView(position, convertView, parent)
        // The arrow is loaded for every bound view and drawn at the end of the text with 16dp
        // padding.
        dropdownArrow = ContextCompat.getDrawable(baseView.context, R.drawable.ic_dropdown_arrow)
        val viewGroup = (baseView.findViewById<View>(textViewResId) as TextView).apply {
            isSingleLine = false
            // At count, super.getView has already bound the placeholder's text, so it is cleared
            // here to let the hint show.
            if (position == count) {
                text = ""
                hint = resources.getString(hintResId)
            } else {
                text = updateTextOfPosition(hintResId, text.toString(), position)
            }
            compoundDrawablePadding = Utils.dpToPx(16f, resources)
            setCompoundDrawablesWithIntrinsicBounds(null, null, dropdownArrow, null)
        }
        return baseView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val baseView = super.getDropDownView(position, convertView, parent)
        val viewGroup: TextView = baseView.findViewById(textViewResId)
        viewGroup.isSingleLine = false
        // Even rows take the primary selector and odd rows the secondary one, giving alternating
        // stripes.
        baseView.setBackground(if (position % 2 == 0) {
            ContextCompat.getDrawable(baseView.context, R.drawable.ic_selector_primary_dropdown)
        } else {
            ContextCompat.getDrawable(baseView.context, R.drawable.ic_selector_secondary_dropdown)
        })
        viewGroup.text = updateTextOfPosition(hintResId, viewGroup.text.toString(), position)
        return baseView
    }

    override fun getItem(position: Int): T {
        // Negative positions, such as no selection, also map to the placeholder instead of
        // reaching the superclass.
        if (position == count || position < 0) {
            return HintPlaceholder() as T
        } else {
            return super.getItem(position)!!
        }
    }

    private fun updateTextOfPosition(hintResId: Int, text: String, position: Int): String {
        // Only the priority hint changes labels: item 1 reads "1 (High)", item 10 reads "10
        // (Low)", and other items use their toString. Any other hint keeps the bound text.
        when (hintResId) {
            R.string.priority -> {
                val item = getItem(position)
                return when (item) {
                    1 -> "1 (High)"
                    10 -> "10 (Low)"
                    else -> item.toString()
                }
            }
            else -> return text
        }
    }

    class HintPlaceholder
}
