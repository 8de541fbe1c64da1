/*
 * Shows a list of images as thumbnails, each with an optional remove button, upload progress
 * indicator and signer name. setImages or showPrintedName store state in the fields and call
 * notifyDataSetChanged. The adapter then creates items with createItemView and fills them in
 * bindItem before loading the picture. ViewHolder finds its views by their child index, so it
 * depends on the exact tree createItemView builds. Subclasses change the layout manager, adapter
 * and item size through the open members.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.setImageWithCenterCrop
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.model.Image

/**
 * A horizontal list of image thumbnails. Tapping a loaded image calls the click listener; images the user
 * may remove show a remove button; images not yet uploaded show a progress indicator while online.
 */
open class MultiImageContainerRecycled @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Every field below is read only when an item is bound, so a change shows only after the
     * adapter is notified, as setImages and showPrintedName do.
     */
    protected var images: List<Image> = emptyList()
    protected var userId: Long? = null
    /**
     * setImages never touches this, so it keeps whatever value a subclass last set.
     */
    protected var ownerUserId: Long? = null
    protected var readOnly = false
    /**
     * When false, no progress indicator is shown, even for images without an id.
     */
    protected var connected = true
    protected var printedName = false
    /**
     * The listener defaults do nothing, so taps before setImages are ignored.
     */
    protected var removeListener: (Int) -> Unit = {}
    protected var clickListener: (Int, View) -> Unit = { _, _ -> }

    /**
     * Kotlin runs these overridable calls during base construction, before any subclass property
     * is initialised, so overrides must not read subclass state.
     */
    init {
        layoutManager = createLayoutManager()
        adapter = createAdapter()
    }

    protected open fun createLayoutManager(): LayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    protected open fun createAdapter(): Adapter<*> = ImagesAdapter()

    /** Item width and height in pixels; MATCH_PARENT for the width lets a grid column decide it. */
    protected open val itemWidth: Int get() = dp(100)
    /**
     * This is the height of the picture only; the item itself wraps the picture plus the name
     * under it.
     */
    protected open val itemHeight: Int get() = dp(100)

    /**
     * Replaces all state at once; the list is kept as given, so positions passed to the listeners
     * index into it.
     */
    fun setImages(
        readOnly: Boolean,
        userId: Long?,
        images: List<Image>,
        removeListener: (Int) -> Unit,
        clickListener: (Int, View) -> Unit,
        connected: Boolean = true
    ) {
        this.readOnly = readOnly
        this.userId = userId
        this.images = images
        this.removeListener = removeListener
        this.clickListener = clickListener
        this.connected = connected
        // Rebinds every visible item, so the new flags and listeners reach rows already on screen.
        adapter?.notifyDataSetChanged()
    }

    /** Shows the name of the signer (the image's external contact) under each image. */
    open fun showPrintedName(show: Boolean): MultiImageContainerRecycled {
        // Returns this so calls can be chained after construction.
        printedName = show
        adapter?.notifyDataSetChanged()
        return this
    }

    /** Inside a form the list scrolls with the form. */
    fun setInForm(inForm: Boolean) {
        // When inside a form, nested scrolling is turned off so the enclosing scroll view handles
        // scrolling.
        isNestedScrollingEnabled = !inForm
    }

    /**
     * The result is truncated to whole pixels: at density 1.5, dp(4) is 6 and dp(100) is 150.
     */
    protected fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    /** Builds one item: the image, a remove button at its top right, a progress indicator and the printed name. */
    protected fun createItemView(parent: ViewGroup): FrameLayout {
        // Child order matters: ViewHolder reads content at 0, progress at 1 and the button at 2,
        // and inside content the image at 0 and the name at 1. Views added later are drawn on top,
        // so the button sits over the picture.
        val context = parent.context
        val margin = dp(4)
        return FrameLayout(context).apply {
            // A 4dp margin on every side gives 8dp between neighbouring items.
            layoutParams = RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(margin, margin, margin, margin)
            }
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight))
                addView(TextView(context).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    // The name stays hidden until bindItem turns it on for printedName.
                    visible = false
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(ProgressBar(context).apply { isIndeterminate = true },
                FrameLayout.LayoutParams(dp(32), dp(32), Gravity.CENTER))
            addView(ImageButton(context).apply {
                setImageResource(R.drawable.ic_clear_gray_24dp)
                // Colour 0 is fully transparent, so only the icon shows over the picture.
                setBackgroundColor(0)
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
    }

    /**
     * Read-only always wins. Otherwise an image may be removed if it has no author, if the user
     * wrote it, or if the user owns the container's subject. For example, with userId 5, author 7
     * and ownerUserId 5 it returns true, but with ownerUserId null it returns false.
     */
    protected fun canRemove(image: Image): Boolean {
        if (readOnly) return false
        val authorId = image.user?.id
        return authorId == null || authorId == userId || (ownerUserId != null && ownerUserId == userId)
    }

    /** Shows everything about the image at [position] except the picture itself. */
    protected fun bindItem(holder: ViewHolder, position: Int) {
        // The position must be below images.size, which the adapter's item count keeps true.
        val image = images[position]
        // Clears the listener so a recycled holder does not keep the one from the item it showed
        // before.
        holder.imageView.setOnClickListener(null)
        // Progress shows only when the device is online and the image has no id yet; offline, an
        // image without an id shows no indicator.
        holder.progress.visible = connected && image.id == null
        holder.btnRemove.visible = canRemove(image)
        // The position is read at tap time, not at bind time, so the holder reports the item it
        // currently shows.
        holder.btnRemove.setOnClickListener { removeListener(holder.adapterPosition) }
        holder.tvName.visible = printedName
        // First and last name are joined with a space, skipping nulls: "A" and null give "A", and
        // no contact gives "".
        holder.tvName.text = image.externalContact?.let {
            listOfNotNull(it.firstName, it.lastName).joinToString(" ")
        } ?: ""
    }

    inner class ImagesAdapter : Adapter<ViewHolder>() {

        override fun getItemCount(): Int = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(createItemView(parent))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindItem(holder, position)
            // The picture is loaded after bindItem; the closure carries this adapter, the holder
            // and the bound position.
            holder.imageView.setImageWithCenterCrop(images[position], R.drawable.image_picker_placeholder,
                MultiImageContainerRecycledImagesAdapterOnBindViewHolderClosure(this, holder, position))
        }

        /**
         * Forwards to the listener set in setImages, so swapping listeners needs no new adapter.
         */
        fun onImageClicked(position: Int, view: View) {
            clickListener(position, view)
        }
    }

    /**
     * Open so subclasses can reuse the same child lookup; the casts fail if createItemView's tree
     * changes.
     */
    open class ViewHolder(view: FrameLayout) : RecyclerView.ViewHolder(view) {
        private val content = view.getChildAt(0) as LinearLayout
        val imageView = content.getChildAt(0) as ImageView
        val tvName = content.getChildAt(1) as TextView
        val progress = view.getChildAt(1) as ProgressBar
        val btnRemove = view.getChildAt(2) as ImageButton
    }
}
