/*
 * Shows a list of observations to batch-finalize, together with a party filter dropdown whose rows
 * come from two lists in the view model: a header list followed by a party data list, placed in
 * one RecyclerView through a wrapper adapter. Row clicks write the user's choices straight into
 * view-model state: selected observation ids, selected party names, and the ids of the matching
 * parties. Other view-model streams drive the screen: a send-in-progress stream, a send-result
 * stream that either returns home or shows an error dialog, and an all-selected flag that redraws
 * every party row. The soft-input mode is set to pan while this screen is shown and set back to
 * resize when it leaves.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.hideKeyboardWithAppWindowToken
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.util.WrapperRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxDiffRecyclerViewAdapter
import com.elrilix.whitelabel.util.animateDropDown
import com.elrilix.whitelabel.util.animateDropDownArrow
import com.elrilix.whitelabel.util.animateViewToView
import com.elrilix.whitelabel.viewmodel.BatchFinalizeListViewModel
import com.elrilix.whitelabel.viewmodel.MainMenuViewModel
import com.elrilix.whitelabel.widget.ClearableAutoEditText
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Observation rows come from the generic list base class through viewHolder and bindViewHolder,
 * while the party dropdown is built entirely in onBindView.
 */
class BatchFinalizeListController : FilterableListController<Observation, BatchFinalizeListViewModel, BatchViewHolder> {
    override val layoutResId = R.layout.controller_batch_finalize
    override val menuResId = R.menu.support_home

    /**
     * Both adapters stay null until onBindView creates them; later code dereferences them with !!,
     * so it must run after binding.
     */
    internal var headerAdapter: PartyRxDiffRecyclerViewAdapter? = null
    internal var dataAdapter: PartyRxDiffRecyclerViewAdapter? = null

    /**
     * Holds the last ACTION_DOWN on an empty area of the party list, but every onTouch call clears
     * it first.
     */
    private var lastRecyclerViewDownTouchEvent: MotionEvent? = null

