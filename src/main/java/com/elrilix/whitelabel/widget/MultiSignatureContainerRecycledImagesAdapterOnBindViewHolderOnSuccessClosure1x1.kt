/*
 * Click listener that forwards a tap to the wrapped closure's adapter through onImageClicked, with
 * the closure's position and the tapped view.
 */
package com.elrilix.whitelabel.widget

import android.view.View

class MultiSignatureContainerRecycledImagesAdapterOnBindViewHolderOnSuccessClosure1x1 internal constructor(
    private val closure: MultiSignatureContainerRecycledImagesAdapterOnBindViewHolderClosure
) : View.OnClickListener {

    override fun onClick(v: View) {
        closure.adapter.onImageClicked(closure.position, v)
    }
}
