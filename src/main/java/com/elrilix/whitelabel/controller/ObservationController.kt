/*
 * Shows one observation as a scrolling list of question cards, with a header row for observation
 * notes and a footer row for signatures, email and finishing, all merged into one RecyclerView
 * adapter. onBindView wires the search field, the expanded-card stream, the unsynchronized-data
 * dialog and header visibility, and builds a QuestionCardViewModel each time a question row binds.
 * Cards, header and footer share one CompositeSubscription and the connected Variable, which
 * network connectivity keeps current. Image and assignee results are routed to the row index held
 * in rowListener, which must be set before the picker returns. Scroll position is saved through a
 * viewSaveNeeded gate and restored after the next layout pass.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.Controller
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.draw.DrawController
import com.elrilix.whitelabel.controller.observation.QuestionCardView
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.extensions.showUnSynchronizedDataDialog
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.model.QuestionAnswer
import com.elrilix.whitelabel.util.HeaderFooterContainingRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxDiffRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.util.TopSnappingLinearLayoutManager
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.ObservationViewModel
import com.elrilix.whitelabel.viewmodel.observation.QuestionCardViewModel
import com.elrilix.whitelabel.widget.MultiTextContainer
import com.elrilix.whitelabel.widget.ScrollOffsetRecyclerView
import com.elrilix.whitelabel.widget.SyncMultiImageContainerRecycled
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.editorActionEvents
import com.jakewharton.rxbinding.widget.textChanges

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.PublishSubject
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Receives drawing results through DrawCompleteListener and assignee choices through
 * AssignToListener, as well as media results through the MediaPickingController base.
 */
