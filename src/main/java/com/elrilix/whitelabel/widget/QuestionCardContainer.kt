package com.elrilix.whitelabel.widget

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Holds a question card and animates its own size while the card expands or collapses. */
class QuestionCardContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The next size change of the card is not animated. */
    fun disableCardResize() {
        // Removes every layout animation until prepareForCardResize is called again.
        layoutTransition = null
    }

    /** Animates the next size change of the card, starting after [startDelay] ms. */
    fun prepareForCardResize(startDelay: Long) {
        layoutTransition = LayoutTransition().apply {
            // CHANGING is off by default in LayoutTransition. The other two change types get the
            // same delay so all size changes start together.
            enableTransitionType(LayoutTransition.CHANGING)
            setStartDelay(LayoutTransition.CHANGING, startDelay)
            setStartDelay(LayoutTransition.CHANGE_APPEARING, startDelay)
            setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, startDelay)
        }
    }
}