    /**
     * Conductor uses this Bundle constructor to rebuild the controller from saved state.
     */
    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: BatchFinalizeListViewModel) : super(viewModel)


    inner class PartyRxDiffRecyclerViewAdapter(
            data: Observable<List<String>>,
            lifecycleTransformer: Observable.Transformer<List<String>, List<String>>,
            viewHolderFactory: (ViewGroup) -> PartyObservedViewHolder)
        : RxDiffRecyclerViewAdapter<PartyObservedViewHolder, String>(data, lifecycleTransformer, viewHolderFactory) {

        override fun areItemsTheSame(oldItem: String?, newItem: String?, oldPosition: Int, newPosition: Int): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: String?, newItem: String?, oldPosition: Int, newPosition: Int): Boolean {
            // Position parity is part of content equality because row backgrounds alternate by
            // position % 2. For example, an item that moves from position 1 to 2 is treated as
            // changed, so it is rebound and recoloured.
            return (oldItem?.equals(newItem) ?: false) && oldPosition % 2 == newPosition % 2
        }
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        activity!!.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val autoChooseEditText = view.findViewById<ClearableAutoEditText>(R.id.partyChooseEditText)
        autoChooseEditText.hint = viewModel.config.partyObservedFilterDisplay

        val chooseText = view.findViewById<TextView>(R.id.partyChooseText)
        chooseText.hint = viewModel.config.partyObservedChooseDisplay

        // Observations that were already selected are copied into selectedSet, so their rows start
        // checked. selectedObservations must not be null.
        if (!viewModel.selectedObservations!!.isEmpty()) {
            viewModel.selectedSet.addAll(viewModel.selectedObservations!!)
        }

        RxTextView.textChanges(view.findViewById<ClearableAutoEditText>(R.id.partyChooseEditText))
                .map(BatchFinalizeListControllerOnBindViewClosure)
                .bindToLifecycle(this)
                .bindTo(viewModel.partySearch)

        RxView.clicks(view.findViewById<RelativeLayout>(R.id.partyChoose)).map { Unit }
                .bindToLifecycle(this)
                .subscribe {
                    // When the party list is visible, this click collapses the dropdown; otherwise
                    // it expands it.
                    val shouldDropExportType = view.findViewById<RecyclerView>(R.id.partyChooseRecycleView).visibility == View.VISIBLE
                    animateViewToView(view.findViewById<TextView>(R.id.partyChooseText), view.findViewById<ClearableAutoEditText>(R.id.partyChooseEditText), shouldDropExportType)
                    animateDropDown(view.findViewById<RecyclerView>(R.id.partyChooseRecycleView), shouldDropExportType)
                    animateDropDownArrow(view.findViewById<ImageView>(R.id.partyChooseDropdownArrow), shouldDropExportType)

                    // With no parties and no N/A entry selected, the summary is cleared and shown
                    // in the regular font. Otherwise the count includes N/A, so 3 parties plus N/A
                    // shows 4 in the items_selected string, in the medium font.
                    if (viewModel.selectedPartySet.value!!.isEmpty() && !viewModel.partyNASelected.value!!) {
                        view.findViewById<TextView>(R.id.partyChooseText).text = ""
                        view.findViewById<TextView>(R.id.partyChooseText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_regular)
                    } else {
                        var partySize = viewModel.selectedPartySet.value!!.size

                        if (viewModel.partyNASelected.value!!)
                            partySize++
                        view.findViewById<TextView>(R.id.partyChooseText).text = resources!!.getString(R.string.items_selected, partySize.toString())
                        view.findViewById<TextView>(R.id.partyChooseText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_medium)
                    }

                    // The keyboard is hidden only when the dropdown collapses, since the filter
                    // field is no longer on screen.
                    if (shouldDropExportType) {
                        view.findViewById<ClearableAutoEditText>(R.id.partyChooseEditText).hideKeyboardWithAppWindowToken()
                    }
                }

        headerAdapter = PartyRxDiffRecyclerViewAdapter(viewModel.partiesHeaderList.asObservable(), bindToLifecycle(),
                { viewGroup -> partyViewHolder(viewGroup) })
        headerAdapter!!.viewBindingSubject.asObservable().bindToLifecycle(this).subscribe {
            // Odd positions get the primary background and even positions get the secondary one;
            // each adapter counts positions on its own.
            it.viewHolder.itemView.setBackgroundColor(when {
                it.position % 2 != 0 -> getColor(R.color.primaryListBackground)
                else -> getColor(R.color.secondaryListBackground)
            })
            bindHeaderViewHolder(it.viewHolder, it.data)
        }
        dataAdapter = PartyRxDiffRecyclerViewAdapter(viewModel.partiesDataList.asObservable(), bindToLifecycle(),
                { viewGroup -> partyViewHolder(viewGroup) })
        dataAdapter!!.viewBindingSubject.asObservable().bindToLifecycle(this).subscribe {
            it.viewHolder.itemView.setBackgroundColor(when {
                it.position % 2 != 0 -> getColor(R.color.primaryListBackground)
                else -> getColor(R.color.secondaryListBackground)
            })
            bindPartyViewHolder(it.viewHolder, it.data)
        }
        // The header adapter is passed before the data adapter, so header rows come first in the
        // party dropdown.
        val adapterWrapper = WrapperRecyclerViewAdapter(*arrayOf<RecyclerView.Adapter<RecyclerView.ViewHolder>>(
                headerAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>,
                dataAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>))


        RxView.clicks(view.findViewById<Button>(R.id.btnEmailBatch)).map { Unit }
                .bindToLifecycle(this)
                .subscribe(BatchFinalizeListControllerOnBindViewClosure7(this))

        viewModel.reportSending.asObservable()
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BatchFinalizeListControllerOnBindViewClosure8(view))

        // skip(1) drops the first emitted value, so only later values navigate home or show the
        // error.
        viewModel.reportSent.asObservable().skip(1)
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { sent ->
                    if (sent) {
                        backToHome()
                    } else {
                        showErrorDialog("An error occurred while saving this report. Please try again.")
                    }
                }

        // Any change to the all-selected flag rebinds every header and party row, so each checkbox
        // reads the new selection state again.
        viewModel.partyAllSelected.asObservable()
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    headerAdapter!!.notifyDataSetChanged()
                    dataAdapter!!.notifyDataSetChanged()
                }

        view.findViewById<RecyclerView>(R.id.partyChooseRecycleView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            adapter = adapterWrapper
        }

        view.findViewById<RecyclerView>(R.id.partyChooseRecycleView).setOnTouchListener(object : View.OnTouchListener {

            // Returning false leaves the event to the RecyclerView, so scrolling and item clicks
            // still work.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                lastRecyclerViewDownTouchEvent = null
                if (event.action == MotionEvent.ACTION_DOWN &&
                        view.findViewById<RecyclerView>(R.id.partyChooseRecycleView).findChildViewUnder(event.x, event.y) == null) {
                    // child is null, means we touch an empty area
                    lastRecyclerViewDownTouchEvent = event
                } else if (event.action == MotionEvent.ACTION_UP &&
                        view.findViewById<RecyclerView>(R.id.partyChooseRecycleView).findChildViewUnder(event.x, event.y) == null) {
                    var maxDelta = 60f
                    var deltaX = 0f
                    var deltaY = 0f
                    if (lastRecyclerViewDownTouchEvent != null) {
                        deltaX = Math.abs(lastRecyclerViewDownTouchEvent!!.getX() - event.getX())
                        deltaY = Math.abs(lastRecyclerViewDownTouchEvent!!.getY() - event.getY())
                    }

                    val currentTime = System.currentTimeMillis()
                    // The first qualifying tap always passes because firstTouch starts at 0. After
                    // that, a tap counts only if more than 1500 ms have passed: a tap at t=10000
                    // toggles, t=11000 is ignored, and t=11600 toggles again. A counted tap acts
                    // like a click on the party selector.
                    if (deltaX < maxDelta && deltaY < maxDelta && (firstTouch == 0L || currentTime - firstTouch > 1500)) {
                        firstTouch = currentTime
                        view.findViewById<RelativeLayout>(R.id.partyChoose).callOnClick()
                    }
                }
                // return true if the event was consumed
                return false
            }
        })

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
        }
    }

    /**
     * Time in milliseconds of the last empty-area tap that toggled the dropdown; 0 means none yet.
     */
    private var firstTouch: Long = 0

    private fun backToHome() {
        // The fade is used only while the view is attached; otherwise a plain swap is used.
        // setRoot replaces the whole back stack with the main menu.
        val changeHandler = if (isAttached) FadeChangeHandler() else SimpleSwapChangeHandler()
        router.setRoot(RouterTransaction
                .with(MainMenuController(MainMenuViewModel.create()))
                .pushChangeHandler(changeHandler))
    }

    private fun partyViewHolder(parent: ViewGroup): PartyObservedViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_party_observed_entry, parent, false)
        return PartyObservedViewHolder(itemView)
    }

    /**
     * The checkbox state comes from selectedPartySet rather than from the view, so a rebound row
     * always matches the stored selection.
     */
    private fun bindPartyViewHolder(viewHolder: PartyObservedViewHolder, data: String) {
        viewHolder.partyName.text = data
        viewHolder.checkBox.isChecked = viewModel.selectedPartySet.value!!.contains(data)
        RxView.clicks(viewHolder.rootView).map { Unit }.subscribe {
            // The click reads the stored set again instead of the checkbox, so the toggle follows
            // the view-model state.
            val isChecked = viewModel.selectedPartySet.value!!.contains(data)
            viewHolder.checkBox.isChecked = !isChecked
            addToPartySet(!isChecked, data)
        }
    }

    private fun bindHeaderViewHolder(viewHolder: PartyObservedViewHolder, data: String) {
        viewHolder.partyName.text = data
        // The row whose text equals the "all" string selects or clears every party and the N/A
        // flag together. Any other header row toggles only partyNASelected.
        if (data == resources!!.getString(R.string.all)) {
            viewHolder.checkBox.isChecked = viewModel.partyAllSelected.value!!
            RxView.clicks(viewHolder.rootView).map { Unit }.subscribe {
                // Here the toggle reads the checkbox itself. addToPartySetFromAll runs before
                // partyAllSelected changes, so the party sets are already updated when the
                // all-selected subscriber rebinds the rows.
                val isChecked = viewHolder.checkBox.isChecked
                addToPartySetFromAll(!isChecked)
                viewHolder.checkBox.isChecked = !isChecked
                viewModel.partyAllSelected.value = !isChecked
                viewModel.partyNASelected.value = !isChecked
            }
        } else {
            viewHolder.checkBox.isChecked = viewModel.partyNASelected.value!!
            RxView.clicks(viewHolder.rootView).map { Unit }.subscribe {
                val isChecked = viewHolder.checkBox.isChecked
                viewHolder.checkBox.isChecked = !isChecked
                viewModel.partyNASelected.value = !isChecked
            }
        }
    }


    override fun viewHolder(parent: ViewGroup): BatchViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_batch_observation, parent, false)
        return BatchViewHolder(itemView)
    }

    override fun bindViewHolder(viewHolder: BatchViewHolder, data: Observation) {
        viewHolder.projectName.text = data.project.name
        viewHolder.assessmentName.text = data.category.name
        viewHolder.dateTextView.text = DateOnlyDate.dateFormat.format(data.createdAt)!!
        // Every observation needs a non-null id; the !! calls throw otherwise.
        viewHolder.checkBox.isChecked = viewModel.selectedSet.contains(data.id!!)

        RxView.clicks(viewHolder.rootView).map { Unit }.subscribe {
            val isChecked = viewModel.selectedSet.contains(data.id!!)
            viewHolder.checkBox.isChecked = !isChecked
            addToSet(!isChecked, data.id!!)
        }
    }

    /**
     * Adds the id when checked and removes it when unchecked; a null id throws.
     */
    private fun addToSet(checked: Boolean, l: Long?) {
        if (checked) {
            viewModel.selectedSet.add(l!!)
        } else {
            viewModel.selectedSet.remove(l!!)
        }
    }

    private fun addToPartySet(checked: Boolean, partyName: String) {
        // Builds a new immutable set with + or - rather than changing the current value in place.
        val set = if (checked) viewModel.selectedPartySet.value!! + partyName else viewModel.selectedPartySet.value!! - partyName
        // The party-id list is rebuilt from scratch. Every party in parties whose name is in the
        // new set adds its id, so two parties that share a name both contribute.
        viewModel.selectedPartyToObservation.value!!.clear()

        for (id in viewModel.parties.value!!) {
            if (set.contains(id.name)) {
                viewModel.selectedPartyToObservation.value!!.add(id.id)
            }
        }
        // The name set is published last, so selectedPartyToObservation is already rebuilt when
        // the new value is set.
        viewModel.selectedPartySet.value = set
    }

    private fun addToPartySetFromAll(allChecked: Boolean) {
        // Unchecking "all" leaves both the name set and the id list empty. Checking it fills them
        // with every party in parties.
        var set = emptySet<String>()
        viewModel.selectedPartyToObservation.value!!.clear()
        if (allChecked) {
            for (id in viewModel.parties.value!!) {
                viewModel.selectedPartyToObservation.value!!.add(id.id)
                set += id.name
            }
        }
        viewModel.selectedPartySet.value = set
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        // Pan is used while this screen enters, and resize is set again when it exits, so
        // following screens get the resize behaviour.
        if (changeType.isEnter) {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        super.onChangeStarted(changeHandler, changeType)
    }
}
