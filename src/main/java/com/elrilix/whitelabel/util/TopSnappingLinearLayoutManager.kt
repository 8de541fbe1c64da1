/*
 * Layout manager whose smooth scrolls end with the target item aligned to the top of the list.
 * smoothScrollToPosition swaps in its own LinearSmoothScroller, which snaps vertically to the
 * start and sets scroll speed from screen density.
 */
package com.elrilix.whitelabel.util

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class TopSnappingLinearLayoutManager(context: Context): LinearLayoutManager(context) {
    private val MILLISECONDS_PER_INCH = 50f

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private inner class TopSnappedSmoothScroller internal constructor(context: Context) : LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
            // A null vector from the layout manager is replaced by a zero vector.
            return this@TopSnappingLinearLayoutManager.computeScrollVectorForPosition(targetPosition) ?: PointF()
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Gives milliseconds per pixel. At densityDpi 400 this is 0.125, so scrolling 1000
            // pixels takes about 125 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
    }

}
