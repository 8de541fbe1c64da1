/*
 * Specialization for a single view with no data: Unit fills the item slot, and subclasses
 * implement only the parameterless factory.
 */
package com.elrilix.whitelabel.util

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SingleViewRecyclerViewAdapter<VH: RecyclerView.ViewHolder>: SingleItemRecyclerViewAdapter<VH, Unit>(Unit) {
    abstract fun createAndBindViewHolder(parent: ViewGroup): VH

    override fun createAndBindViewHolder(parent: ViewGroup, item: Unit): VH {
        return createAndBindViewHolder(parent)
    }
}
