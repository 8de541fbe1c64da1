/*
 * Shows a list of items tracked by offline synchronization, with each row's title, date, type
 * label and whether it has finished syncing. Rows come from the view model's listData stream
 * through an RxRecyclerViewAdapter, and each binding event from the adapter colours the row and
 * fills it in through bindViewHolder. Tapping a row only reports the selected item to the view
 * model. The controller watches five open* values on the view model and, for each non-null one,
 * clears it and pushes the matching detail controller with a horizontal transition.
 */
package com.elrilix.whitelabel.controller.offline_sync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.AssignedIssueController
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.controller.LessonController
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.controller.ToolboxTalkController
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.showOfflineSyncManagerExplanationDialog
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.util.RxRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.viewmodel.AssignedIssueViewModel
import com.elrilix.whitelabel.viewmodel.FormViewModel
import com.elrilix.whitelabel.viewmodel.LessonViewModel
import com.elrilix.whitelabel.viewmodel.ObservationViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTalkViewModel
import com.elrilix.whitelabel.viewmodel.offline_sync.OfflineSyncViewModel
import com.elrilix.whitelabel.viewmodel.offline_sync.SyncIssueRowViewModel
import com.elrilix.whitelabel.widget.CCSProgressView
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import conductor.butterknife.bindView

import rx.Observable

class OfflineSyncController : BaseController<OfflineSyncViewModel> {
    val recyclerView by bindView<RecyclerView>(R.id.recyclerView)

    override val layoutResId = R.layout.controller_offline_sync


    /**
     * Conductor uses the Bundle constructor to recreate the controller from saved state; the
     * view-model constructor is for creating the screen directly.
     */
    constructor(args: Bundle) : super(args)

    constructor(viewModel: OfflineSyncViewModel) : super(viewModel)

    override val menuResId = R.menu.support_home

    override fun onBindView(view: View) {
        super.onBindView(view)
        // The adapter redraws from listData, stops with this controller's lifecycle, and builds
        // rows with viewHolder; binding is not done here but through viewBindingSubject below.
        val adapter = RxRecyclerViewAdapter(viewModel.listData.asObservable(), bindToLifecycle(),{ viewHolder(it) })
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        adapter.viewBindingSubject.asObservable()
                .bindToLifecycle(this)
                .subscribe {
                    // Rows alternate colours by position, so position 0 gets
                    // secondaryListBackground, 1 gets primaryListBackground, 2 gets secondary
                    // again.
                    it.viewHolder.itemView.setBackgroundColor(getColor(
                        if (it.position % 2 == 0) {
                            R.color.secondaryListBackground
                        } else {
                            R.color.primaryListBackground
                        }
                    ))
                    bindViewHolder(it.viewHolder, it.data)
                }

        view.findViewById<Button>(R.id.btnExplanation).setOnClickListener {
            val explanationDialogText = resources!!.getString(R.string.explanation_dialog_text)
            // The dialog gets the explanation text and a callback that calls launchSupport.
            showOfflineSyncManagerExplanationDialog(explanationDialogText) { launchSupport() }
        }

        // Each open* handler sets its value back to null before navigating, so a given item is
        // handled once, and the null check skips the cleared value.
        viewModel.openReport.asObservable()
                .bindToLifecycle(this)
                .subscribe {
                    if (it != null) {
                        viewModel.openReport.value = null
                        openReport(it)
                    }
                }

        viewModel.openToolbox.asObservable()
                .bindToLifecycle(this)
                .subscribe {
                    if (it != null) {
                        viewModel.openToolbox.value = null
                        openToolboxTalk(it)
                    }
                }
        viewModel.openLesson.asObservable()
                .bindToLifecycle(this)
                .subscribe {
                    if (it != null) {
                        viewModel.openLesson.value = null
                        openLesson(it)
                    }
                }
        viewModel.openObservation.asObservable()
                .bindToLifecycle(this)
                .subscribe {
                    if (it != null) {
                        viewModel.openObservation.value = null
                        openObservation(it)
                    }
                }

        // The question is read from openQuestion when the answer arrives, so openQuestion must
        // already hold a non-null value; otherwise the !! in openAssignedIssue throws.
        viewModel.openAnswer.asObservable()
                .bindToLifecycle(this)
                .subscribe {
                    if(it != null) {
                        viewModel.openAnswer.value = null
                        openAssignedIssue(it, viewModel.openQuestion.value)
                    }
            }
    }

