/*
 * Adapter that shows exactly one fixed item. The subclass builds and fills the view in one step
 * when it is created, so binding does nothing.
 */
package com.elrilix.whitelabel.util

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SingleItemRecyclerViewAdapter<VH: RecyclerView.ViewHolder, ItemType>(val item: ItemType): RecyclerView.Adapter<VH>() {
    abstract fun createAndBindViewHolder(parent: ViewGroup, item: ItemType): VH

    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return createAndBindViewHolder(parent, item)
    }

    /**
     * The item never changes, so a recycled holder keeps the content filled in at creation.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {}
}
