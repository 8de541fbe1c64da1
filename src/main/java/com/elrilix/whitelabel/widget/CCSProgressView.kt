/*
 * Animated GIF image view that applies the app color to itself as soon as it is constructed.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet

import com.elrilix.whitelabel.extensions.setAppColor

import pl.droidsonroids.gif.GifImageView

/** Progress view tinted with the app color. */

class CCSProgressView : GifImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Runs after whichever of the three constructors was used, so every instance gets the
        // color.
        initView()
    }

    private fun initView() {
        setAppColor(this)
    }
}
