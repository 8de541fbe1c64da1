/*
 * Shows a list of observations the user can tick for a batch report, plus a collapsible,
 * searchable project dropdown. The text fields stream their text into the view model's
 * projectSearch, dateValue and search. The dropdown's header and data adapters render project
 * names and write choices back into selectedProjectsSet and selectedProjectsToObservation. Ticked
 * observation ids are kept in selectedSet. Each listData emission rebuilds selectedCurrentSet from
 * the ids still present, and the finalize button passes that subset to
 * BatchFinalizeListController.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.hideKeyboardWithAppWindowToken
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.util.animateDropDown
import com.elrilix.whitelabel.util.animateDropDownArrow
import com.elrilix.whitelabel.util.animateViewToView
import com.elrilix.whitelabel.util.RxDiffRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxRecyclerViewAdapter
import com.elrilix.whitelabel.util.WrapperRecyclerViewAdapter
import com.elrilix.whitelabel.viewmodel.BatchFinalizeListViewModel
import com.elrilix.whitelabel.viewmodel.BatchReportingListViewModel
import com.elrilix.whitelabel.widget.ClearableAutoEditText
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.RxTextView
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import java.util.HashSet

import rx.android.schedulers.AndroidSchedulers

/**
 * Observation rows come from the FilterableListController base through viewHolder and
 * bindViewHolder; this class adds the project dropdown and the tick bookkeeping.
 */
class BatchReportingListController : FilterableListController<Observation, BatchReportingListViewModel, BatchViewHolder> {
    override val layoutResId = R.layout.controller_batch_reporting

    override val menuResId = R.menu.support_home

    /**
     * Every observation id the user has ticked, kept even when a later list emission no longer
     * contains it.
     */
    private val selectedSet = HashSet<Long>()
    /**
     * The part of selectedSet present in the latest listData emission; only this set is sent on to
     * finalize.
     */
    private val selectedCurrentSet = HashSet<Long>()

    constructor(bundle: Bundle): super(bundle)
    constructor(viewModel: BatchReportingListViewModel): super(viewModel)

    /**
     * Assigned in onBindView before any subscription that dereferences it with !!.
     */
    internal var headerAdapter: RxRecyclerViewAdapter<ProjectsViewHolder, String>? = null
    internal var dataAdapter: ProjectsRxDiffRecyclerViewAdapter? = null

    override fun onBindView(view: View) {
        super.onBindView(view)
        // Same pan mode that onChangeStarted sets on enter, applied again once the view exists.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        view.findViewById<ClearableAutoEditText>(R.id.projectsChooseEditText).hint = viewModel.config.projectsFilterDisplay
        view.findViewById<TextView>(R.id.projectsChooseText).hint = viewModel.config.projectsChooseDisplay
        RxTextView.textChanges(view.findViewById(R.id.projectsChooseEditText))
                .map(BatchReportingListControllerOnBindViewClosure)
                .bindToLifecycle(this)
                .bindTo(viewModel.projectSearch)
        view.findViewById<RelativeLayout>(R.id.projectsChoose).clicks()
                .bindToLifecycle(this)
                .subscribe {
                    // The state before this click decides the direction of all three animations,
                    // so a visible dropdown collapses and a hidden one opens.
                    val visible = view.findViewById<RecyclerView>(R.id.projectsChooseRecycleView).visibility == View.VISIBLE

                    animateViewToView(view.findViewById(R.id.projectsChooseText), view.findViewById(R.id.projectsChooseEditText), visible)
                    animateDropDown(view.findViewById(R.id.projectsChooseRecycleView), visible)
                    animateDropDownArrow(view.findViewById(R.id.projectsChooseDropdownArrow), visible)

                    // The label shows a count rather than names, e.g. three chosen projects fill
                    // items_selected with "3" in the medium font; with none the label is blanked
                    // and the regular font comes back.
                    if(viewModel.selectedProjectsSet.value.isNotEmpty()) {
                        view.findViewById<TextView>(R.id.projectsChooseText).text = resources!!.getString(R.string.items_selected, viewModel.selectedProjectsSet.value.size.toString())
                        view.findViewById<TextView>(R.id.projectsChooseText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_medium)
                    } else {
                        view.findViewById<TextView>(R.id.projectsChooseText).text = ""
                        view.findViewById<TextView>(R.id.projectsChooseText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_regular)
                    }
                    // Only when the dropdown was open, so this click is closing it, is the filter
                    // field's keyboard dismissed.
                    if(visible) {
                        view.findViewById<ClearableAutoEditText>(R.id.projectsChooseEditText).hideKeyboardWithAppWindowToken()
                    }
                }

        headerAdapter = RxRecyclerViewAdapter(
                viewModel.projectsHeaderList.asObservable(),
                bindToLifecycle(),
                ::projectsViewHolder
        )

        headerAdapter!!.viewBindingSubject.asObservable().bindToLifecycle(this)
                .subscribe(BatchReportingListControllerOnBindViewClosure4(this))

        dataAdapter = ProjectsRxDiffRecyclerViewAdapter(
                viewModel.projectsDataList.asObservable(),
                bindToLifecycle(),
                ::projectsViewHolder
        )

        dataAdapter!!.viewBindingSubject.asObservable().bindToLifecycle(this)
                .subscribe { bindingData ->
                    bindingData.viewHolder.itemView.setBackgroundColor(if (bindingData.position % 2 == 0) getColor(R.color.primaryListBackground) else getColor(R.color.secondaryListBackground))
                    bindProjectsViewHolder(bindingData.viewHolder, bindingData.data)
                }

        // Select-all state lives outside the rows, so header row 0 and every data row are
        // refreshed to redraw their checkboxes.
        viewModel.projectsAllSelected.asObservable()
                .bindToLifecycle(this).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    headerAdapter!!.notifyItemChanged(0)
                    dataAdapter!!.notifyDataSetChanged()
                }

