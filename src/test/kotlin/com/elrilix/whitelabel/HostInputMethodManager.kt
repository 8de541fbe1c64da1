package com.elrilix.whitelabel

import android.os.IBinder
import android.view.inputmethod.InputMethodManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

/**
 * The phone's keyboard service: hiding the keyboard answers whether it was showing. Robolectric's always says yes, so
 * SignaturePadWithKeyboardCheck took every stroke for a keyboard-closing tap.
 */
@Implements(InputMethodManager::class)
class HostInputMethodManager : ShadowInputMethodManager() {
    /**
     * Reads visibility before super hides the keyboard. Read afterwards, it would say the keyboard
     * was hidden.
     */
    @Implementation
    override fun hideSoftInputFromWindow(windowToken: IBinder?, flags: Int): Boolean =
        isSoftInputVisible.also { super.hideSoftInputFromWindow(windowToken, flags) }
}
