/*
 * Array adapter for selection widgets where the position one past the list stands for no
 * selection. getItem returns a HintPlaceholder for any out-of-range position, and getView renders
 * position equal to count as empty text that shows the hint string. The collapsed view gets a
 * dropdown arrow on its right, dropdown rows alternate between two background selectors, and both
 * allow multi-line text.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elrilix.whitelabel.R
import com.wdullaer.materialdatetimepicker.Utils

/** Array adapter that shows a hint instead of an item for positions past the end of the list. */
open class DeselectableHintArrayAdapter<T> : ArrayAdapter<T> {

    /**
     * A new instance is created on each miss, so callers should test by type rather than by
     * identity.
     */
    class HintPlaceholder {
        //  nothing to declare, just a throwaway marker class a la NSObject
    }

    private var dropdownArrow: Drawable? = null

    val textViewResId: Int
    val hintResId: Int

    /**
     * Both constructors pass the text view id to the superclass and keep it so each row's label
     * can be found.
     */
    constructor(context: Context, resource: Int, textViewResId: Int, list: List<T>, hintResId: Int)
            : super(context, resource, textViewResId, list) {
        this.textViewResId = textViewResId
        this.hintResId = hintResId
    }

    constructor(context: Context, resource: Int, textViewResId: Int, list: Array<T>, hintResId: Int)
            : super(context, resource, textViewResId, list) {
        this.textViewResId = textViewResId
        this.hintResId = hintResId
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)

        // Reloaded from the row's context on every getView call.
        dropdownArrow = ContextCompat.getDrawable(view.context, R.drawable.ic_dropdown_arrow)

        val textView = view.findViewById<TextView>(textViewResId)

        textView.isSingleLine = false

        // super.getView has bound getItem(count), which is a placeholder, so its text is cleared
        // and the hint is shown instead.
        if (position == count) {
            textView.text = ""
            textView.hint = textView.resources.getString(hintResId)
        }

        textView.compoundDrawablePadding = Utils.dpToPx(16f, textView.resources)
        // Replaces all four compound drawables, which removes any left, top or bottom drawable set
        // by the layout.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdownArrow, null)

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = super.getDropDownView(position, convertView, parent)

        val textView = view.findViewById<TextView>(textViewResId)
        textView.isSingleLine = false

        // alternate row backgrounds
        view.background = if (position % 2 == 0)
            ContextCompat.getDrawable(view.context, R.drawable.ic_selector_primary_dropdown)
        else
            ContextCompat.getDrawable(view.context, R.drawable.ic_selector_secondary_dropdown)

        return view
    }

    override fun getItem(position: Int): T {
        // Negative or too-large positions, null items and lookup exceptions all yield a
        // placeholder; exceptions are also logged.
        val result = try {
            if (position >= count || position < 0)
                HintPlaceholder()
            else
                super.getItem(position) ?: HintPlaceholder()
        } catch (ex: Exception) {
            Log.e(TAG, "exception during getting Item", ex)
            HintPlaceholder()
        }

        // T is erased, so this cast succeeds here; callers that may receive a HintPlaceholder must
        // check for it before using the result as a real T.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    companion object {
        private const val TAG = "HintArrayAdapter"
    }
}
