package com.elrilix.whitelabel.util

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * This class relies on one primary adapter for providing view holders and data, but also allows for a footer with a single separate view type
 * that can perform a different action.
 */
open class FooterContainingRecyclerViewAdapter<PVH : RecyclerView.ViewHolder, FVH : RecyclerView.ViewHolder>(
    /**
     * The adapter for the primary content of the list.
     */
    val primaryAdapter: RecyclerView.Adapter<PVH>,
    /**
     * The adapter for the single footer row.
     */
    val footerAdapter: FooterRecyclerViewAdapter<FVH>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Callback when view holders get bound to positions.
     *
     * @param holder The view holder to bind.
     * @param position The row position in the recycler view.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer is always the last row. For example, 3 primary rows give 4 rows in all, and
        // the footer sits at position 3. Primary positions need no offset because nothing comes
        // before them.
        if (position == itemCount - 1) {
            footerAdapter.onBindViewHolder(holder as FVH, position)
        } else {
            primaryAdapter.onBindViewHolder(holder as PVH, position)
        }
    }

    /**
     * Full number of rendered rows, including the footer.
     *
     * @return The number of rows.
     */
    override fun getItemCount(): Int {
        // The extra 1 is the footer row. It is counted even when the primary list is empty, so the
        // footer alone then sits at position 0.
        return primaryAdapter.itemCount + 1
    }

    /**
     * Get the right view holder for the item. If it's the footer, then it uses that. If not, it uses the primary adapter.
     *
     * @param parent The parent that the view is being added to.
     * @param viewType The integer type of the view holder.
     * @return The created view holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Holders are routed by view type alone. The primary adapter's view types must never equal
        // the footer's type (1), or its rows would be created by the footer adapter.
        if (viewType == footerAdapter.getItemViewType(0)) {
            return footerAdapter.onCreateViewHolder(parent, viewType)
        } else {
            return primaryAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Callback when views are recycled.
     *
     * @param holder The holder being recycled.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Recycled holders are routed by the view type they were created with, matching the choice
        // made in onCreateViewHolder.
        if (holder.itemViewType == footerAdapter.getItemViewType(0)) {
            footerAdapter.onViewRecycled(holder as FVH)
        } else {
            primaryAdapter.onViewRecycled(holder as PVH)
        }
    }

    /**
     * Callback when views are added to the window, and we want them to show.
     *
     * @param holder The holder being attached.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Uses the same view-type routing as onViewRecycled, so each child adapter only ever
        // receives its own holders.
        if (holder.itemViewType == footerAdapter.getItemViewType(0)) {
            footerAdapter.onViewAttachedToWindow(holder as FVH)
        } else {
            primaryAdapter.onViewAttachedToWindow(holder as PVH)
        }
    }

    /**
     * Unregister a data observer so the adapter doesn't try to update views that are no longer watched.
     *
     * @param observer The adapter data observer to unregister.
     */
    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        // The observer was registered on both child adapters, so it must be removed from both.
        footerAdapter.unregisterAdapterDataObserver(observer)
        primaryAdapter.unregisterAdapterDataObserver(observer)
    }

    /**
     * Callback when views are detached from their parent and are no longer showing in the UI.
     *
     * @param holder The holder being detached from the parent RecyclerView.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Uses the same view-type routing as onViewRecycled.
        if (holder.itemViewType == footerAdapter.getItemViewType(0)) {
            footerAdapter.onViewDetachedFromWindow(holder as FVH)
        } else {
            primaryAdapter.onViewDetachedFromWindow(holder as PVH)
        }
    }

    /**
     * Attach the main adapters to the containing RecyclerView.
     *
     * @param recyclerView The recycler view where the rows will be rendered.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Both child adapters receive the attach so that each can react to the RecyclerView it
        // renders into.
        primaryAdapter.onAttachedToRecyclerView(recyclerView)
        footerAdapter.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Non-footer rows are reported with the primary adapter's view types. The footer is always the sole item reported by the footer adapter.
     *
     * @param position The row position in the recycler view.
     * @return The integer view type for the row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1) {
            // The footer adapter's type does not depend on the position, so passing the outer
            // position is harmless.
            return footerAdapter.getItemViewType(position)
        } else {
            return primaryAdapter.getItemViewType(position)
        }
    }

    /**
     * Register new adapter data observers so the adapter knows when the underlying data changes.
     *
     * @param observer The adapter data observer to register.
     */
    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        // The RecyclerView's observer is handed to both child adapters, so notifications from
        // either one reach the list.
        primaryAdapter.registerAdapterDataObserver(observer)
        footerAdapter.registerAdapterDataObserver(observer)
    }

    /**
     * Handler for failures when recycling.
     *
     * @param holder The view holder that failed to recycle.
     * @return Did the view holder recycle correctly?
     */
    @Suppress("UNCHECKED_CAST")
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        // Uses the same view-type routing as onViewRecycled. The result of the chosen child
        // adapter is returned unchanged.
        if (holder.itemViewType == footerAdapter.getItemViewType(0)) {
            return footerAdapter.onFailedToRecycleView(holder as FVH)
        } else {
            return primaryAdapter.onFailedToRecycleView(holder as PVH)
        }
    }

    /**
     * Handler for view row provision of animation carrier ids.
     *
     * @param position The row position int he recycler view.
     * @return The view id for animations.
     */
    override fun getItemId(position: Int): Long {
        if (position == itemCount - 1) {
            // The footer adapter receives the outer position, not 0, so its id must not depend on
            // that position.
            return footerAdapter.getItemId(position)
        } else {
            return primaryAdapter.getItemId(position)
        }
    }

    /**
     * Sets whether each adapter should provide stable ids or not.
     *
     * @param hasStableIds Whether to enable ids for the view rows.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        // The super call keeps this adapter's own flag in step with its children, since the
        // RecyclerView reads the flag from this adapter. The library rejects this change on any
        // adapter that has observers, so it has to happen before the children are observed.
        super.setHasStableIds(hasStableIds)
        primaryAdapter.setHasStableIds(hasStableIds)
        footerAdapter.setHasStableIds(hasStableIds)
    }

    /**
     * Detach both adapters from the view when the view itself is detached from the UI.
     *
     * @param recyclerView The recycler view to detach from.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // This mirrors onAttachedToRecyclerView, so both children are released together.
        primaryAdapter.onDetachedFromRecyclerView(recyclerView)
        footerAdapter.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Footer row adapter which will render only a single item below the main list.
     *
     * @param <VH> The view holder class for the view rendered by the create method.
     */
    open class FooterRecyclerViewAdapter<VH : RecyclerView.ViewHolder>(
        val create: (ViewGroup) -> VH,
        val bind: (VH) -> Unit
    ) : RecyclerView.Adapter<VH>() {

        /**
         * Only one row exists, so the position is ignored.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            bind(holder)
        }

        /**
         * The view type is ignored because this adapter only ever produces one kind of row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : VH {
            return create(parent)
        }

        /**
         * Always exactly one footer row, whatever the size of the primary list.
         */
        override fun getItemCount(): Int {
            return 1
        }

        /**
         * The outer adapter uses this constant type to tell footer holders apart from primary
         * ones.
         */
        override fun getItemViewType(position: Int): Int {
            return 1
        }
    }
}