        // Both adapters feed the single dropdown RecyclerView through this wrapper.
        val wrapperAdapter = WrapperRecyclerViewAdapter(
                headerAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>,
                dataAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)

        view.findViewById<RecyclerView>(R.id.projectsChooseRecycleView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            adapter = wrapperAdapter
        }

        // Lets a tap on empty space inside the dropdown, outside any row, act like a tap on the
        // projectsChoose header.
        view.findViewById<RecyclerView>(R.id.projectsChooseRecycleView).setOnTouchListener { _, event ->
            lastRecyclerViewDownTouchEvent = null
            when {
                event.action == MotionEvent.ACTION_DOWN && null == view.findViewById<RecyclerView>(R.id.projectsChooseRecycleView).findChildViewUnder(event.x, event.y) -> {
                    // touch landed outside any row
                    lastRecyclerViewDownTouchEvent = event
                }
                event.action == MotionEvent.ACTION_UP && null == view.findViewById<RecyclerView>(R.id.projectsChooseRecycleView).findChildViewUnder(event.x, event.y) -> {
                    // touch landed outside any row
                    var dX = 0f
                    var dY = 0f
                    // The stored down event is cleared at the top of every call, so on UP these
                    // offsets stay at zero.
                    if(null != lastRecyclerViewDownTouchEvent) {
                        dX = Math.abs(lastRecyclerViewDownTouchEvent!!.x - event.x)
                        dY = Math.abs(lastRecyclerViewDownTouchEvent!!.y - event.y)
                    }
                    val millis = System.currentTimeMillis()
                    // Debounces the toggle: firstTouch of 0 means no toggle yet. With a toggle at
                    // 10000 ms, an UP at 11000 ms is ignored and one at 11600 ms fires again.
                    if (dX < 60 && dY < 60
                            && (firstTouch == 0L || millis - firstTouch > 1500)) {
                        firstTouch = millis
                        view.findViewById<RelativeLayout>(R.id.projectsChoose).callOnClick()
                    }
                }
            }
            // must be false so children fire as well
            false
        }

        // A null key listener stops typing in the date field; its click listener and text changes
        // still work.
        view.findViewById<ClearableAutoEditText>(R.id.etDate).setKeyListener(null)
        view.findViewById<ClearableAutoEditText>(R.id.etDate).setOnClickListener(BatchReportingListControllerOnBindViewClosure10(this, view))
        RxTextView.textChanges(view.findViewById(R.id.etDate))
                .map(BatchReportingListControllerOnBindViewClosure11)
                .bindToLifecycle(this)
                .bindTo(viewModel.dateValue)

