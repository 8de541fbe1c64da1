package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/** A [LinearLayout] that tells a listener whenever a touch starts anywhere inside it (children still get it). */
class TouchInterceptingLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var touchInterceptListener: (() -> Unit)? = null

    fun setTouchInterceptListener(listener: (() -> Unit)?) {
        touchInterceptListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            // Called once per gesture, on its first touch.
            touchInterceptListener?.invoke()
        }
        // Never intercepts on its own account, so children still receive the touch.
        return super.onInterceptTouchEvent(ev)
    }
}
