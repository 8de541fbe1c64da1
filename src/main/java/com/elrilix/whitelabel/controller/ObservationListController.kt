/*
 * Observation list screen built on the searchable list controller. Rows are inflated with a date
 * label and a progress indicator, and each row is filled from one observation. Tapping a row
 * pushes a detail controller for that observation and the current project, with horizontal
 * transitions both ways.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.bindView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.viewmodel.ObservationListViewModel
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

class ObservationListController : SearchableListController<Observation, ObservationListViewModel> {

    constructor(viewModel: ObservationListViewModel) : super(viewModel)
    constructor(bundle: Bundle) : super(bundle)

    /**
     * Adds the date label and the sync progress view to the base row holder; each view is looked
     * up lazily by id.
     */
    class ObservationViewHolder(view: View) : SearchableListController.ViewHolder(view) {
        val tvDate: TextView by bindView(R.id.tvDate)
        val progressView: View by bindView(R.id.progress)
    }

    override fun viewHolder(parent: ViewGroup): ObservationViewHolder {
        return ObservationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_searchable_list_with_detail, parent, false))
    }


    override fun bindViewHolder(viewHolder: SearchableListController.ViewHolder, data: Observation) {
        super.bindViewHolder(viewHolder, data)
        viewHolder as ObservationViewHolder

        viewHolder.tvDate.text = DateOnlyDate.format(data.createdAt.time)

        // The progress view stays visible until the observation is synchronised.
        viewHolder.progressView.visible = !data.synchronised

        // This runs for every bound row, so search focus and the search click listener are reset
        // on each bind. The analytics event reports the category of the last observation bound,
        // not of the row the user tapped.
        etSearch.requestFocus()
        etSearch.setOnClickListener {
            viewModel.analytics.eventUsedObservationSearch(data.category.id.toString())
        }
        viewHolder.itemView.setOnClickListener {
            // The non-null assertions throw if either the observation id or the project id is
            // null.
            router.pushController(RouterTransaction.with(
                    ObservationController(
                            ObservationViewModel.create(
                                    data._id!!,
                                    viewModel.getProject().id!!,
                                    null))
            )
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler()))
        }
    }
}