    fun viewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_offline_sync_items, parent, false)
        return ViewHolder(view)
    }

    fun bindViewHolder(viewHolder: ViewHolder, data: SyncIssueRowViewModel) {
        viewHolder.tvTitle.text = data.title
        viewHolder.tvDate.text = data.formattedDate
        viewHolder.tvType.text =  parseItemType(data.type, viewModel)
        // A synced row shows the check image and removes the progress view; an unsynced row hides
        // the image but keeps its space, and shows the progress view.
        viewHolder.imvSynched.visibility = if(data.syncStatus) View.VISIBLE else View.INVISIBLE
        viewHolder.syncProgress.visibility = if(data.syncStatus) View.GONE else View.VISIBLE
        viewHolder.root.setOnClickListener {
            // The click only passes the row's syncItem to the view model; this method starts no
            // navigation itself.
            viewModel.onSyncRowSelected(data.syncItem)
        }
    }

    /**
     * Turns a synchronization type into a singular label from the view model's config. ANSWER
     * reuses the observation label with the prefix "Assigned ", and any type not listed shows its
     * enum constant name.
     */
    private fun parseItemType(type: SynchronizationType, viewModel: OfflineSyncViewModel): String {
        return when (type) {
            SynchronizationType.REPORT -> viewModel.config.mobileFormsSingle
            SynchronizationType.OBSERVATION -> viewModel.config.observationsSingle
            SynchronizationType.ANSWER -> "Assigned " + viewModel.config.observationsSingle
            SynchronizationType.TOOLBOX_TALK -> viewModel.config.toolboxTalksSingle
            SynchronizationType.LESSON -> viewModel.config.lessonsLearnedSingle
            else -> type.name
        }
    }

    private fun openReport(report: Report) {
        // report._id must be non-null or this throws; a null report.id is passed as -1.
        router.pushController(RouterTransaction.with(FormController(FormViewModel.create(report.externalFormId, report._id!!, report.id ?: -1)))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler()))
    }

    private fun openToolboxTalk(toolboxTalk: ToolboxTalk) {
        // toolboxTalk._id is asserted non-null, so a talk without a local id throws here.
        router.pushController(RouterTransaction.with(ToolboxTalkController(ToolboxTalkViewModel.create(toolboxTalk.externalProjectId, toolboxTalk.externalTopicId, toolboxTalk._id!!)))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler()))
    }


    private fun openLesson(lesson: Lesson) {
        // lesson._id is passed as it is, with no non-null assertion, unlike the other open
        // methods.
        router.pushController(RouterTransaction.with(LessonController(LessonViewModel.create(lesson._id)))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler()))

    }


    private fun openObservation(observation: Observation) {
        // The observation needs a non-null _id and passes its project's id; the third argument is
        // always null from this screen.
        router.pushController(RouterTransaction.with(ObservationController(ObservationViewModel.create(observation._id!!, observation.project.id, null)))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler()))
    }

    private fun openAssignedIssue(answer: Answer, question: Question?) {
        // question is nullable in the signature but asserted non-null here, which is the
        // precondition noted in onBindView.
        router.pushController(RouterTransaction.with(AssignedIssueController(AssignedIssueViewModel.create(answer, question!!)))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler()))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The system home/up item is consumed and does nothing, so the up arrow does not
            // navigate back from this screen.
            android.R.id.home -> {
                return true
            }
            // R.id.home is the item from the support_home menu and calls goHome.
            R.id.home -> {
                goHome()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Holds one row's views, bound lazily by id from the inflated row_offline_sync_items layout;
     * root is the whole row and receives the click listener.
     */
    class ViewHolder(view: View) : RxViewHolder(view) {
        val root: View = view
        val tvTitle by bindView<TextView>(R.id.tvTitle)
        val tvDate by bindView<TextView>(R.id.tvDate)
        val tvType by bindView<TextView>(R.id.tvType)
        val imvSynched by bindView<ImageView>(R.id.imvSynched)
        val syncProgress by bindView<CCSProgressView>(R.id.syncProgress)
    }
}
