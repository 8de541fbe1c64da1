/*
 * Lists toolbox topics in a searchable list, and tapping a row opens a ToolboxTalkController for
 * that topic. The controller's view model comes from the create overload that takes database
 * metadata, the account manager, the topic id and the project id, with no talk id.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.model.ToolboxTopic
import com.elrilix.whitelabel.viewmodel.ToolboxTalkViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTopicListViewModel

/**
 * displays a list of toolbox topics for selecting
 */
class ToolboxTopicListController : SearchableListController<ToolboxTopic, ToolboxTopicListViewModel> {

    constructor(viewModel: ToolboxTopicListViewModel) : super(viewModel)
    constructor(bundle: Bundle) : super(bundle)

    override fun bindViewHolder(viewHolder: ViewHolder, data: ToolboxTopic) {
        super.bindViewHolder(viewHolder, data)

        viewHolder.run {
            // The listener is set again on every bind, so a recycled row opens the topic now bound
            // to it; null topic or project ids throw on tap.
            itemView.setOnClickListener {
                router.pushController(
                        RouterTransaction.with(ToolboxTalkController(ToolboxTalkViewModel.create(viewModel.dbMetadata, viewModel.accountManager, data.id!!, viewModel.project.id!!)))
                                .pushChangeHandler(HorizontalChangeHandler())
                                .popChangeHandler(HorizontalChangeHandler())
                )
            }
        }
    }
}
