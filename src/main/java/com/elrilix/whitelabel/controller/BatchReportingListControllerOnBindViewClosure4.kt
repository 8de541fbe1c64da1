/*
 * Binds the "All" row of the projects list. It draws the row on the secondary list background with
 * the localized "all" label and sets its check box from projectsAllSelected. A click on the row
 * flips the box and the view model flag, then updates the project set to match.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.util.ViewBindingData
import com.jakewharton.rxbinding.view.clicks
import rx.functions.Action1

internal class BatchReportingListControllerOnBindViewClosure4(val controller: BatchReportingListController) : Action1<ViewBindingData<ProjectsViewHolder, String>> {
    override fun call(t: ViewBindingData<ProjectsViewHolder, String>) {
        t.viewHolder.apply {
            itemView.setBackgroundColor(controller.getColor(R.color.secondaryListBackground))
            projectsName.text = controller.resources!!.getString(R.string.all)
            checkBox.isChecked = controller.viewModel.projectsAllSelected.value
            rootView.clicks().subscribe {
                // Reads the old state first, so the box, the flag and addToProjectsSetFromAll all
                // receive the same new value.
                val isChecked = checkBox.isChecked
                checkBox.isChecked = !isChecked
                controller.viewModel.projectsAllSelected.value = !isChecked
                controller.addToProjectsSetFromAll(!isChecked)
            }
        }
    }
}
