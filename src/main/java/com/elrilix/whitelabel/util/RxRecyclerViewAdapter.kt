/*
 * RecyclerView adapter fed by an Observable of whole lists. Each list, limited by the given
 * lifecycle transformer, replaces the adapter's contents on the main thread and triggers a full
 * refresh. The adapter does not bind views itself. Each bind first signals the holder's
 * willRecycleSubject, so subscriptions tied to its previous item can end. It then pushes holder,
 * position and item onto viewBindingSubject for subscribers to render. Every holder comes from one
 * factory; viewTypeFactory only reports view types.
 */
package com.elrilix.whitelabel.util

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import rx.Observable
import rx.Observable.Transformer
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.subjects.PublishSubject

open class RxRecyclerViewAdapter<ViewHolder: RxViewHolder, DataType>(
        data: Observable<List<DataType>>,
        lifecycleTransformer: Transformer<List<DataType>, List<DataType>>,
        private val viewHolderFactory: (parent: ViewGroup) -> ViewHolder,
        val viewTypeFactory: (position: Int) -> Int = { 0 }): RecyclerView.Adapter<ViewHolder>() {
    val viewBindingSubject = PublishSubject.create<ViewBindingData<ViewHolder, DataType>>()

    val data = Variable<List<DataType>>(emptyList())

    init {
        data.compose(lifecycleTransformer)
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureDrop()
                .filterNotNull()
                .subscribe { events ->
                    this.data.value = events
                    onDataChanged()
                }
    }

    override fun getItemCount() = data.value.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return viewHolderFactory(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.willRecycleSubject.onNext(null)

        viewBindingSubject.onNext(ViewBindingData(holder, position, data.value[position]))
    }

    // Open so subclasses can replace the full refresh with finer change notifications.
    open fun onDataChanged() {
        this.notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return viewTypeFactory(position)
    }
}
