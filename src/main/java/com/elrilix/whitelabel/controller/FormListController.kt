/*
 * Lists forms with search and opens a tapped form in its own controller.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.viewmodel.FormListViewModel
import com.elrilix.whitelabel.viewmodel.FormViewModel

class FormListController : SearchableListController<Form, FormListViewModel> {
    constructor(viewModel: FormListViewModel) : super(viewModel)
    constructor(bundle: Bundle) : super(bundle)

    /**
     * The click listener is replaced on each bind, so a reused row opens the form it now shows.
     */
    override fun bindViewHolder(viewHolder: ViewHolder, data: Form) {
        super.bindViewHolder(viewHolder, data)
        viewHolder.itemView.setOnClickListener {
            // Both ids must be non-null when the row is tapped, or !! throws.
            val model = FormViewModel.create(viewModel.dbMetadata, viewModel.accountManager, data.id!!, viewModel.project.id!!)
            // Horizontal handlers slide the form in on push and back out on pop.
            router.pushController(RouterTransaction.with(FormController(model))
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler())
            )
        }
    }
}
