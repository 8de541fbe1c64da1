/*
 * Loads images into ImageViews through the shared Picasso instance. setImageURL turns a nullable
 * URL and optional placeholder, fade and resize settings into one request. setImage and
 * setImageWithCenterCrop prefer an existing local file over the Image's URL and show an
 * internet-required placeholder on error. The overloads without a callback pass one that ignores
 * failures.
 */
package com.elrilix.whitelabel.extensions

import android.widget.ImageView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.Image
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.File

fun ImageView.setImageURL(
    url: String?,
    fade: Boolean = true,
    placeholderImage: Int? = null, // R.drawable
    resizeWidth: Int? = null,
    resizeHeight: Int? = null
) {
    // A null URL clears the view rather than leaving an earlier image in it.
    if (url != null) {
        var request = Picasso.get().load(url)
        if (placeholderImage != null) {
            request = request.placeholder(placeholderImage)
        }
        if (!fade) {
            request = request.noFade()
        }
        // A missing dimension is passed as 0, which Picasso treats as keeping the aspect ratio
        // from the other dimension.
        if (resizeHeight != null || resizeWidth != null) {
            request.resize(
                resizeWidth ?: 0,
                resizeHeight ?: 0
            )
        }
        request.into(this)
    } else {
        setImageDrawable(null)
    }
}

fun ImageView.setImage(image: Image, placeholderImage: Int) {
    setImage(image, placeholderImage, object: Callback.EmptyCallback() {
        override fun onError(e: Exception) {
        }
    })
}

fun ImageView.setImage(image: Image, placeholderImage: Int, callback: Callback.EmptyCallback) {
    // A set filename wins only if that file exists. With neither a file nor a URL, nothing is
    // loaded and the view keeps its current content.
    val url: String? = if (image.filename != null && File(image.filename!!).exists()) {
        "file://${image.filename}"
    } else {
        image.url
    }
    url?.also {
        Picasso.get().load(it)
            .resize((this.context.resources.displayMetrics.widthPixels * 0.95f).toInt(), 0)    // Slightly narrower than the screen width
            .onlyScaleDown()
            .placeholder(placeholderImage)
            .error(R.drawable.image_placeholder_internet_required)
            .noFade()
            .into(this, callback)
    }
}

fun ImageView.setImageWithCenterCrop(image: Image, placeholderImage: Int) {
    setImageWithCenterCrop(image, placeholderImage, object: Callback.EmptyCallback() {
        override fun onError(e: Exception) {
        }
    })
}

fun ImageView.setImageWithCenterCrop(image: Image, placeholderImage: Int, callback: Callback.EmptyCallback) {
    val url: String? = if (image.filename != null && File(image.filename!!).exists()) {
        "file://${image.filename}"
    } else {
        image.url
    }
    url?.also {
        Picasso.get().load(it)
            .transform(CropSquareTransformation())
            .placeholder(placeholderImage)
            .error(R.drawable.image_placeholder_internet_required)
            .noFade()
            .into(this, callback)
    }
}

fun ImageView.cancelRequest() {
    Picasso.get().cancelRequest(this)
}

private fun imageId(image: Image): Any = image._id ?: image.filename!!
