package com.elrilix.whitelabel.util

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * This class relies on one primary adapter for providing view holders and data, but also allows for optional header and a footer, each with a single separate view type
 * that can perform a different actions.
 *
 * @param <HVH> The type of the view holder found in the header.
 * @param <PVH> The type of the view holder found in the main list.
 * @param <FVH> The type of the view holder found in the footer.
 */
open class HeaderFooterContainingRecyclerViewAdapter<HVH : RecyclerView.ViewHolder, PVH : RecyclerView.ViewHolder, FVH : RecyclerView.ViewHolder> (
    /**
     * The adapter for the header row.
     */
    val headerAdapter: HeaderRecyclerViewAdapter<HVH>,
    /**
     * The adapter for the primary content of the list.
     */
    val primaryAdapter: RecyclerView.Adapter<PVH>,
    /**
     * The adapter for the single footer row.
     */
    val footerAdapter: FooterRecyclerViewAdapter<FVH>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Determine if the header row is currently visible.
     */
    private var isHeaderVisible = false

    private val primaryObservers = HashMap<RecyclerView.AdapterDataObserver, RecyclerView.AdapterDataObserver>()

    /**
     * Get the number of rows the header uses, either 1 or 0 depending on if the header is visible.
     *
     * @return The number of rows used by the header.
     */
    private fun headerRowCount(): Int {
        return if (isHeaderVisible) {
            1
        } else {
            0
        }
    }

    /**
     * Callback when view holders get bound to positions.
     *
     * @param holder The view holder to bind.
     * @param position The row position in the recycler view.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0 && isHeaderVisible) {
            headerAdapter.onBindViewHolder(holder as HVH, position)
        } else if (position == itemCount - 1) {
            footerAdapter.onBindViewHolder(holder as FVH, position)
        } else {
            primaryAdapter.onBindViewHolder(holder as PVH, position - headerRowCount())
        }
    }

    /**
     * Full number of rendered rows, including the header and the footer, if present.
     *
     * @return The number of rows used by all adapters together.
     */
    override fun getItemCount(): Int {
        return primaryAdapter.itemCount + 1 + headerRowCount()
    }

    /**
     * Get the right view holder for the item. If it's the header or footer, then it uses those. If not, it uses the primary adapter.
     *
     * @param parent The parent that the view is being added to.
     * @param viewType The integer type of the view holder.
     * @return The created view holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == headerAdapter.getItemViewType(0)) {
            return headerAdapter.onCreateViewHolder(parent, viewType)
        } else if (viewType == footerAdapter.getItemViewType(0)) {
            return footerAdapter.onCreateViewHolder(parent, viewType)
        } else {
            return primaryAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Callback when views are recycled. Note this calls the correct adapters based on the items view type.
     *
     * @param holder The holder being recycled.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == headerAdapter.getItemViewType(0)) {
            headerAdapter.onViewRecycled(holder as HVH)
        } else if (holder.itemViewType == footerAdapter.getItemViewType(0)) {
            footerAdapter.onViewRecycled(holder as FVH)
        } else {
            primaryAdapter.onViewRecycled(holder as PVH)
        }
    }

    /**
     * Callback when views are added to the window, and we want them to show. Note this calls the correct adapters based on the items view type.
     *
     * @param holder The holder being attached.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == headerAdapter.getItemViewType(0)) {
            headerAdapter.onViewAttachedToWindow(holder as HVH)
        } else if (holder.itemViewType == footerAdapter.getItemViewType(0)) {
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
        super.unregisterAdapterDataObserver(observer)
        headerAdapter.unregisterAdapterDataObserver(observer)
        footerAdapter.unregisterAdapterDataObserver(observer)
        primaryAdapter.unregisterAdapterDataObserver(primaryObservers.remove(observer)!!)
    }

    /**
     * Callback when views are detached from their parent and are no longer showing in the UI.
     * Note this calls the correct adapters based on the items view type.
     *
     * @param holder The holder being detached from the parent RecyclerView.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == headerAdapter.getItemViewType(0)) {
            headerAdapter.onViewDetachedFromWindow(holder as HVH)
        } else if (holder.itemViewType == footerAdapter.getItemViewType(0)) {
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
        headerAdapter.onAttachedToRecyclerView(recyclerView)
        primaryAdapter.onAttachedToRecyclerView(recyclerView)
        footerAdapter.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Non-header/footer rows are reported with the primary adapter's view types. The header and footer are always the sole items reported by their respective adapters.
     *
     * @param position The row position in the recycler view.
     * @return The integer view type for the row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && isHeaderVisible) {
            headerAdapter.getItemViewType(position)
        } else if (position == itemCount - 1) {
            footerAdapter.getItemViewType(position)
        } else {
            primaryAdapter.getItemViewType(position - headerRowCount())
        }
    }

    /**
     * Register new adapter data observers so the adapter knows when the underlying data changes.
     *
     * @param observer The adapter data observer to register.
     */
    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        headerAdapter.registerAdapterDataObserver(observer)
        // the primary adapter's positions come after the header row
        primaryAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = observer.onChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = observer.onItemRangeChanged(positionStart + headerRowCount(), itemCount)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = observer.onItemRangeChanged(positionStart + headerRowCount(), itemCount, payload)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = observer.onItemRangeInserted(positionStart + headerRowCount(), itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = observer.onItemRangeRemoved(positionStart + headerRowCount(), itemCount)
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = observer.onItemRangeMoved(fromPosition + headerRowCount(), toPosition + headerRowCount(), itemCount)
        }.also { primaryObservers[observer] = it })
        footerAdapter.registerAdapterDataObserver(observer)
    }

    /**
     * Handler for failures when recycling. Note this calls the correct adapters based on the items view type.
     *
     * @param holder The view holder that failed to recycle.
     * @return Did the view holder recycle correctly?
     */
    @Suppress("UNCHECKED_CAST")
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return if (holder.itemViewType == headerAdapter.getItemViewType(0)) {
            headerAdapter.onFailedToRecycleView(holder as HVH)
        } else if (holder.itemViewType == footerAdapter.getItemViewType(0)) {
            footerAdapter.onFailedToRecycleView(holder as FVH)
        } else {
            primaryAdapter.onFailedToRecycleView(holder as PVH)
        }
    }

    /**
     * Handler for view row provision of animation carrier ids. Note this calls the correct adapters based on the row position.
     *
     * @param position The row position int he recycler view.
     * @return The view id for animations.
     */
    override fun getItemId(position: Int): Long {
        return if (position == 0 && isHeaderVisible) {
            headerAdapter.getItemId(position)
        } else if (position == itemCount - 1) {
            footerAdapter.getItemId(position)
        } else {
            primaryAdapter.getItemId(position - headerRowCount())
        }
    }

    /**
     * Sets whether each adapter should provide stable ids or not.
     *
     * @param hasStableIds Whether to enable ids for the view rows.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
        headerAdapter.setHasStableIds(hasStableIds)
        primaryAdapter.setHasStableIds(hasStableIds)
        footerAdapter.setHasStableIds(hasStableIds)
    }

    /**
     * Detach all adapters from the view when the view itself is detached from the UI.
     *
     * @param recyclerView The recycler view to detach from.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        headerAdapter.onDetachedFromRecyclerView(recyclerView)
        primaryAdapter.onDetachedFromRecyclerView(recyclerView)
        footerAdapter.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Mark the header as visible and make sure that the view is rebuilt entirely.
     */
    fun showHeader() {
        isHeaderVisible = true
        notifyDataSetChanged()
    }

    /**
     * Mark the header as invisible and make sure that the view is rebuilt entirely.
     */
    fun hideHeader() {
        isHeaderVisible = false
        notifyDataSetChanged()
    }

    /**
     * Footer adapter for rendering a single item below the main list.
     *
     * @param <VH> The view holder that holds the views in the row.
     * @constructor Creates a footer recycler view adapter.
     *
     * @param create How new view holders are created.
     * @param bind How view holders are bound to data.
     */
    open class FooterRecyclerViewAdapter<VH : RecyclerView.ViewHolder>(
        val create: (ViewGroup) -> VH,
        val bind: (VH) -> Unit
    ) : RecyclerView.Adapter<VH>() {

        override fun onBindViewHolder(holder: VH, position: Int) {
            bind(holder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return create(parent)
        }

        override fun getItemCount(): Int {
            return 1
        }

        override fun getItemViewType(position: Int): Int {
            return 1
        }
    }

    /**
     * Header adapter for rendering a single item above the main list.
     *
     * @param <VH> The view holder that holds the views in the row.
     * @constructor Creates a header recycler view adapter.
     *
     * @param create How new view holders are created.
     * @param bind How view holders are bound to data.
     */
    open class HeaderRecyclerViewAdapter<VH : RecyclerView.ViewHolder>(
        val create: (ViewGroup) -> VH,
        val bind: (VH) -> Unit
        ) : RecyclerView.Adapter<VH>() {

        override fun onBindViewHolder(holder: VH, position: Int) {
            bind(holder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return create(parent)
        }

        override fun getItemCount(): Int {
            return 1
        }

        override fun getItemViewType(position: Int): Int {
            return 2
        }
    }
}
