/*
 * A RecyclerView adapter that diffs each list emitted by the data observable against the previous
 * one with DiffUtil, then dispatches item-level changes instead of a full refresh. Subclasses
 * decide identity and content equality through the two abstract methods, which also receive both
 * positions. oldList and newList are shared between the subscription and the diff callback.
 */
package com.elrilix.whitelabel.util

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import rx.Observable

abstract class RxDiffRecyclerViewAdapter<ViewHolder : RxViewHolder, DataType>(
        data: Observable<List<DataType>>,
        lifecycleTransformer: Observable.Transformer<List<DataType>, List<DataType>>,
        viewHolderFactory: (ViewGroup) -> ViewHolder,
        viewTypeFactory: (Int) -> Int = { 0 }) : RxRecyclerViewAdapter<ViewHolder, DataType>(data, lifecycleTransformer, viewHolderFactory, viewTypeFactory) {

    private val diffUtilCallback = object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // The casts are unchecked; DiffUtil only asks for indexes within the sizes reported
            // below.
            return this@RxDiffRecyclerViewAdapter.areItemsTheSame(oldList?.get(oldItemPosition) as DataType, newList?.get(newItemPosition) as DataType, oldItemPosition, newItemPosition)
        }

        override fun getOldListSize(): Int {
            // On the first emission oldList is null, so every item in the new list is reported as
            // inserted.
            return oldList?.size ?: 0
        }

        override fun getNewListSize(): Int {
            return newList?.size ?: 0
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return this@RxDiffRecyclerViewAdapter.areContentsTheSame(oldList?.get(oldItemPosition) as DataType, newList?.get(newItemPosition) as DataType, oldItemPosition, newItemPosition)
        }
    }

    private var oldList: List<DataType>? = null
    private var newList: List<DataType>? = null

    init {
        // The diff, with move detection on, is computed on whichever thread emits, and the
        // lifecycle transformer decides when emissions stop.
        this.data.asObservable().compose(lifecycleTransformer).subscribe {
            // The lists must shift in this order before diffing, or the callback would compare the
            // new list against itself.
            oldList = newList
            newList = it
            DiffUtil.calculateDiff(diffUtilCallback, true).dispatchUpdatesTo(this)
        }
    }

    abstract fun areContentsTheSame(oldItem: DataType?, newItem: DataType?, oldPosition: Int, newPosition: Int): Boolean

    abstract fun areItemsTheSame(oldItem: DataType?, newItem: DataType?, oldPosition: Int, newPosition: Int): Boolean
}
