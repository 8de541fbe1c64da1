/*
 * Each gesture is decided on ACTION_DOWN: if hideKeyboard reports it closed the keyboard, the
 * whole gesture is swallowed until up or cancel. Otherwise the events reach the signature pad and
 * draw as usual.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.elrilix.whitelabel.extensions.hideKeyboard
import com.github.gcacace.signaturepad.views.SignaturePad

/** A [SignaturePad] whose first touch only closes the soft keyboard when it is open, instead of drawing. */
class SignaturePadWithKeyboardCheck(context: Context, attrs: AttributeSet?) : SignaturePad(context, attrs) {

    /**
     * True from a down on which hideKeyboard returned true until that gesture ends.
     */
    private var closingKeyboard = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Re-decided on every down, so only the gesture that closed the keyboard is lost.
            closingKeyboard = hideKeyboard()
        }
        if (closingKeyboard) {
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                closingKeyboard = false
            }
            // Consuming the move events keeps the pad from drawing a stroke.
            return true
        }
        return super.onTouchEvent(event)
    }
}
