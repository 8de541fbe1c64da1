/*
 * Screen for working on an issue assigned to the user. It reuses the question row layout with the
 * answering and assigning controls hidden. onBindView subscribes the row's widgets to the view
 * model's question, images, answer with internal users, notes, actions, party observed and
 * reference, each bound to the controller's lifecycle. Buttons forward adds to the view model, and
 * resolving is allowed only when the view model reports a valid answer. A connectivity stream
 * feeds the connected flag, which is combined with the images wherever photos are shown.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.model.GeneralAssigned
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.AssignedIssueViewModel
import com.elrilix.whitelabel.widget.AssigneeTextContainer
import com.elrilix.whitelabel.widget.MultiTextContainer
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import rx.Observable
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

/**
 * An issue assigned to the user: the question, its assignees, photos, notes and corrective actions. The
 * assignee adds photos, notes and corrective actions and submits the issue for approval.
 */
class AssignedIssueController : MediaPickingController<AssignedIssueViewModel> {

    override val layoutResId: Int = R.layout.row_question
    override val menuResId: Int = 0

    /**
     * Holds true until the connectivity stream at the end of onBindView reports otherwise.
     */
    val connected: Variable<Boolean> = Variable(true)

    constructor(viewModel: AssignedIssueViewModel) : super(viewModel)

    constructor(bundle: Bundle) : super(bundle)

    override fun onBindView(view: View) {
        super.onBindView(view)

        // answering and assigning belong to the observation screen
        listOf(R.id.ivCopyQuestion, R.id.btnYes, R.id.btnFollowUp, R.id.btnAssignInternal, R.id.btnAssignExternal,
                R.id.btnSendDetailsByEmail, R.id.dividerCopyQuestion, R.id.btnCopyQuestion)
                .forEach { view.findViewById<View>(it).visible = false }

        // Nulls are filtered out, so the question part of the row keeps its last content until a
        // question is present.
        viewModel.question.asObservable()
                .bindToLifecycle(this)
                .filter { it != null }
                .map { it!! }
                .subscribe(AssignedIssueControllerOnBindViewClosure3(view))

        // combineLatest emits only after both the images and the connection flag have produced a
        // value, then again whenever either changes. Photos are therefore redrawn when
        // connectivity changes, not only when images change.
        Observable.combineLatest(viewModel.images.asObservable(), connected.asObservable(), CombinePair<List<Image>, Boolean>())
                .bindToLifecycle(this)
                .subscribe(AssignedIssueControllerOnBindViewClosure5(this, view))

        // The assignee list is rebuilt whenever either the answer or the list of internal users
        // changes.
        Observable.combineLatest(viewModel.answer.asObservable(), viewModel.internalUsers.asObservable(), CombinePair<com.elrilix.whitelabel.model.Answer?, List<InternalUser>>())
                .bindToLifecycle(this)
                .filter(AssignedIssueControllerOnBindViewClosure7)
                .map { pair ->
                    val answer = pair.first!!
                    // Deleted assignees are skipped, and mapNotNull drops any assignee whose user
                    // id matches no internal user. For example, three assignees, one deleted and
                    // one with an unknown user, give one row.
                    answer.internalAssignes.filter { !it.isDeleted }.mapNotNull { assignee ->
                        pair.second.firstOrNull { it.id == assignee.user }?.let { user ->
                            GeneralAssigned(user.firstName, user.lastName, user.email, user.companyName,
                                    assignee.createdAt.toString(), inAssignee = assignee)
                        }
                    }.sortedWith(AssignedIssueControllerOnBindViewSpecialInlinedCompareByClosure8x1<GeneralAssigned>())
                }
                .subscribe(AssignedIssueControllerSamRxFunctionsAction1Closure0 { assigned ->
                    @Suppress("UNCHECKED_CAST")
                    view.findViewById<AssigneeTextContainer>(R.id.containerAssignees).setFields(assigned as List<GeneralAssigned>) {}
                })

        viewModel.notes.asObservable()
                .bindToLifecycle(this)
                .subscribe(AssignedIssueControllerOnBindViewClosure12(this, view))

        viewModel.actions.asObservable()
                .bindToLifecycle(this)
                .subscribe(AssignedIssueControllerOnBindViewClosure14(this, view))

        viewModel.partyObserved.asObservable()
                .bindToLifecycle(this)
                .subscribe { view.findViewById<TextView>(R.id.etPartyObserved).text = it ?: "" }

        viewModel.reference.asObservable()
                .bindToLifecycle(this)
                .subscribe { view.findViewById<EditText>(R.id.etReference).setText(it ?: "") }

        view.findViewById<Button>(R.id.btnAddPhoto).setOnClickListener {
            pickMultipleImage(true, true)
        }

        view.findViewById<Button>(R.id.btnAddNote).setOnClickListener {
            // The order matters: focusLast targets whatever entry is last once the note has been
            // added.
            viewModel.addNote()
            view.findViewById<MultiTextContainer>(R.id.containerNotes).focusLast()
        }

        view.findViewById<Button>(R.id.btnAddCorrectiveAction).setOnClickListener {
            viewModel.addAction()
            view.findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).focusLast()
        }

        view.findViewById<Button>(R.id.btnIssueResolved).setOnClickListener {
            // Submission goes ahead only when the view model accepts the answer. Otherwise only
            // the dialog is shown and nothing is sent.
            if (viewModel.isAnswerValid()) {
                viewModel.submitForApproval()
            } else {
                showDialog("Issue not resolved", "Add a photo, a note or a corrective action before submitting the issue for approval.", "OK")
            }
        }

        // Connectivity is watched on the io scheduler, surplus updates are dropped under
        // backpressure, and errors are printed.
        ReactiveNetwork.observeNetworkConnectivity(activity)
                .bindToLifecycle(this)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .flatMap(AssignedIssueControllerOnBindViewClosure23)
                .onError { it.printStackTrace() }
                .bindTo(connected)
    }

    override fun onImagePicked(filename: String) {
        viewModel.onImageAdded(filename)
    }

    /**
     * Each picked file is added as it arrives, the same way as in the single-argument overload.
     */
    override fun onImagePicked(filename: String, isEnd: Boolean) {
        viewModel.onImageAdded(filename)
    }

    /**
     * The view model alone decides whether the back press is consumed.
     */
    override fun handleBack(): Boolean {
        return viewModel.onBackPressed()
    }

    /** [position] counts in the images sorted by upload date, as they are shown. */
    fun deleteImage(position: Int) {
        // position indexes a sorted copy, while removal needs the index in the stored list, hence
        // indexOf. With images uploaded at times 3, 1, 2, position 0 is the image at time 1, which
        // sits at stored index 1. With equal duplicates, indexOf picks the first one.
        val image = viewModel.images.value.sortedWith(compareBy { it.uploadedAt })[position]
        // The stored index is looked up only when OK is tapped, against the list as it is at that
        // moment.
        showDialog("Remove Photo?", "Are you sure you want to remove this photo?", "OK", {
            viewModel.onImageRemoved(viewModel.images.value.indexOf(image))
        }, "Cancel")
    }

    /**
     * Unlike photos, notes and actions are removed at once, without confirmation, by the position
     * given.
     */
    fun deleteNote(position: Int) {
        viewModel.removeNote(position)
    }

    fun deleteCorrectiveAction(position: Int) {
        viewModel.removeAction(position)
    }
}
