// Stand-in for the unserved PhotoView library (com.github.chrisbanes.photoview): an ImageView showing the whole picture.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class PhotoView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attr, defStyle) {

    /**
     * No pinch, double-tap zoom or panning, unlike the library's PhotoView.
     */
    init {
        scaleType = ScaleType.FIT_CENTER
    }
}
