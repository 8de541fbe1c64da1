/*
 * Shows one toolbox talk topic and lets the user edit it. onBindView fills the four expandable
 * sections, photos, signatures and notes from the view model, and each button tap logs an
 * analytics event before it acts. The photo and signature lists are each combined with the
 * connected flag, which a network observer keeps current, so the containers redraw when either
 * side changes. While the controller is attached, a handler reposts uiRefresh every second;
 * onDetach cancels it. Leaving by back or a menu item submits the talk for approval unless the
 * view model says it is already updated.
 */
package com.elrilix.whitelabel.controller

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.draw.DrawController
import com.elrilix.whitelabel.extensions.showKeyboard
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.viewmodel.LessonListViewModel
import com.elrilix.whitelabel.viewmodel.SignatureViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTalkListViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTalkViewModel
import com.elrilix.whitelabel.widget.ExpandableLabel
import com.elrilix.whitelabel.widget.MultiTextContainer
import com.elrilix.whitelabel.widget.SyncMultiImageContainerRecycled
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.PublishSubject
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * As the draw-complete listener, it gets finished signatures from SignatureController through
 * onSignatureComplete; photo results arrive through the MediaPickingController callbacks.
 */
class ToolboxTalkController : MediaPickingController<ToolboxTalkViewModel>, DrawController.DrawCompleteListener {
    companion object {
        val TAG = "ToolboxTalkController"
    }

    override val layoutResId = R.layout.controller_toolbox_talk
    override val menuResId = R.menu.support_home

    /**
     * Starts as true, so photos and signatures render as online before the first connectivity
     * value arrives; only the network observer in onBindView writes it after that.
     */
    val connected: Variable<Boolean> = Variable(true)

    /**
     * Both are lateinit and are assigned at the end of onBindView; uiRefresh throws if it runs
     * before they are set.
     */
    lateinit var imageContainer: View
    lateinit var handler: Handler

    // Hides and re-shows the photo container, then schedules itself again
    private val uiRefresh = Runnable {
        imageContainer.visibility = View.GONE
        imageContainer.visibility = View.VISIBLE
        // Reposting from inside the runnable gives a loop with a one-second period, which runs
        // until stopUiUpdate removes the pending post.
        startUiUpdate()
    }

    constructor(viewModel: ToolboxTalkViewModel) : super(viewModel)

    constructor(bundle: Bundle) : super(bundle)

