/*
 * Records the image id each ImageView was last marked with, using weak keys so released views drop
 * out. isSet compares ids with equals.
 */
package com.elrilix.whitelabel.extensions

import android.widget.ImageView
import java.util.WeakHashMap

internal object LoadedImageViews {

    private val viewMap = WeakHashMap<ImageView, Any>()

    fun isSet(imageView: ImageView, imageId: Any) = viewMap[imageView] == imageId

    fun set(imageView: ImageView, imageId: Any) { viewMap[imageView] = imageId }

    fun unset(imageView: ImageView) { viewMap.remove(imageView) }
}