class ObservationController : MediaPickingController<ObservationViewModel>, DrawController.DrawCompleteListener,
    AssignToController.AssignToListener {

    override val layoutResId: Int = R.layout.controller_observation
    override val menuResId: Int = R.menu.support_home

    /**
     * Assigned only in onBindView; onAttach reads it, so it relies on onBindView having already
     * run.
     */
    internal lateinit var recyclerAdapter: ObservationsRxDiffRecyclerViewAdapter
    /**
     * Assigned in onBindView; holds the handler invoked with an ObservationNote and an Int.
     */
    lateinit var observationNoteRemoveListener: (ObservationNote, Int) -> Unit

    /**
     * Stays null until onBindView builds it, and every use goes through ?., so header toggles made
     * earlier do nothing.
     */
    internal var mergedAdapter: HeaderFooterContainingRecyclerViewAdapter<HeaderViewHolder, ViewHolder, FooterViewHolder>? =
        null
    /**
     * Row index waiting for a picker result; it survives process death through the instance state
     * and is cleared once a single image or an assignee has been delivered.
     */
    var rowListener: Int? = null
    /**
     * Holds the target row across a multi-image batch, so that clearing rowListener during the
     * batch does not redirect later images.
     */
    var imagesRowListener: Int? = null
    /**
     * Kept in fields so that repeated saves without a restore in between write the same snapshot
     * again.
     */
    var savedLayoutManagerState: Parcelable? = null
    var savedVisibleRow: Int = 0
    /**
     * When true, the next restore that lands at the top scrolls to the last item instead of the
     * saved row, then resets the flag.
     */
    var fetchingSignature = false
    /**
     * Gate for onSaveViewState: true means the next save takes a fresh snapshot from the layout
     * manager.
     */
    var viewSaveNeeded = true
    /**
     * Starts as true so cards behave as online until the first connectivity event arrives.
     */
    val connected = Variable<Boolean>(true)
    /**
     * Passed to viewModel.onDetach on every detach; starts at -1L.
     */
    var cleanDestroyForAnswerLocalId = -1L

    init {
        // With RETAIN_DETACH, Conductor keeps the view when the controller detaches, so the
        // adapters and view subscriptions survive a detach and reattach.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
    }

    companion object {
        val KEY_ROW_LISTENER = "ObservationController.rowListener"
        val KEY_LAYOUT_MANAGER_STATE = "ObservationController.layoutManagerState"
        val KEY_VISIBLE_ROW = "ObservationController.visibleRow"
    }

    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: ObservationViewModel) : super(viewModel)

    /**
     * Order matters here: recyclerAdapter and the shared compositeSubscription must exist before
     * mergedAdapter is built, and mergedAdapter must be set on the RecyclerView before the header
     * visibility is reapplied.
     */
    override fun onBindView(view: View) {
        super.onBindView(view)
        val categoryTextView = view.findViewById(R.id.tvCategory) as AppCompatTextView
        categoryTextView.text = viewModel.category.name

        val etSearch = view.findViewById(R.id.etSearch) as EditText
        etSearch.textChanges()
            .bindToLifecycle(this)
            .map(ObservationControllerOnBindViewClosure)
            .subscribe {
                // The clear button stays visible while either the typed text or the already
                // applied viewModel.search is non-empty, so clearing the field alone does not hide
                // it while a search is still active.
                with(view.findViewById(R.id.btnClear) as ImageButton) {
                    visibility =
                            if ((it != null && it.isNotEmpty()) || viewModel.search.value.isNotEmpty()) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                }
            }
        val etobservable = (view.findViewById(R.id.etSearch) as EditText).editorActionEvents()

        etobservable.bindToLifecycle(this)
            .subscribe(ObservationControllerOnBindViewClosure3(view))
        (view.findViewById(R.id.btnSearch) as Button).clicks()
            .bindToLifecycle(this)
            .subscribe(ObservationControllerOnBindViewClosure4(this, view))
        (view.findViewById(R.id.btnClear) as ImageButton).clicks()
            .bindToLifecycle(this)
            .subscribe(ObservationControllerOnBindViewClosure5(this, view))

        // scan is seeded with Pair(-1, -1), so the first expanded value is combined with that
        // placeholder before the filter and flatMap steps; the upstream work is subscribed on the
        // io scheduler and results are delivered on the main thread.
        viewModel.expandedPosition.asObservable()
            .onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .scan(Pair(-1, -1), ObservationControllerOnBindViewClosure6)
            .filter(ObservationControllerOnBindViewClosure7)
            .flatMap(ObservationControllerOnBindViewClosure8)
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe(ObservationControllerOnBindViewClosure9(this, view))
        viewModel.getHasUnSynchronizedAnswer().asObservable()
            .bindToLifecycle(this)
            .subscribe {
                // The flag is reset before the dialog is shown, so one raised flag shows one
                // dialog; the false emission the reset may cause falls through the if.
                if (it) {
                    viewModel.getHasUnSynchronizedAnswer().value = false
                    showUnSynchronizedDataDialog()
                }
            }
        // Registered before mergedAdapter exists, so an immediate emission on first bind finds it
        // null; the same check is repeated after the adapter is installed.
        viewModel.showObservationNotes.asObservable()
            .bindToLifecycle(this)
            .subscribe {
                if (it) {
                    mergedAdapter?.showHeader()
                } else {
                    mergedAdapter?.hideHeader()
                }
            }
        // The row list is fed by viewModel.questionsVariable and cut off by the controller
        // lifecycle transformer.
        recyclerAdapter = ObservationsRxDiffRecyclerViewAdapter(
            viewModel.questionsVariable.asObservable(),
            bindToLifecycle<List<QuestionAnswer>>(),
            { parent ->
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.row_question,
                        parent,
                        false
                    )
                )
            }
        )
        // Shared by every card, the header and the footer; it is handed to the completion handler
        // of the lifecycle-bound subject below, and nothing in this class calls onNext on that
        // subject.
        val compositeSubscription = CompositeSubscription()
        PublishSubject<Unit>()
            .bindToLifecycle(this)
            .subscribe(
                ObservationControllerOnBindViewClosure13,
                ObservationControllerOnBindViewClosure14,
                ObservationControllerOnBindViewClosure15(compositeSubscription)
            )
        // Each bind builds a new QuestionCardViewModel, so a card's state comes from the view
        // model's current values at bind time rather than from the previous card.
        recyclerAdapter.viewBindingSubject.asObservable()
            .onBackpressureDrop()
            .bindToLifecycle(this)
            .subscribe {
                val model = QuestionCardViewModel(
                    viewModel,
                    viewModel.observation, it.data,
                    viewModel.getInternalUsers(),
                    viewModel.getExternalUsers(),
                    viewModel.db,
                    viewModel.dbMetadata
                )
                // Example: with expandedPosition 3, only the row bound at position 3 starts
                // expanded; every other row gets false.
                model.expanded.value = it.position == viewModel.expandedPosition.value
                model.filter = viewModel.search.value
                model.partyArray.value = viewModel.partyObservedArray
                it.viewHolder.cardView.setViewModel(
                    model,
                    compositeSubscription,
                    viewModel,
                    this@ObservationController,
                    it,
                    connected
                )
            }
        val headerAdapter = HeaderFooterContainingRecyclerViewAdapter.HeaderRecyclerViewAdapter(
            { parent ->
                HeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.row_question_header,
                        parent,
                        false
                    )
                )
            },
            ObservationControllerOnBindViewHeaderRecyclerAdapterClosure2(this, compositeSubscription)
        )
        // Set before the footer and header closures can fire.
        observationNoteRemoveListener = ObservationControllerOnBindViewClosure17(this)
        val footerAdapter = HeaderFooterContainingRecyclerViewAdapter.FooterRecyclerViewAdapter(
            { parent ->
                FooterViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.row_question_footer,
                        parent,
                        false
                    )
                )
            },
            ObservationControllerOnBindViewFooterRecyclerAdapterClosure2(this, compositeSubscription)
        )
        // The header, question and footer adapters are combined into one adapter, and
        // mergedAdapter is the adapter the RecyclerView uses.
        mergedAdapter = HeaderFooterContainingRecyclerViewAdapter(
            headerAdapter,
            recyclerAdapter,
            footerAdapter
        )
        val recyclerView = (view.findViewById(R.id.recyclerView) as ScrollOffsetRecyclerView).apply {
            setHasFixedSize(true)
            // activity!! throws if the controller is not attached to an activity while binding.
            layoutManager = TopSnappingLinearLayoutManager(activity!!)
            adapter = mergedAdapter
        }
        // A non-negative expandedPosition is scrolled to the top edge with offset 0; -1 leaves the
        // default scroll.
        if (viewModel.expandedPosition.value >= 0) {
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                viewModel.expandedPosition.value,
                0
            )
        }
        // Reapplies the current header visibility now that mergedAdapter exists.
        if (viewModel.showObservationNotes.value) {
            mergedAdapter?.showHeader()
        } else {
            mergedAdapter?.hideHeader()
        }
        // Attaches swipe handling to the same RecyclerView.
        val callback = ObservationControllerOnBindViewSwipeHandlerClosure(this, view, view.context)
        ItemTouchHelper(callback)
            .attachToRecyclerView(view.findViewById(R.id.recyclerView) as ScrollOffsetRecyclerView)
        // Network connectivity is observed on the io scheduler and its mapped value is pushed into
        // connected for the cards.
        ReactiveNetwork.observeNetworkConnectivity(activity)
            .bindToLifecycle(this)
            .onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .flatMap(ObservationControllerOnBindViewClosure19)
            .bindTo(connected)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        viewModel.onAttach()
        // Rebinds the expanded card on every attach so it reflects data changed while detached.
        if (viewModel.expandedPosition.value >= 0)
            recyclerAdapter.notifyItemChanged(viewModel.expandedPosition.value)
        // Location permissions are requested only on API 23 and above, and again on every attach,
        // with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                1
            )
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        viewModel.onDetach(cleanDestroyForAnswerLocalId)
    }

    /**
     * The location service is restarted after any permission result, whatever the request code or
     * grant outcome.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        viewModel.restartLocationService()
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        (view.findViewById(R.id.recyclerView) as ScrollOffsetRecyclerView).adapter = null
    }

    /**
     * Only the first save after a restore reads the layout manager; later saves reuse the stored
     * snapshot. Example: two saves in a row both write the row found by the first one, until
     * onRestoreViewState sets viewSaveNeeded back to true.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        val layoutManager =
            (view.findViewById(R.id.recyclerView) as ScrollOffsetRecyclerView).layoutManager as LinearLayoutManager
        if (viewSaveNeeded) {
            viewSaveNeeded = false
            savedLayoutManagerState = layoutManager.onSaveInstanceState()
            outState.putParcelable(KEY_LAYOUT_MANAGER_STATE, savedLayoutManagerState)
            savedVisibleRow = layoutManager.findFirstVisibleItemPosition()
        }
        outState.putInt(KEY_VISIBLE_ROW, savedVisibleRow)
        outState.putParcelable(KEY_LAYOUT_MANAGER_STATE, savedLayoutManagerState)
        super.onSaveViewState(view, outState)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        (view.findViewById(R.id.recyclerView) as ScrollOffsetRecyclerView).post {
            (view.findViewById(R.id.recyclerView) as ScrollOffsetRecyclerView).let {
                val layoutManager = it.layoutManager as LinearLayoutManager
                layoutManager.onRestoreInstanceState(
                    savedViewState.getParcelable(
                        KEY_LAYOUT_MANAGER_STATE
                    )
                )
                // The scroll is only forced when the restored state leaves item 0 fully visible; a
                // restore that already lands mid-list is kept.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    if (fetchingSignature) {
                        // Example: with 12 items in the merged adapter, a pending signature fetch
                        // scrolls to position 11, the last item.
                        fetchingSignature = false
                        (view.findViewById(R.id.recyclerView) as ScrollOffsetRecyclerView)
                            .scrollToPosition((view.findViewById(R.id.recyclerView) as ScrollOffsetRecyclerView)
                                .adapter!!.itemCount - 1)
                    } else {
                        (view.findViewById(R.id.recyclerView) as ScrollOffsetRecyclerView)
                            .scrollToPosition(savedViewState.getInt(KEY_VISIBLE_ROW))
                    }
                }
                // Reopens the gate so the next onSaveViewState takes a fresh snapshot.
                viewSaveNeeded = true
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only when a row is pending, so a restore without the key leaves rowListener
        // null.
        rowListener?.let { outState.putInt(KEY_ROW_LISTENER, it) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey(KEY_ROW_LISTENER)) {
            rowListener = savedInstanceState.getInt(KEY_ROW_LISTENER)
        }
    }

    /**
     * A single image goes to the pending row, and the pending row is then cleared; with no pending
     * row, the image is dropped.
     */
    override fun onImagePicked(filename: String) {
        rowListener?.let { viewModel.onImageAdded(filename, it) }
        rowListener = null
    }

    /**
     * Example: three images with rowListener 4 and isEnd true only on the last all go to row 4,
     * and imagesRowListener is then cleared, while rowListener itself is left unchanged.
     */
    override fun onImagePicked(filename: String, isEnd: Boolean) {
        if (imagesRowListener == null) imagesRowListener = rowListener
        imagesRowListener?.let { viewModel.onImageAdded(filename, it) }
        if (isEnd) {
            imagesRowListener = null
        }
    }


    /**
     * Signatures belong to the observation as a whole, so no row index is involved.
     */
    override fun onSignatureComplete(filename: String, name: String) {
        viewModel.onSignatureAdded(filename, name)
    }

    override fun onSketchComplete(filename: String, name: String) {
    }


    /**
     * Like onImagePicked, the assignee applies to the pending row, which is then cleared.
     */
    override fun onAssignToPicked(email: String) {
        rowListener?.let { viewModel.onAssignToPicked(email, it) }
        rowListener = null
    }

    /**
     * Each findViewById!! throws if the inflated row layout lacks the id.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val observationNoteContainer = view.findViewById<MultiTextContainer>(R.id.containerObservationNotes)!!
        val btnAddObservationNote = view.findViewById<Button>(R.id.btnAddObservationNote)!!
    }

    inner class ViewHolder(view: View) : RxViewHolder(view) {
        val cardView = view.findViewById<QuestionCardView>(R.id.card)!!
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val signatureContainer =
            view.findViewById<SyncMultiImageContainerRecycled>(R.id.containerSignatures)!!
        val btnAddSignature = view.findViewById<Button>(R.id.btnAddSignature)!!
        val btnEmail = view.findViewById<Button>(R.id.btnSendObservationEmail)!!
        val btnFinished = view.findViewById<Button>(R.id.btnFinished)!!
    }

    /**
     * Diffs successive question lists from the view model, and each bound row is reported through
     * viewBindingSubject.
     */
    inner class ObservationsRxDiffRecyclerViewAdapter(
        data: Observable<List<QuestionAnswer>>,
        lifecycleTransformer: Observable.Transformer<List<QuestionAnswer>, List<QuestionAnswer>>,
        viewHolderFactory: ((parent: ViewGroup) -> ViewHolder)
    ) : RxDiffRecyclerViewAdapter<ViewHolder, QuestionAnswer>(
        data,
        lifecycleTransformer,
        viewHolderFactory
    ) {

        override fun areItemsTheSame(
            oldItem: QuestionAnswer?,
            newItem: QuestionAnswer?,
            oldPosition: Int,
            newPosition: Int
        ): Boolean {
            // Identity and content both come down to equals; areContentsTheSame additionally
            // compares the parity of the two positions.
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: QuestionAnswer?,
            newItem: QuestionAnswer?,
            oldPosition: Int,
            newPosition: Int
        ): Boolean {
            // Rows whose parity changed are rebound as well
            return oldItem?.equals(newItem) ?: false && oldPosition % 2 == newPosition % 2
        }

        /**
         * Every data change triggers a full refresh of the list.
         */
        override fun onDataChanged() {
            notifyDataSetChanged()
        }
    }

    /**
     * validateExpanded returning a message shows it in an error dialog and skips the action;
     * returning null runs the action.
     */
    fun showValidationErrorOr(action: () -> Unit) {
        viewModel.validateExpanded()?.let {
            showErrorDialog(it)
            return
        }
        action()
        return
    }
}
