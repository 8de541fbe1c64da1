/*
 * Lists categories in a searchable list. Binding a row focuses the search field and logs a
 * category-search analytics event when that field is clicked. It also makes a tap on the row push
 * an observation screen for that category, with horizontal transitions in both directions.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.viewmodel.CategoryListViewModel
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

class CategoryListController : SearchableListController<Category, CategoryListViewModel> {
    /**
     * Both constructors hand their argument straight to SearchableListController, either a view
     * model or a saved bundle.
     */
    constructor(viewModel: CategoryListViewModel) : super(viewModel)
    constructor(bundle: Bundle) : super(bundle)

    override fun bindViewHolder(viewHolder: SearchableListController.ViewHolder, data: Category) {
        super.bindViewHolder(viewHolder, data)

        // This runs on every row bind, not once per screen.
        etSearch.requestFocus()

        etSearch.setOnClickListener { viewModel.analytics.eventUsedObservationCategorySearch("${data.id}") }

        viewHolder.itemView.setOnClickListener {
            // data.id must be non-null here, or !! throws. The observation view model is built
            // from this list's db, metadata and project together with the tapped category's id.
            router.pushController(RouterTransaction.with(ObservationController(ObservationViewModel.create(viewModel.db,viewModel.dbMetadata,viewModel.project,data.id!!)))
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler())
            )
        }
    }
}
