package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A [RecyclerView] that tells its current vertical scroll offset. */
class ScrollOffsetRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * 0 at the top. The layout manager computes it and may estimate it from the rows laid out.
     */
    val scrollOffset: Int get() = computeVerticalScrollOffset()
}
