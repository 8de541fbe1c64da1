package com.elrilix.whitelabel

import android.widget.AbsSpinner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAbsSpinner

/**
 * A spinner as the host runs it: setSelection(int) tells the listener on the next layout, and only of a change.
 * Robolectric's shadow calls the listener at once on every call, so HintSpinner's listener, which selects again, recursed.
 */
@Implements(AbsSpinner::class)
class HostAbsSpinner : ShadowAbsSpinner() {
    @Implementation
    override fun setSelection(position: Int) = setSelection(position, false)
}