        RxTextView.textChanges(view.findViewById(R.id.etSearch))
                .map(BatchReportingListControllerOnBindViewClosure12)
                .bindToLifecycle(this)
                .bindTo(viewModel.search)
        view.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        view.findViewById<Button>(R.id.btnFinalizeBatch).setOnClickListener {
            viewModel.analytics.eventTapBatchReportButton()
            // toList copies selectedCurrentSet, so later ticks here do not change what the
            // finalize screen receives.
            val controller = BatchFinalizeListController(BatchFinalizeListViewModel.create(selectedCurrentSet.toList()))
            router.pushController(RouterTransaction.with(controller)
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler()))
        }

        // Every new list keeps selectedCurrentSet in step with the rows that are currently shown.
        viewModel.listData.bindToLifecycle(this).subscribe {
            checkSelectedSet(it)
        }
    }

    /**
     * Used only by the dropdown touch listener.
     */
    private var lastRecyclerViewDownTouchEvent: MotionEvent? = null
    /**
     * Time of the last outside tap that toggled the dropdown; 0 until the first one.
     */
    private var firstTouch: Long = 0

    private fun projectsViewHolder(parent: ViewGroup): ProjectsViewHolder =
            ProjectsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_projects_entry, parent, false))

    /**
     * The tick is read from selectedProjectsSet, not from the checkbox, so recycled rows show the
     * right state.
     */
    private fun bindProjectsViewHolder(viewHolder: ProjectsViewHolder, data: String) {
        viewHolder.projectsName.text = data
        viewHolder.checkBox.isChecked = data in viewModel.selectedProjectsSet.value

        viewHolder.rootView.clicks().subscribe {
            // Membership is read again at click time, so the toggle matches the set even if the
            // checkbox was redrawn since binding.
            val checked = data in viewModel.selectedProjectsSet.value
            viewHolder.checkBox.isChecked = !checked
            addToProjectsSet(!checked, data)
        }
    }

    /**
     * A null list throws at list!!. Otherwise selectedCurrentSet becomes the ticked ids found in
     * the list: with selectedSet {1, 2, 5} and list ids 2, 3, 5, it becomes {2, 5}. Observations
     * with a null id are skipped.
     */
    private fun checkSelectedSet(list: List<Observation>?) {
        val toClear = HashSet<Long>()
        if (!list!!.isEmpty()) {
            for (observation in list) {
                if (observation.id != null && selectedSet.contains(observation.id!!)) {
                    toClear.add(observation.id!!)
                }
            }
        }
        selectedCurrentSet.clear()
        selectedCurrentSet.addAll(toClear)
        toClear.clear()
    }

    /**
     * Builds the new name set without changing the current one, then rebuilds the id list by
     * matching every project's name against it. Two projects that share a name both get their ids
     * added. The name set is assigned last, after the ids are in place.
     */
    private fun addToProjectsSet(checked: Boolean, partyName: String) {
        val moddedSet = if (checked) viewModel.selectedProjectsSet.value + partyName else viewModel.selectedProjectsSet.value - partyName
        viewModel.selectedProjectsToObservation.value.clear()
        for (nameId in viewModel.projects.value) {
            if (nameId.name in moddedSet) {
                viewModel.selectedProjectsToObservation.value.add(nameId.id)
            }
        }
        viewModel.selectedProjectsSet.value = moddedSet
    }

    /**
     * Clears the ids first, then the fold adds each project's id while collecting its name.
     * Unchecking all leaves both the ids and the name set empty.
     */
    internal fun addToProjectsSetFromAll(allChecked: Boolean) {
        viewModel.selectedProjectsToObservation.value.clear()
        val moddedSet: Set<String> = if (allChecked) {
            viewModel.projects.value.fold(setOf()) { acc, nameId ->
                viewModel.selectedProjectsToObservation.value.add(nameId.id)
                acc + nameId.name
            }
        } else {
            setOf()
        }
        viewModel.selectedProjectsSet.value = moddedSet
    }

    override fun viewHolder(parent: ViewGroup): BatchViewHolder =
            BatchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_batch_observation, parent, false))

    override fun bindViewHolder(viewHolder: BatchViewHolder, data: Observation) {
        viewHolder.projectName.text = data.project.name
        viewHolder.assessmentName.text = data.category.name
        // The !! throws if the formatter returns null for createdAt.
        viewHolder.dateTextView.text = DateOnlyDate.dateFormat.format(data.createdAt)!!

        // An observation with a null id throws here.
        viewHolder.checkBox.isChecked = data.id!! in selectedSet
        viewHolder.rootView.clicks().subscribe {
            // Ticks toggle from selectedSet membership at click time, the same way project rows
            // do.
            val checked = data.id!! in selectedSet
            viewHolder.checkBox.isChecked = !checked
            addToSet(!checked, data.id)
        }
    }

    /**
     * Keeps both sets in step, so a tick counts at once for finalize without waiting for the next
     * list emission. A null id throws at l!!.
     */
    private fun addToSet(checked: Boolean, l: Long?) {
        if (checked) {
            selectedSet.add(l!!)
            selectedCurrentSet.add(l)
        } else {
            selectedSet.remove(l!!)
            selectedCurrentSet.remove(l)
        }
    }

    /**
     * Diffing adapter for the dropdown's project names, with rows stripe-coloured by position
     * parity in onBindView.
     */
    inner class ProjectsRxDiffRecyclerViewAdapter(data: rx.Observable<List<String>>,
                                                  lifecycleTransformer: rx.Observable.Transformer<List<String>, List<String>>,
                                                  viewHolderFactory: (ViewGroup) -> ProjectsViewHolder) : RxDiffRecyclerViewAdapter<ProjectsViewHolder, String>(data, lifecycleTransformer, viewHolderFactory) {
        /**
         * Names are the identity, so an equal string at a new position counts as the same item.
         */
        override fun areItemsTheSame(oldItem: String?, newItem: String?, oldPosition: Int, newPosition: Int): Boolean =
                oldItem == newItem

        /**
         * Parity is compared too, so a row whose position shifts by an odd amount is rebound and
         * recoloured. For example, "A" moving from position 2 to 3 goes from the primary to the
         * secondary background.
         */
        override fun areContentsTheSame(oldItem: String?, newItem: String?, oldPosition: Int, newPosition: Int): Boolean =
                (oldItem?.equals(newItem) ?: false) && oldPosition % 2 == newPosition % 2

    }

    /**
     * Pans while this screen enters and goes back to resize when it leaves, before the base class
     * handles the change.
     */
    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        if(changeType.isEnter) {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        super.onChangeStarted(changeHandler, changeType)
    }
}
