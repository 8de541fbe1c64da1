/*
 * Presents several RecyclerView adapters as one list by placing their items one after another.
 * Each outer position is located by summing the wrapped adapters' item counts in order, and the
 * index of the owning adapter serves as the item view type. Holder-based callbacks such as
 * recycling and window attach use that view type to reach the adapter that created the holder.
 * Each registered observer gets one proxy per wrapped adapter, and each proxy shifts that
 * adapter's change positions into outer positions.
 */
package com.elrilix.whitelabel.util

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class WrapperRecyclerViewAdapter(vararg val wrappedAdapters: RecyclerView.Adapter<RecyclerView.ViewHolder>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Keyed by the outer observer; each list holds its proxies in wrappedAdapters order, so list
	 * index equals adapter index at unregister time.
	 */
	private val observers = LinkedHashMap<RecyclerView.AdapterDataObserver, List<RecyclerView.AdapterDataObserver>>()

	private fun getWrappedAdapter(position: Int): RecyclerView.Adapter<RecyclerView.ViewHolder> {
		return wrappedAdapters[getWrappedAdapterIndex(position)]
	}

	// Index of the wrapped adapter whose cumulative item range contains the position
	private fun getWrappedAdapterIndex(position: Int): Int {
		// With counts [3, 2], position 4 gives running totals 3 and then 5, so index 1 is
		// returned; position 5 throws. Empty adapters never push the total past a position, so
		// they are never chosen.
		var previousAdapterTotalItemCount = 0
		return wrappedAdapters
				.indexOfFirst {
					previousAdapterTotalItemCount += it.itemCount
					return@indexOfFirst previousAdapterTotalItemCount > position
				}
				.let {
					if (it == -1) throw RuntimeException("Invalid position: $position")
					return@let it
				}
	}

	private fun getWrappedPosition(position: Int): Int {
		// Subtracts the counts of all earlier adapters; for index 0 the range is empty and the sum
		// is 0. With counts [3, 2], position 4 becomes 1.
		return position - (0..getWrappedAdapterIndex(position) - 1)
				.sumBy { wrappedAdapters[it].itemCount }
	}

	internal fun getUnwrappedPosition(adapterIndex: Int, position: Int): Int {
		// Uses the counts at call time, so a notification maps through the current sizes of
		// earlier adapters; with counts [3, 2], (1, 1) gives 4.
		return (0..adapterIndex - 1).sumBy {
			wrappedAdapters[it].itemCount
		} + position
	}

	override fun getItemCount(): Int = wrappedAdapters.sumBy { it.itemCount }

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		getWrappedAdapter(position).onBindViewHolder(holder, getWrappedPosition(position))
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// viewType is an adapter index here, and that index is what the wrapped adapter receives
		// as its view type.
		return wrappedAdapters[viewType]
				.onCreateViewHolder(parent, viewType)
	}

	override fun getItemViewType(position: Int): Int {
		return getWrappedAdapterIndex(position)
	}

	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		// itemViewType is the adapter index set by getItemViewType, so this routes back to the
		// creating adapter.
		wrappedAdapters[holder.itemViewType].onViewRecycled(holder)
	}

	override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
		return wrappedAdapters[holder.itemViewType].onFailedToRecycleView(holder)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
		getWrappedAdapter(position).onBindViewHolder(holder, getWrappedPosition(position), payloads)
	}

	override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
		wrappedAdapters[holder.itemViewType].onViewDetachedFromWindow(holder)
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		wrappedAdapters.forEach { it.onAttachedToRecyclerView(recyclerView) }
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		super.onDetachedFromRecyclerView(recyclerView)
		wrappedAdapters.forEach { it.onDetachedFromRecyclerView(recyclerView) }
	}

	override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
		// The super registration delivers the wrapper's own notifications, while the proxies
		// forward notifications from the wrapped adapters.
		super.registerAdapterDataObserver(observer)
		observers[observer] = wrappedAdapters.mapIndexed { index, it ->
			object : RecyclerView.AdapterDataObserver() {
				override fun onChanged() {
					observer.onChanged()
				}

				override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
					observer.onItemRangeChanged(getUnwrappedPosition(index, positionStart), itemCount)
				}

				override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
					observer.onItemRangeChanged(getUnwrappedPosition(index, positionStart), itemCount, payload)
				}

				override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
					observer.onItemRangeInserted(getUnwrappedPosition(index, positionStart), itemCount)
				}

				override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
					observer.onItemRangeRemoved(getUnwrappedPosition(index, positionStart), itemCount)
				}

				override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
					observer.onItemRangeMoved(getUnwrappedPosition(index, fromPosition), getUnwrappedPosition(index, toPosition), itemCount)
				}
			}.apply { it.registerAdapterDataObserver(this) }
		}
	}

	override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
		super.unregisterAdapterDataObserver(observer)
		// Throws if the observer was never registered through this adapter.
		observers.remove(observer)!!
				.forEachIndexed { index, adapterDataObserver ->
					wrappedAdapters[index].unregisterAdapterDataObserver(adapterDataObserver)
				}
	}

	override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
		wrappedAdapters[holder.itemViewType].onViewAttachedToWindow(holder)
	}

	override fun getItemId(position: Int): Long {
		// Item ids are the outer positions.
		return position.toLong()
	}
}
