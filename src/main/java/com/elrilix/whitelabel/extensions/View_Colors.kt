/*
 * Resolves color resources through ContextCompat from a view's or a controller's context, and
 * tints an image view with the accent color.
 */
package com.elrilix.whitelabel.extensions

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.Controller
import com.elrilix.whitelabel.R

@ColorInt
fun View.getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

/**
 * Throws a NullPointerException when the controller has no activity.
 */
@ColorInt
fun Controller.getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(activity!!, colorRes)

/** Tints [imageView] with the app color. */
fun setAppColor(imageView: ImageView) {
    // SRC_IN keeps the image's shape but fills it with the accent color.
    imageView.setColorFilter(ContextCompat.getColor(imageView.context, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
}