    override fun onBindView(view: View) {
        super.onBindView(view)

        val multiImgCons = view.findViewById<View>(com.capitalconstructionsoltuions.zurichsafety.R.id.containerSignatures) as SyncMultiImageContainerRecycled
        val tvName = view.findViewById<View>(R.id.tvName) as AppCompatTextView

        tvName.text = viewModel.topic.name
        view.findViewById<ExpandableLabel>(R.id.lblSummary).setDetailText(viewModel.summary)
        // Each label's tap toggles its expanded state and logs a section-specific event keyed by
        // the topic id as a string.
        view.findViewById<ExpandableLabel>(R.id.lblSummary).setOnClickListener {
            view.findViewById<ExpandableLabel>(R.id.lblSummary).click()

            viewModel.analytics.eventTapToolboxTalksSummary(viewModel.topic.id.toString())
        }

        view.findViewById<ExpandableLabel>(R.id.lblImportant).setDetailText(viewModel.importance)
        view.findViewById<ExpandableLabel>(R.id.lblImportant).setOnClickListener {
            view.findViewById<ExpandableLabel>(R.id.lblImportant).click()

            viewModel.analytics.eventTapToolboxTalksWhyIsThisImportant(viewModel.topic.id.toString())
        }

        view.findViewById<ExpandableLabel>(R.id.lblConsider).setDetailText(viewModel.consider)
        view.findViewById<ExpandableLabel>(R.id.lblConsider).setOnClickListener {
            view.findViewById<ExpandableLabel>(R.id.lblConsider).click()

            viewModel.analytics.eventTapToolboxTalksThingsToConsider(viewModel.topic.id.toString())
        }

        view.findViewById<ExpandableLabel>(R.id.lblDiscussion).setDetailText(viewModel.discussion)
        view.findViewById<ExpandableLabel>(R.id.lblDiscussion).setOnClickListener {
            view.findViewById<ExpandableLabel>(R.id.lblDiscussion).click()

            viewModel.analytics.eventTapToolboxTalksDiscussionItems(viewModel.topic.id.toString())
        }

        // combineLatest waits until both images and connected have emitted, then pairs their
        // latest values again whenever either changes; bindToLifecycle ends the subscription with
        // this controller.
        Observable.combineLatest(viewModel.images.asObservable(), connected.asObservable(), CombinePair())
                .bindToLifecycle(this)
                .onError(ToolboxTalkControllerOnBindViewClosure5)
                .subscribe(ToolboxTalkControllerOnBindViewClosure6(this, view))

        // Same pairing for signatures, rendered into the containerSignatures widget captured
        // above.
        Observable.combineLatest(viewModel.signatures.asObservable(), connected.asObservable(), CombinePair())
                .bindToLifecycle(this)
                .onError(ToolboxTalkControllerOnBindViewClosure7)
                .subscribe(ToolboxTalkControllerOnBindViewClosure8(this, multiImgCons))

        view.findViewById<Button>(R.id.btnAddPhotoToolbox).setOnClickListener {
            viewModel.analytics.eventTapToolboxTalksAddPhoto(viewModel.topic.id.toString())

            pickMultipleImage(true, true)
        }

        view.findViewById<Button>(R.id.btnAddSignature).setOnClickListener {
            viewModel.analytics.eventTapToolboxTalksAddSignature(viewModel.topic.id.toString())
            // Runs before the push; passing this as the listener routes the finished signature
            // back through onSignatureComplete.
            viewModel.saveAndFinishLater()
            router.
                    pushController(RouterTransaction.with(SignatureController(SignatureViewModel.create(), this))
                            .pushChangeHandler(VerticalChangeHandler())
                            .popChangeHandler(VerticalChangeHandler()))
        }

        view.findViewById<Button>(R.id.btnSendEmail).setOnClickListener(ToolboxTalkControllerOnBindViewClosure11(this))

        view.findViewById<Button>(R.id.btnFinished).setOnClickListener {
            viewModel.analytics.eventTapToolboxTalksFinished(viewModel.topic.id.toString())
            viewModel.submitForApproval()
            // Swaps the entry just below this one for a fresh list controller, then pops this
            // controller. For example, [Home, List, Talk] loses index 1 to give [Home, Talk],
            // gains NewList at index 1 to give [Home, NewList, Talk], and the pop leaves [Home,
            // NewList]. The backstack needs at least two entries, or removeAt gets a negative
            // index.
            val router = this.router
            var backstack = router.getBackstack()
            backstack.removeAt(backstack.count() - 2)
            backstack.add(backstack.count() - 1, RouterTransaction.with(ToolboxTalkListController(ToolboxTalkListViewModel.create(viewModel.externalProjectId)))
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler()))
            router.setBackstack(backstack, null)
            router.popController(this)
        }

        view.findViewById<Button>(R.id.btnLessonsLearned).setOnClickListener {
            viewModel.analytics.eventTapToolboxTalksLessonsLearned(viewModel.topic.id.toString())

            viewModel.saveAndFinishLater()

            router.
                    pushController(RouterTransaction.with(LessonListController(LessonListViewModel.create()))
                            .pushChangeHandler(HorizontalChangeHandler())
                            .popChangeHandler(HorizontalChangeHandler()))
        }

        // Text listeners are attached only when the notes container is already visible at bind
        // time; otherwise any existing ones are removed.
        if (view.findViewById<MultiTextContainer>(R.id.containerNotesToolbox).visible)
            view.findViewById<MultiTextContainer>(R.id.containerNotesToolbox).addTextChangeListenersToAllRowsByFocus()
        else
            view.findViewById<MultiTextContainer>(R.id.containerNotesToolbox).removeTextChangeListeners()

