/*
 * Lays the images out in a two-column grid with taller 150dp pictures. Removal rights come from
 * ownerUserId, which the owner-aware setImagesWithOwner sets before delegating to setImages.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.elrilix.whitelabel.model.Image

/**
 * [MultiImageContainerRecycled] laid out in two columns. Images can be removed by their author and by the
 * owner of what they belong to (e.g. the observation's user).
 */
class TwoColumnMultiImageContainerRecycled @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiImageContainerRecycled(context, attrs, defStyleAttr) {

    /**
     * Two columns; each item's width comes from its column because itemWidth is MATCH_PARENT.
     */
    override fun createLayoutManager(): LayoutManager = GridLayoutManager(context, 2)

    override val itemWidth: Int get() = ViewGroup.LayoutParams.MATCH_PARENT
    /**
     * Picture height is 150dp instead of 100dp.
     */
    override val itemHeight: Int get() = dp(150)

    fun setImagesWithOwner(
        userId: Long?,
        ownerUserId: Long?,
        images: List<Image>,
        connected: Boolean,
        removeListener: (Int) -> Unit,
        clickListener: (Int, View) -> Unit
    ) {
        // Set before setImages, so the rebind it triggers already sees the owner in canRemove.
        this.ownerUserId = ownerUserId
        // readOnly is always false here, so removal depends only on author and owner.
        setImages(false, userId, images, removeListener, clickListener, connected)
    }

    fun setImagesWithOwner(
        userId: Long?,
        images: List<Image>,
        connected: Boolean,
        removeListener: (Int) -> Unit,
        clickListener: (Int, View) -> Unit
    ) {
        // Passes a null owner, which clears any owner kept from an earlier call, since setImages
        // alone leaves ownerUserId unchanged.
        setImagesWithOwner(userId, null, images, connected, removeListener, clickListener)
    }
}
