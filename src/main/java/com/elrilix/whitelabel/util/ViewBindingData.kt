/*
 * Pairs a view holder with the position and data item it is bound to.
 */
package com.elrilix.whitelabel.util

import androidx.recyclerview.widget.RecyclerView

data class ViewBindingData<ViewHolder : RecyclerView.ViewHolder, DataType>(val viewHolder: ViewHolder, val position: Int, val data: DataType)
