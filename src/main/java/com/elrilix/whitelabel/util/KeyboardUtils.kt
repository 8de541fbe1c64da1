/*
 * Watches global layouts of an activity's root view and tells a listener whenever the soft
 * keyboard's guessed visibility changes. The companion map keeps one detector per listener, so
 * callers go through addKeyboardToggleListener and removeKeyboardToggleListener rather than
 * constructing one.
 */
package com.elrilix.whitelabel.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/** Tells a listener when the soft keyboard shows or hides, judged from the height of the activity's visible frame. */
class KeyboardUtils private constructor(activity: Activity, private var callback: SoftKeyboardToggleListener?) :
    ViewTreeObserver.OnGlobalLayoutListener {

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    /**
     * First child of the content frame, so the activity must have its content view set before a
     * listener is added.
     */
    private val rootView: View = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
    private val screenDensity: Float = activity.resources.displayMetrics.density
    private var prevValue: Boolean? = null

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val heightDiff = rootView.rootView.height - (r.bottom - r.top)
        // A gap above 200 dp counts as shown: at density 2, a 720 px gap is 360 dp, so shown; a
        // 100 px gap is 50 dp, so hidden.
        val isVisible = heightDiff / screenDensity > MAGIC_NUMBER
        // prevValue starts null, so the first layout always reports.
        if (callback != null && isVisible != prevValue) {
            prevValue = isVisible
            callback?.onToggleSoftKeyboard(isVisible)
        }
    }

    private fun removeListener() {
        // With the callback cleared, a layout pass still in flight reports nothing.
        callback = null
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    companion object {
        private const val MAGIC_NUMBER = 200

        private val listenerMap = HashMap<SoftKeyboardToggleListener, KeyboardUtils>()

        fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
            // Removing first keeps one observer per listener.
            removeKeyboardToggleListener(listener)
            listenerMap[listener] = KeyboardUtils(activity, listener)
        }

        fun removeKeyboardToggleListener(listener: SoftKeyboardToggleListener) {
            listenerMap.remove(listener)?.removeListener()
        }
    }
}
