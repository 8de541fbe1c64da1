/*
 * Reuses the base container's item views and bindItem, but shows the names from the start and uses
 * wider 160dp items. Its own adapter loads each picture with setImage rather than
 * setImageWithCenterCrop. Everything else, including the remove, progress and name rules, comes
 * from bindItem.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.setImage

/** A horizontal list of signatures, each shown whole with the signer's printed name under it. */
class MultiSignatureContainerRecycled @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiImageContainerRecycled(context, attrs, defStyleAttr) {

    init {
        // This runs after the base init has already installed the adapter; no item is bound yet,
        // so the flag applies from the first bind.
        printedName = true
    }

    /**
     * 160dp wide instead of 100dp; the picture height stays at the inherited 100dp.
     */
    override val itemWidth: Int get() = dp(160)

    /**
     * The base init calls this override, so this class's adapter is the one installed.
     */
    override fun createAdapter(): Adapter<*> = ImagesAdapter()

    inner class ImagesAdapter : Adapter<ViewHolder>() {

        override fun getItemCount(): Int = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(createItemView(parent))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindItem(holder, position)
            holder.imageView.setImage(images[position], R.drawable.image_picker_placeholder,
                MultiSignatureContainerRecycledImagesAdapterOnBindViewHolderClosure(this, holder, position))
        }

        fun onImageClicked(position: Int, view: View) {
            clickListener(position, view)
        }
    }

    /**
     * Adds nothing; it gives this adapter its own holder type on top of the base child lookup.
     */
    class ViewHolder(view: FrameLayout) : MultiImageContainerRecycled.ViewHolder(view)
}
