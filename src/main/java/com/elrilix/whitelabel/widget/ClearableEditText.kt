/*
 * Clear-icon edit text that shows the icon only while the field is focused and not empty, and
 * hides it when focus leaves. Focus changes and text changes both go through setClearIconVisible,
 * which swaps only the right compound drawable. A tap released on the icon's strip empties the
 * text.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.elrilix.whitelabel.R

/** Allows for clearing the text in an [android.widget.EditText]. */
class ClearableEditText : AppCompatEditText {

    private val clearDrawable: Drawable =
            ContextCompat.getDrawable(context, R.drawable.ic_clear_gray_24dp)!!

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = width - paddingRight - clearDrawable.intrinsicWidth
        val r = width

        val x1 = event.x
        val y1 = event.y

        // Touches are intercepted only while the icon is shown; the strip runs from the width
        // minus the right padding and the icon width up to the full width.
        if (compoundDrawables[2] != null && x1 >= x && x1 <= r && y1 >= 0 && y1 <= bottom - top) {
            if (event.action == MotionEvent.ACTION_UP) {
                text = null
            }

            return true
        }

        return super.onTouchEvent(event)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Losing focus always hides the icon; gaining focus shows it only when text is present.
        setClearIconVisible(if (focused) !TextUtils.isEmpty(text) else false)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Text set while the field is unfocused leaves the icon hidden, so the icon stays tied to
        // focus.
        if (isFocused) {
            setClearIconVisible(!TextUtils.isEmpty(text))
        }
    }

    private fun setClearIconVisible(visible: Boolean) {
        // Any drawable in the right slot counts as the icon being shown; the other three slots are
        // copied unchanged.
        if (visible == (compoundDrawables[2] != null)) {
            return
        }

        setCompoundDrawablesWithIntrinsicBounds(
                compoundDrawables[0],
                compoundDrawables[1],
                if (visible) clearDrawable else null,
                compoundDrawables[3]
        )
    }

}
