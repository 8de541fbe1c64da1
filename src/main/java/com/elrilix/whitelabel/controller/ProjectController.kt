/*
 * Shows a project's sections as a list and opens the matching list screen when a row or one of its
 * buttons is tapped. onBindView feeds the view model's row items into an adapter, then for each
 * bound row sets the title, wires the click handlers and subscribes the row to the shared
 * expandedPosition value, so that only the row at that position shows its expanded panel. Tapping
 * an expandable row logs analytics through onExpandableItemClick and toggles expansion. Other taps
 * go to onRowClick, which logs an event, builds a view model from the project or its id, and
 * pushes the next controller with horizontal transitions. The rows' expansion subscriptions are
 * gathered in one CompositeSubscription that is released when the lifecycle ends.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.util.RxRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.CategoryListViewModel
import com.elrilix.whitelabel.viewmodel.FileCabinetFolderListViewModel
import com.elrilix.whitelabel.viewmodel.FormListViewModel
import com.elrilix.whitelabel.viewmodel.ObservationListViewModel
import com.elrilix.whitelabel.viewmodel.ProcedureListViewModel
import com.elrilix.whitelabel.viewmodel.ProcessFlowListViewModel
import com.elrilix.whitelabel.viewmodel.ProjectItemViewModel
import com.elrilix.whitelabel.viewmodel.ProjectViewModel
import com.elrilix.whitelabel.viewmodel.ReportListViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTalkListViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTopicListViewModel
import com.elrilix.whitelabel.widget.ExpandableProjectView
import rx.Observable
import rx.lang.kotlin.PublishSubject
import rx.lang.kotlin.addTo
import rx.subscriptions.CompositeSubscription

class ProjectController : BaseController<ProjectViewModel> {

    override val layoutResId: Int = R.layout.controller_project

    override val menuResId: Int = R.menu.support_home

    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: ProjectViewModel) : super(viewModel)

    override fun onBindView(view: View) {
        super.onBindView(view)

        // Observable.just gives the adapter the rowItems list read at bind time as a single
        // emission. The factory inflates row_project without attaching it to the parent and leaves
        // attaching to the RecyclerView.
        val adapter = RxRecyclerViewAdapter<ViewHolder, ProjectItemViewModel>(
                data = Observable.just(viewModel.rowItems),
                lifecycleTransformer = bindToLifecycle(),
                viewHolderFactory = { parent ->
                    val context = parent.context
                    val inflater = LayoutInflater.from(context)
                    val view = inflater.inflate(R.layout.row_project, parent, false)

                    ViewHolder(view)
                }
        )

        // Setup recycler view
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        // This tells RecyclerView that changes to the adapter's contents do not change the
        // RecyclerView's own size, so it can skip a full relayout when items change.
        recyclerView.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // This collects the expandedPosition subscription that every bound row adds below.
        val subscription = CompositeSubscription()

        // Release the per-row subscriptions when the controller lifecycle ends
        PublishSubject<Unit>()
                .bindToLifecycle(this)
                .subscribe(
                        {
                        },
                        {
                        },
                        {
                            // Only the completion callback does any work, because nothing is ever
                            // sent into the subject. When the lifecycle binding ends the stream,
                            // this unsubscribes every row's expansion subscription at once.
                            subscription.unsubscribe()
                        }
                )

        // Bind recycler view events
        adapter.viewBindingSubject.asObservable()
                .bindToLifecycle(this)
                .subscribe { data ->

                    data.viewHolder.textView.text = viewModel.title(data.data)
                    // The title tap branches on the row kind. Expandable rows toggle their panel,
                    // while plain rows collapse any open panel and navigate at once.
                    data.viewHolder.textView.setOnClickListener {
                        if (data.data.expandable) {
                            // Analytics is logged before the toggle, so the event fires on both
                            // expanding and collapsing taps.
                            onExpandableItemClick(expandableItem = data.data, projectId = viewModel.project.id.toString())
                            // For example, if row 2 is open, tapping row 2 sets -1, which matches
                            // no position, so it collapses. Tapping row 4 instead sets 4, which
                            // opens row 4 and also closes row 2, because row 2's subscription now
                            // sees 4 and not 2.
                            viewModel.expandedPosition.value = if (viewModel.expandedPosition.value != data.position) data.position else -1
                        } else {
                            // Collapse expanded position, if any
                            viewModel.expandedPosition.value = -1

                            // On standard row click, open the create flow for the row
                            onRowClick(data.data, false)
                        }
                    }

                    // Edit passes forEdit = true and create passes false. The create button takes
                    // the same path as tapping a plain row.
                    data.viewHolder.btnEdit.setOnClickListener {
                        onRowClick(data.data, true)
                    }
                    data.viewHolder.btnCreate.setOnClickListener {
                        onRowClick(data.data, false)
                    }

                    // takeUntil ends this subscription when the holder is about to be recycled, so
                    // a reused holder stops reacting for its old position. The next bind then adds
                    // a fresh subscription for the new position.
                    viewModel.expandedPosition.asObservable()
                            .takeUntil(data.viewHolder.willRecycleSubject)
                            .subscribe {
                                // This runs on every emission, so each visible row updates itself
                                // and no row has to be collapsed directly.
                                data.viewHolder.expandableProjectView.expanded = it == data.position
                            }
                            .addTo(subscription)
                }
    }

    /**
     * The views are looked up once per holder. The !! makes construction throw if row_project
     * lacks any of these ids.
     */
    class ViewHolder(view: View) : RxViewHolder(view) {

        val expandableProjectView = view.findViewById<ExpandableProjectView>(R.id.expandableProjectView)!!

        val textView = view.findViewById<TextView>(R.id.textView)!!

        val btnEdit = view.findViewById<Button>(R.id.btnEdit)!!

        val btnCreate = view.findViewById<Button>(R.id.btnCreate)!!
    }

    // MARK: - Event Handlers

    fun onRowClick(viewModel: ProjectItemViewModel, forEdit: Boolean) {
        // Create controller for clicked row
        val controller = when (viewModel) {
            // The when is used as an expression, so each ProjectItemViewModel case must produce a
            // controller. Each branch logs an event with the project id as text, which reads
            // "null" for a null id. Branches that build from the id then throw
            // NullPointerException before any navigation happens.
            ProjectItemViewModel.FILE_CABINET -> {
                this.viewModel.analytics.eventTapFileCabinet(this.viewModel.project.id.toString())
                val fileCabinetViewModel = FileCabinetFolderListViewModel.create(this.viewModel.project.id ?: throw NullPointerException())
                FolderListController(fileCabinetViewModel)
            }
            ProjectItemViewModel.INSPECTIONS -> {
                // forEdit chooses between the list of existing observations, keyed by project id,
                // and the category list used to start a new one, which takes the whole project.
                if (forEdit) {
                    this.viewModel.analytics.eventTapEditObservations(this.viewModel.project.id.toString())
                    val observationsViewModel = ObservationListViewModel.create(this.viewModel.project.id ?: throw NullPointerException())
                    ObservationListController(observationsViewModel)
                } else {
                    this.viewModel.analytics.eventTapNewObservations(this.viewModel.project.id.toString())
                    // This branch takes the project itself rather than its id, so no null check on
                    // the id happens here.
                    val observationCategoryViewModel = CategoryListViewModel.create(this.viewModel.project)
                    CategoryListController(observationCategoryViewModel)
                }
            }
            ProjectItemViewModel.MOBILE_FORMS -> {
                // This uses the same split as the inspections branch: reports by id for edit, and
                // the form list built from the project for create.
                if (forEdit) {
                    this.viewModel.analytics.eventTapEditMobileForms(this.viewModel.project.id.toString())
                    val reportsViewModel = ReportListViewModel.create(this.viewModel.project.id ?: throw NullPointerException())
                    ReportListController(reportsViewModel)
                } else {
                    this.viewModel.analytics.eventTapNewMobileForms(this.viewModel.project.id.toString())
                    val formListViewModel = FormListViewModel.create(this.viewModel.project)
                    FormListController(formListViewModel)
                }
            }
            // forEdit is ignored here, so edit, create and a plain tap all open the same file
            // list.
            ProjectItemViewModel.PROCEDURES -> {
                this.viewModel.analytics.eventTapProcedures(this.viewModel.project.id.toString())
                val proceduresViewModel = ProcedureListViewModel.create(this.viewModel.project.id ?: throw NullPointerException())
                FileListController(proceduresViewModel)
            }
            // The edit path opens existing toolbox talks by id, while create opens the topic list
            // built from the project.
            ProjectItemViewModel.TOOLBOX_TALKS -> {
                if (forEdit) {
                    this.viewModel.analytics.eventTapEditToolboxTalks(this.viewModel.project.id.toString())
                    val toolboxTalkViewModel = ToolboxTalkListViewModel.create(this.viewModel.project.id ?: throw NullPointerException())
                    ToolboxTalkListController(toolboxTalkViewModel)
                } else {
                    this.viewModel.analytics.eventTapNewToolboxTalks(this.viewModel.project.id.toString())
                    val toolboxTopicViewModel = ToolboxTopicListViewModel.create(this.viewModel.project)
                    ToolboxTopicListController(toolboxTopicViewModel)
                }
            }
            // Like procedures, this reuses FileListController, here with a process-flow view
            // model, and ignores forEdit.
            ProjectItemViewModel.PROCESS_FLOWS -> {
                this.viewModel.analytics.eventTapProcessFlow(this.viewModel.project.id.toString())
                val processFlowsViewModel = ProcessFlowListViewModel.create(this.viewModel.project.id ?: throw NullPointerException())
                FileListController(processFlowsViewModel)
            }
        }

        // Go to next controller
        router.pushController(
                RouterTransaction.with(controller)
                        .pushChangeHandler(HorizontalChangeHandler())
                        .popChangeHandler(HorizontalChangeHandler())
        )
    }

    /**
     * This only records analytics and never navigates. Expansion itself is handled by the caller
     * through expandedPosition.
     */
    fun onExpandableItemClick(expandableItem: ProjectItemViewModel, projectId: String) {
        when (expandableItem) {
            // File cabinet, procedures and process flows log nothing on an expand tap.
            ProjectItemViewModel.FILE_CABINET -> { }
            ProjectItemViewModel.INSPECTIONS -> {
                viewModel.analytics.eventTapObservations(projectId)
            }
            ProjectItemViewModel.MOBILE_FORMS -> {
                viewModel.analytics.eventTapMobileForms(projectId)
            }
            ProjectItemViewModel.PROCEDURES -> { }
            ProjectItemViewModel.TOOLBOX_TALKS -> {
                viewModel.analytics.eventTapToolboxTalks(projectId)
            }
            ProjectItemViewModel.PROCESS_FLOWS -> { }
        }
    }
}
