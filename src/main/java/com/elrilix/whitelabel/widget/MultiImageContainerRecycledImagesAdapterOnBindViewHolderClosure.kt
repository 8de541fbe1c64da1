/*
 * Handles the Picasso load result for one bound image and chooses its click behaviour once loading
 * finishes.
 */
package com.elrilix.whitelabel.widget

import android.view.View
import com.squareup.picasso.Callback

class MultiImageContainerRecycledImagesAdapterOnBindViewHolderClosure internal constructor(
    val adapter: MultiImageContainerRecycled.ImagesAdapter,
    val holder: MultiImageContainerRecycled.ViewHolder,
    val position: Int
) : Callback.EmptyCallback() {

    override fun onSuccess() {
        // The listener gets this closure, so it can reach the adapter, holder and position
        // captured at bind time.
        holder.imageView.setOnClickListener(MultiImageContainerRecycledImagesAdapterOnBindViewHolderOnSuccessClosure1x1(this))
    }

    override fun onError(e: Exception) {
        // Failed images keep a click listener that does nothing
        holder.imageView.setOnClickListener(View.OnClickListener { })
    }
}
