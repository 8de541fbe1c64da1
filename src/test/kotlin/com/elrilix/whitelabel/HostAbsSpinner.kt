package com.elrilix.whitelabel

import android.widget.AbsSpinner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAbsSpinner
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * A spinner as the host runs it: setSelection(int) selects and tells the listener on the next layout, and only of a
 * change. Robolectric's shadow calls the listener at once on every call, so HintSpinner's listener, which selects
 * again, recursed.
 */
@Implements(AbsSpinner::class)
class HostAbsSpinner : ShadowAbsSpinner() {
    @field:RealObject
    private lateinit var spinner: AbsSpinner

    @Implementation
    override fun setSelection(position: Int) = reflector(Host::class.java, spinner).setSelection(position)

    @ForType(AbsSpinner::class)
    interface Host {
        @Direct
        fun setSelection(position: Int)
    }
}
