package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

/**
 * A [Spinner] for a [DeselectableHintArrayAdapter]: the position past the last item shows the hint and means
 * "nothing selected". Until the user opens it, selections from layout or restored state are reset to the view
 * model's item (or to the hint).
 */
class DeselectableHintSpinner : Spinner {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Set only by performClick and never reset here. Until then, selections from layout or
     * restored state are undone instead of reported.
     */
    var userHasInteracted = false
    var viewModelSelectedItem: Int? = null

    /** Sets a selection that is not overridden when the item selected listener is called after layout. */
    fun setViewModelSelection(position: Int) {
        viewModelSelectedItem = position
        setSelection(position)
    }

    override fun performClick(): Boolean {
        userHasInteracted = true
        return super.performClick()
    }

    override fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        // Any listener is wrapped. A null listener still installs the wrapper, which then only
        // resets the selection.
        super.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                listener?.onNothingSelected(parent)
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (userHasInteracted) {
                    viewModelSelectedItem = position
                    listener?.onItemSelected(parent, view, position, id)
                } else {
                    // Before a user click, the position returns to the view model's item, or to
                    // adapter.count, the hint slot past the last item. The wrapped listener is not
                    // called.
                    setSelection(viewModelSelectedItem ?: adapter.count)
                }
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The dropdown takes the spinner's width. A zero width is ignored and the previous one
        // kept.
        if (w > 0) {
            dropDownWidth = w
        }
    }
}
