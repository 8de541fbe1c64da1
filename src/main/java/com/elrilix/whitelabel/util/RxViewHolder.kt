/*
 * Base view holder carrying a subject the adapter signals before each rebind, so per-item
 * subscriptions can end.
 */
package com.elrilix.whitelabel.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import rx.subjects.PublishSubject

abstract class RxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val willRecycleSubject = PublishSubject.create<Void>()
}
