/*
 * Shows a searchable list of projects and opens a project's detail screen when its row is tapped.
 * Row binding is left to the parent list controller; the override only adds the click handler,
 * which pushes a new controller with horizontal slide transitions.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.viewmodel.ProjectListViewModel
import com.elrilix.whitelabel.viewmodel.ProjectViewModel

class ProjectListController : SearchableListController<Project, ProjectListViewModel> {
	constructor(bundle: Bundle) : super(bundle)

	constructor(viewModel: ProjectListViewModel) : super(viewModel)

	override fun bindViewHolder(viewHolder: ViewHolder, data: Project) {
		super.bindViewHolder(viewHolder, data)
		// Each bind replaces the listener, so a recycled row always opens the project it currently
		// shows.
		viewHolder.itemView.setOnClickListener {
			router.pushController(
					RouterTransaction.with(ProjectController(ProjectViewModel.create(data)))
							.pushChangeHandler(HorizontalChangeHandler())
							.popChangeHandler(HorizontalChangeHandler())
			)
		}
	}
}
