/*
 * Only puts connected first and makes it required in setImages, then delegates. It also narrows
 * showPrintedName's return type so chained calls keep this type.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.elrilix.whitelabel.model.Image

/** [MultiImageContainerRecycled] that shows which images are still being uploaded while the device is online. */
class SyncMultiImageContainerRecycled @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiImageContainerRecycled(context, attrs, defStyleAttr) {

    fun setImages(
        connected: Boolean,
        readOnly: Boolean,
        userId: Long?,
        images: List<Image>,
        removeListener: (Int) -> Unit,
        clickListener: (Int, View) -> Unit
    ) {
        // The base setImages is still called, so its notify and state rules apply unchanged.
        setImages(readOnly, userId, images, removeListener, clickListener, connected)
    }

    /**
     * Same effect as the base method; only the declared type changes.
     */
    override fun showPrintedName(show: Boolean): SyncMultiImageContainerRecycled {
        super.showPrintedName(show)
        return this
    }
}