        // The order matters: the group is shown and a row is put into editing first, the note is
        // added to the view model, then the last row gets focus and the listeners are reattached
        // so the new row is covered.
        view.findViewById<Button>(R.id.btnAddNoteToolbox).setOnClickListener {
            viewModel.analytics.eventTapToolboxTalksAddNote(viewModel.topic.id.toString())
            view.findViewById<LinearLayout>(R.id.containerNotesGroup).visible = true
            view.findViewById<MultiTextContainer>(R.id.containerNotesToolbox).editingRow()
            viewModel.addToolboxNote()
            view.findViewById<MultiTextContainer>(R.id.containerNotesToolbox).focusLast()
            view.findViewById<MultiTextContainer>(R.id.containerNotesToolbox).addTextChangeListenersToAllRowsByFocus()
            view.showKeyboard()
        }

        val notesCancel = PublishSubject<Unit>().asObservable()
        val notesSubscription = CompositeSubscription()
        PublishSubject<Unit>().bindToLifecycle(this)
                .subscribe(ToolboxTalkControllerOnBindViewClosure15, ToolboxTalkControllerOnBindViewClosure16, ToolboxTalkControllerOnBindViewClosure17(notesSubscription))
        // Rendering of notes stops when notesCancel emits or the lifecycle ends; the subscription
        // is also held in notesSubscription.
        viewModel.notes.asObservable()
                .takeUntil(notesCancel)
                .bindToLifecycle(this)
                .onError(ToolboxTalkControllerOnBindViewClosure18)
                .subscribe(ToolboxTalkControllerOnBindViewClosure19(this, view))
                .addToComposite(notesSubscription)

        // Connectivity is checked on the io scheduler and surplus events are dropped under
        // backpressure. Each event is mapped through ToolboxTalkControllerOnBindViewClosure20 and
        // delivered on the main thread into connected, which refreshes both combined streams.
        ReactiveNetwork.observeNetworkConnectivity(activity)
                .bindToLifecycle(this)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .flatMap (ToolboxTalkControllerOnBindViewClosure20)
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(connected)

        imageContainer = view.findViewById<View>(R.id.containerPhotosRl) as RelativeLayout
        // With no arguments, Handler binds to the looper of the calling thread, which here is the
        // UI thread, so uiRefresh touches views on that thread.
        handler = Handler()
    }

    private fun startUiUpdate() {
        // 1000 ms delay; each call queues one more post, so calling it twice before a stop leaves
        // two loops running.
        handler.postDelayed(uiRefresh, 1000)
    }

    private fun stopUiUpdate() {
        handler.removeCallbacks(uiRefresh)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Location permission is requested on API 23 and above every time the controller attaches,
        // with request code 1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"), 1)

        startUiUpdate()
    }

    override fun onDetach(view: View) {
        stopUiUpdate()

        super.onDetach(view)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The location service is restarted whatever the request code or grant results are.
        viewModel.restartLocationService()
    }

    override fun onSignatureComplete(filename: String, name: String) {
        viewModel.onSignatureAdded(filename, name)
    }

    /**
     * Sketches are ignored on this screen.
     */
    override fun onSketchComplete(filename: String, name: String) { }

    override fun onImagePicked(filename: String) {
        viewModel.onImageAdded(filename)
    }

    /**
     * isEnd is only logged; both overloads add the image the same way.
     */
    override fun onImagePicked(filename: String, isEnd: Boolean) {
        Log.d("MediaPicking", "onImagePicked with filename: $filename isEnd: $isEnd")

        viewModel.onImageAdded(filename)
    }

    override fun handleBack(): Boolean {
        Log.d(TAG, "handleBack")

        // Submits only when updatedToolboxTalk is false, then falls through to the default back
        // handling.
        if (!viewModel.updatedToolboxTalk)
            viewModel.submitForApproval()

        return super.handleBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When the talk is already updated, this returns false without calling super, so the item
        // is left unconsumed here.
        return if (viewModel.updatedToolboxTalk) {
            false
        } else {
            viewModel.submitForApproval()
            super.onOptionsItemSelected(item)
        }
    }

    override fun onVideoPicked(filename: String) {
        TODO()
    }
}
