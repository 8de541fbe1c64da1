package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.elrilix.whitelabel.R

/** A title (android:text) that shows its detail text under it when clicked, and hides it on the next click. */
class ExpandableLabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Captured once from android:text at construction. update() rewrites text from it, so later
     * setText calls are overwritten.
     */
    private val title: CharSequence = text
    private var detailText: String? = null
    var expanded = false
        private set

    init {
        update()
    }

    fun setDetailText(detail: String?) {
        detailText = detail
        update()
    }

    /** Expands or collapses the label. */
    fun click() {
        expanded = !expanded
        update()
    }

    private fun update() {
        val detail = detailText
        // Appends the detail after a blank line only when expanded and non-empty. With a null or
        // empty detail the title stays alone, but the arrow still flips.
        text = if (expanded && !detail.isNullOrEmpty()) "$title\n\n$detail" else title
        val arrow = if (expanded) R.drawable.ic_keyboard_arrow_up else R.drawable.ic_keyboard_arrow_down
        setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, arrow), null)
    }
}
