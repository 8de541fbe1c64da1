/*
 * Extends the auto-complete text view so its suggestion dropdown opens when the field gains focus
 * and closes when the only suggestion already equals the typed text. The dropdown height is fitted
 * to the space between the field and the bottom of the visible window. The back key and the IME
 * Done action both try hideKeyboard first, and its result decides whether the event is consumed or
 * passed to the default handling.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView

import com.wdullaer.materialdatetimepicker.Utils

/** An auto-complete field that shows its dropdown when it gains focus
 * and sizes the dropdown to the screen space below it.
 */

class AutoCompleteField : AutoCompleteTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // While the popup is showing, Back is consumed only if the keyboard was actually hidden;
        // otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing && hideKeyboard()) {
            return true
        }

        return super.onKeyPreIme(keyCode, event)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        // Runs after super so isFocused already holds the new state, which means losing focus
        // never opens the dropdown.
        showDropDownIfFocused()
    }

    override fun onEditorAction(actionCode: Int) {
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            dismissDropDown()

            // Done is consumed only if the keyboard was hidden; otherwise the default editor
            // action still runs.
            if (hideKeyboard()) {
                return
            }
        }

        super.onEditorAction(actionCode)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        adapter?.apply {
            val current = this@AutoCompleteField.text.toString()

            try {
                // the only suggestion is already typed in, no need to show it
                if (count == 1 && getItem(0)?.toString()?.equals(current) == true) {
                    dismissDropDown()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    private fun showDropDownIfFocused() {
        if (enoughToFilter() && isFocused && windowVisibility == View.VISIBLE) {
            showDropDown()
        }
    }

    private fun hideKeyboard(): Boolean {
        val imm = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        val view = this.findFocus()

        // True only if a focused view inside this field has a window token and the input method
        // manager reports that it hid the keyboard.
        return view != null
                && view.applicationWindowToken != null
                && imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }

    override fun showDropDown() {
        //  try to optimize for screen space available
        adapter?.apply {
            val rect = Rect()
            getWindowVisibleDisplayFrame(rect)

            val loc = IntArray(2)
            getLocationOnScreen(loc)
            val visibleBottom = loc[1] + height

            // Example: a visible frame bottom of 1800px and a field at 1000px that is 100px tall
            // leave 700px; five 48dp rows at density 3 need 720px, so the height is capped at 700.
            val spaceBelow = rect.bottom - visibleBottom

            // When less than the view's minimum height remains below the field, dropDownHeight
            // keeps whatever value it already had.
            if (spaceBelow >= minimumHeight) {
                // assume each row is 48dp tall
                val total = count * Utils.dpToPx(48f, resources)
                dropDownHeight = if (total < spaceBelow) total else spaceBelow
            }
        }

        super.showDropDown()
    }
}
