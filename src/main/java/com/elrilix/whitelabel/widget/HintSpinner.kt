package com.elrilix.whitelabel.widget

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

/**
 * A [Spinner] that displays a hint option as an option at the bottom of the spinner dropdown
 */
class HintSpinner : Spinner {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, mode: Int) : super(context, mode)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, mode: Int) :
            super(context, attrs, defStyleAttr, mode)

    @TargetApi(21)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int, mode: Int) :
            super(context, attrs, defStyleAttr, defStyleRes, mode)

    @TargetApi(23)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int, mode: Int,
                popupTheme: Resources.Theme?) :
            super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme)

    /**
     * Tracks whether the user has opened the spinner. Until then, selection callbacks (for example
     * from layout or restored state) are not forwarded, and the selection is reset to the view
     * model's item or to the hint position.
     */
    var userHasInteracted = false
    /**
     * Last position set by the view model or the user; null makes the listener fall back to the
     * adapter's hint slot.
     */
    var viewModelSelectedItem: Int? = null

    /**
     * Sets a selection in the spinner. This will not be overridden when the item selected listener
     * is called after the view is laid out.
     */
    fun setViewModelSelection(position: Int) {
        // Stored before selecting so that any selection callback fired before user interaction
        // restores this position.
        viewModelSelectedItem = position
        setSelection(position)
    }

    override fun performClick(): Boolean {
        // Set before super so that selection callbacks caused by this click are forwarded.
        userHasInteracted = true
        return super.performClick()
    }

    override fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        // Until the user interacts, callbacks are swallowed and the selection is put back. That
        // path needs a HintArrayAdapter; any other adapter makes the cast throw.
        super.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                listener?.onNothingSelected(parent)
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (userHasInteracted) {
                    viewModelSelectedItem = position
                    listener?.onItemSelected(parent, view, position, id)
                } else {
                    userHasInteracted = false
                    val index = viewModelSelectedItem
                            ?: (adapter as HintArrayAdapter<*>).count // Ensure default is always count
                    setSelection(index)
                }
            }
        })
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0) {
            // Width of the dropdown should match width of the spinner
            dropDownWidth = w
        }
    }
}
