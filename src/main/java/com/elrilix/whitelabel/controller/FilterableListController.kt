/*
 * Shows a view model's list data in a RecyclerView whose rows alternate between two background
 * colours. When the view is bound, it builds a ColorChangingRxDiffRecyclerViewAdapter over
 * viewModel.listData and installs it with a linear layout, going through createAdapter so that
 * subclasses can wrap it. A subscription to the adapter's viewBindingSubject colours each row by
 * its position parity and then hands the row to the subclass's bindViewHolder. Subclasses create
 * rows through viewHolder. Both constructors register a listener that hides the keyboard whenever
 * this controller starts a change that is not an enter.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.hideKeyboard
import com.elrilix.whitelabel.util.RxDiffRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.FilterableListViewModel
import conductor.butterknife.bindView
import rx.Observable

abstract class FilterableListController<ListType, ViewModelType: FilterableListViewModel<ListType>, ViewHolder: RxViewHolder> : BaseController<ViewModelType> {

    val recyclerView: RecyclerView by bindView(R.id.recyclerView)

    abstract fun viewHolder(parent: ViewGroup): ViewHolder
    abstract fun bindViewHolder(viewHolder: ViewHolder, data: ListType)

    constructor(bundle: Bundle) : super(bundle) {
        this.addLifecycleListener(object : LifecycleListener() {
            override fun onChangeStart(controller: Controller, changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
                // A non-enter change means this controller is leaving, so the keyboard is
                // dismissed; when no view is attached, view is null and nothing happens.
                if (!changeType.isEnter) view?.let(View::hideKeyboard)
            }
        })
    }

    constructor(viewModel: ViewModelType) : super(viewModel) {
        this.addLifecycleListener(object : LifecycleListener() {
            override fun onChangeStart(controller: Controller, changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
                if (!changeType.isEnter) view?.let(View::hideKeyboard)
            }
        })
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        // bindToLifecycle() supplies the transformer that ties the list stream to this
        // controller's lifecycle, and the row factory defers to the subclass's viewHolder.
        val adapter = ColorChangingRxDiffRecyclerViewAdapter(viewModel.listData, bindToLifecycle(),  { viewHolder(it) })
        with( recyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            // Even if a subclass wraps the adapter here, the colour subscription below still
            // listens on the unwrapped data adapter.
            setAdapter(createAdapter(adapter))
        }
        (adapter).viewBindingSubject.asObservable().bindToLifecycle( this).subscribe {it ->
            it.viewHolder.itemView.setBackgroundColor(this.getColor(when(it.position % 2 == 0) {
                // Even positions get the primary colour and odd positions the secondary one: 0 is
                // primary, 1 is secondary, 2 is primary.
                true -> R.color.primaryListBackground
                else -> R.color.secondaryListBackground
            }))

            // The colour is applied before the subclass binds, so a subclass that sets its own
            // background overrides it.
            bindViewHolder(it.viewHolder, it.data)
        }
    }

    /**
     * By default the data adapter is returned unchanged, cast to the generic adapter type that
     * setAdapter accepts.
     */
    open fun createAdapter(dataAdapter: RxDiffRecyclerViewAdapter<ViewHolder, ListType>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return dataAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    inner class ColorChangingRxDiffRecyclerViewAdapter (
            data: Observable<List<ListType>>,
            lifecycleTransformer: Observable.Transformer<List<ListType>, List<ListType>>,
            viewHolderFactory: (ViewGroup) -> ViewHolder
    ) : RxDiffRecyclerViewAdapter<ViewHolder, ListType>(
            data,
            lifecycleTransformer,
            viewHolderFactory
    ) {
        /**
         * Items are matched by equality alone, so an equal item found at another position counts
         * as the same item.
         */
        override fun areItemsTheSame(oldItem: ListType?, newItem: ListType?, oldPosition: Int, newPosition: Int): Boolean {
            return oldItem == newItem
        }

        // Rows alternate background colours, so a change of position parity needs a rebind.
        override fun areContentsTheSame(oldItem: ListType?, newItem: ListType?, oldPosition: Int, newPosition: Int): Boolean {
            // For example, an equal item moving from 2 to 5 compares parity 0 with 1 and yields
            // false, so the row is rebound with its new colour; a null old item always yields
            // false.
            return oldItem?.equals(newItem) ?: false && oldPosition % 2 == newPosition % 2
        }
    }
}
