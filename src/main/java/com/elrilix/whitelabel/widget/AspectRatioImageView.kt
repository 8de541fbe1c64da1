/*
 * Image view that sizes itself to a width:height ratio taken from its aspectRatio attribute,
 * defaulting to 1:1. The ratio is read once in init and then applied on every measure pass as
 * exact width and height specs.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.elrilix.whitelabel.R

class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ImageView(context, attrs, defStyleAttr) {

    private var aspectRatio = 1f

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView)
        // "3:2" parses to 3/2 = 1.5. A missing attribute falls back to a square.
        aspectRatio = (typedArray.getString(R.styleable.AspectRatioImageView_aspectRatio) ?: "1:1")
                .splitToSequence(":")
                .let { it.first().toFloat() / it.last().toFloat() }
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Given any width that is not UNSPECIFIED, the height is derived from it: width 300 with
        // ratio 1.5 gives height 200. Otherwise width comes from the height, and fractions are
        // truncated.
        val (width, height) = if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            MeasureSpec.getSize(widthMeasureSpec).let {
                Pair(it, (it / aspectRatio).toInt())
            }
        else
            MeasureSpec.getSize(heightMeasureSpec).let {
                Pair((it * aspectRatio).toInt(), it)
            }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
