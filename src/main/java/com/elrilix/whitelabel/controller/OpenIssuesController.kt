/*
 * Drives the open-issues screen: a list of issue rows fed by the view model, a switch between the
 * user's own and assigned issues, two sort toggles, and three drop-down multi-select filters for
 * project, status and severity. Almost all state lives in observable values on the view model. The
 * controller subscribes to them to redraw views, and click handlers write back to them; most
 * subscriptions are bound to the view's lifecycle and drop items under backpressure. onBindView
 * wires everything in one pass. Filter selections cascade: picking projects clears status and
 * severity, picking a status clears severity, and switching type clears all of them.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.hideKeyboardWithAppWindowToken
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.showAttentionDialog
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.util.animateDropDown
import com.elrilix.whitelabel.util.animateDropDownArrow
import com.elrilix.whitelabel.util.animateViewToView
import com.elrilix.whitelabel.util.RxDiffRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.viewmodel.AssignedIssueViewModel
import com.elrilix.whitelabel.viewmodel.IssueRowViewModel
import com.elrilix.whitelabel.viewmodel.ObservationViewModel
import com.elrilix.whitelabel.viewmodel.OpenIssuesViewModel
import com.elrilix.whitelabel.viewmodel.Severity
import com.elrilix.whitelabel.widget.CCSProgressView
import com.elrilix.whitelabel.widget.ClearableAutoEditText
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.textChanges
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import conductor.butterknife.bindView as bindControllerView

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class OpenIssuesController : BaseController<OpenIssuesViewModel> {

    /**
     * Conductor recreates controllers through a Bundle constructor when it restores state; the
     * view-model constructor is for creating the screen in code.
     */
    constructor(bundle : Bundle) : super(bundle)
    constructor(viewModel : OpenIssuesViewModel) : super(viewModel)

    /**
     * Row holder for the issue list; each TextView is looked up from the row view the first time
     * it is accessed.
     */
    class ViewHolder(view : View) : RxViewHolder(view) {
        val tvTitle : TextView by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.tvTitle)
        val tvOriginator : TextView by bindView(R.id.tvOriginator)
        val tvDate : TextView by bindView(R.id.tvDate)
        val tvContent : TextView by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.tvContent)
    }

    override val menuResId: Int = R.menu.support_home

    override val layoutResId: Int = R.layout.controller_open_issues

    val recyclerView : RecyclerView by bindControllerView(com.capitalconstructionsoltuions.zurichsafety.R.id.recyclerView)
    private val progressBar by bindControllerView<CCSProgressView>(com.capitalconstructionsoltuions.zurichsafety.R.id.progressBar)

    /**
     * Shared by the three chooser touch listeners below; it holds the down event recorded on an
     * empty area of a chooser list.
     */
    private var lastRecyclerViewDownTouchEvent: MotionEvent? = null
    private var projectDataAdapter: ProjectsRxDiffRecyclerViewAdapter? = null
    private var statusDataAdapter: ProjectsRxDiffRecyclerViewAdapter? = null
    private var severityDataAdapter: ProjectsRxDiffRecyclerViewAdapter? = null
    /**
     * Time in milliseconds of the last empty-area tap that toggled a chooser, where 0 means none
     * yet. All three choosers share it, so a toggle from any one of them also holds back the
     * others for 1500 ms.
     */
    private var firstTouch: Long = 0

    /**
     * Wires the screen in a fixed order: the error dialog, the three choosers, the issue list, the
     * sort, open and type streams, and finally the four buttons.
     */
    override fun onBindView(view: View) {
        super.onBindView(view)
        showAnswerNotFetchedDialogIfNeeded()
        onBindProjectChooserView(view)
        onBindStatusChooserView(view)
        onBindSeverityChooserView(view)
        // The issue list redraws whenever listData emits, and its factory inflates rows through
        // viewHolder.
        val adapter = RxRecyclerViewAdapter(data=viewModel.listData.asObservable(), lifecycleTransformer = bindToLifecycle(), viewHolderFactory = {parent ->
            viewHolder(parent)
        })
        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        // Each bound row goes to a closure that receives this controller itself, while the sort
        // closures below receive only the root view.
        adapter.viewBindingSubject.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe(OpenIssuesControllerOnBindViewClosure(this))
        viewModel.sortByProject.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe(OpenIssuesControllerOnBindViewClosure2(view))
        openIssueIfNeeded()
        viewModel.sortByDate.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe(OpenIssuesControllerOnBindViewClosure3(view))
        // Switching between MY and ASSIGNED resets every filter and sets both sort flags to true,
        // so the new list starts unfiltered. selectedProjectsIdSet is a plain field, so it is
        // cleared here next to the observable name set.
        viewModel.type.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe {
            viewModel.selectedProjectsSet.value = HashSet()
            viewModel.selectedProjectsIdSet = HashSet()
            viewModel.projectSearch.value = ""
            viewModel.selectedStatusSet.value = HashSet()
            viewModel.selectedSeveritySet.value = HashSet()
            viewModel.sortByProject.value = true
            viewModel.sortByDate.value = true
            // it!! throws if type emits null. The chosen button gets the solid background with
            // white text, and the other gets the white background with matterhorn text.
            val selectedType: Button = when(it!!) {
                OpenIssuesViewModel.Type.MY -> {
                    view.findViewById(R.id.btnMyIssues)
                }
                OpenIssuesViewModel.Type.ASSIGNED -> {
                    view.findViewById(R.id.btnAssignedIssues)
                }
            }
            for (button in listOf(view.findViewById<Button>(R.id.btnMyIssues),view.findViewById<Button>(R.id.btnAssignedIssues))) {
                if (button == selectedType) {
                    button.setBackgroundResource(R.drawable.btn_solid)
                    button.setTextColor(ContextCompat.getColor(applicationContext!!, R.color.white))
                } else {
                    button.setBackgroundResource(R.drawable.btn_white)
                    button.setTextColor(ContextCompat.getColor(applicationContext!!, R.color.matterhorn))
                }
            }
        }
        // A tap logs an analytics event and sets type; the type subscription above then does the
        // reset and the highlighting.
        view.findViewById<Button>(R.id.btnMyIssues).clicks().onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe {
            viewModel.analytics.eventTapMyOpenIssues()
            viewModel.type.value = OpenIssuesViewModel.Type.MY
        }
        view.findViewById<Button>(R.id.btnAssignedIssues).clicks().onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe {
            viewModel.analytics.eventTapAssignedIssues()
            viewModel.type.value = OpenIssuesViewModel.Type.ASSIGNED
        }
        // Each tap flips the flag, and the sort subscriptions above react to the new value.
        view.findViewById<ImageView>(R.id.btnByProject).clicks().onBackpressureDrop().subscribe {
            viewModel.sortByProject.value = !viewModel.sortByProject.value
        }
        view.findViewById<ImageView>(R.id.btnByDate).clicks().onBackpressureDrop().subscribe {
            viewModel.sortByDate.value = !viewModel.sortByDate.value
        }
    }

    /**
     * Shows the progress bar when an answer is waiting to be opened, then watches the raw issue
     * list for rows marked needToOpen. The flag is cleared before opening, so a later emission of
     * the same list does not push the screen again. If several rows are marked, each one is opened
     * in list order.
     */
    private fun openIssueIfNeeded() {
        if (viewModel.answerIdToOpen != null) {
            showProgress()
        }
        viewModel.rawListData.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe {
            for (issue in it) {
                if (issue.needToOpen) {
                    issue.needToOpen = false
                    onIssueClicked(issue)
                }
            }
        }
    }

    /**
     * The flag is read on every view bind, so the dialog appears again each time the view is bound
     * while the flag stays set.
     */
    private fun showAnswerNotFetchedDialogIfNeeded() {
        if (viewModel.showErrorDialog) {
            showAttentionDialog(R.string.cannot_fetch_answer_after_pn)
        }
    }


    /**
     * Closes whichever chooser lists are showing before another one toggles. For each visible list
     * it calls the drop-down and arrow animations with true, the same flag a chooser's own toggle
     * passes when its list is showing. Hidden lists are left alone.
     */
    private fun collapseChoosers(view: View) {
        val projectsVisibility = view.findViewById<RecyclerView>(R.id.projectsChooserRecycleView).visibility==View.VISIBLE
        if (projectsVisibility) {
            animateDropDown(view.findViewById(R.id.projectsChooserRecycleView), projectsVisibility)
            animateDropDownArrow(view.findViewById(R.id.projectsChooserDropdownArrow), projectsVisibility)
        }
        val statusVisibility = view.findViewById<RecyclerView>(R.id.statusChooserRecycleView).visibility==View.VISIBLE
        if (statusVisibility) {
            animateDropDown(view.findViewById(R.id.statusChooserRecycleView), statusVisibility)
            animateDropDownArrow(view.findViewById(R.id.statusChooserDropdownArrow), statusVisibility)
        }
        val severityVisibility = view.findViewById<RecyclerView>(R.id.severityChooserRecycleView).visibility==View.VISIBLE
        if (severityVisibility) {
            animateDropDown(view.findViewById(R.id.severityChooserRecycleView), severityVisibility)
            animateDropDownArrow(view.findViewById(R.id.severityChooserDropdownArrow), severityVisibility)
        }

    }

    /**
     * Unlike the other two choosers, the project chooser has a search field: its text feeds
     * projectSearch, and opening or closing swaps the label for the field. The hint from config is
     * set on both the label and the field, so the label shows the hint whenever its text is
     * cleared.
     */
    private fun onBindProjectChooserView(view: View) {
        view.findViewById<ClearableAutoEditText>(R.id.projectsChooserEditText).hint = viewModel.config.projectsFilterDisplay
        view.findViewById<TextView>(R.id.projectsChooserText).hint = viewModel.config.projectsFilterDisplay
        view.findViewById<TextView>(R.id.tvByProject).text = viewModel.config.projectsNameDisplay
        view.findViewById<ClearableAutoEditText>(R.id.projectsChooserEditText).textChanges().map(OpenIssuesControllerOnBindProjectChooserViewClosure).bindToLifecycle(this).onBackpressureDrop().bindTo(viewModel.projectSearch)
        view.findViewById<RelativeLayout>(R.id.projectsChooser).clicks().bindToLifecycle(this).onBackpressureDrop().subscribe {
            collapseChoosers(view)
            // Read after collapseChoosers. This one flag drives all three animations and, when it
            // is true, also hides the keyboard from the search field.
            val projectsChatVisibility = view.findViewById<RecyclerView>(R.id.projectsChooserRecycleView).visibility==View.VISIBLE
            animateViewToView(view.findViewById(R.id.projectsChooserText),view.findViewById(R.id.projectsChooserEditText),projectsChatVisibility)
            animateDropDown(view.findViewById(R.id.projectsChooserRecycleView),projectsChatVisibility)
            animateDropDownArrow(view.findViewById(R.id.projectsChooserDropdownArrow), projectsChatVisibility)
            if (projectsChatVisibility){
                view.findViewById<ClearableAutoEditText>(R.id.projectsChooserEditText).hideKeyboardWithAppWindowToken()
            }
        }
        // With items selected, the label shows the count in medium weight; for example, three
        // picked projects format items_selected with "3". An empty set clears the text so the hint
        // shows, in regular weight.
        viewModel.selectedProjectsSet.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe{
            if (it.isNotEmpty()){
                view.findViewById<TextView>(R.id.projectsChooserText).text = resources!!.getString(R.string.items_selected, viewModel.selectedProjectsSet.value.size.toString())
                view.findViewById<TextView>(R.id.projectsChooserText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_medium)
            } else {
                view.findViewById<TextView>(R.id.projectsChooserText).text = ""
                view.findViewById<TextView>(R.id.projectsChooserText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_regular)
            }
        }
        // Projects, status and severity all reuse this string-list diff adapter, each with its own
        // row factory and binder.
        val adapter = ProjectsRxDiffRecyclerViewAdapter(data=viewModel.projectsDataList.asObservable(), lifecycleTransformer = bindToLifecycle()){parent ->
            projectsViewHolder(parent)
        }
        projectDataAdapter = adapter
        // Rows alternate their background by position parity: positions 0 and 2 get
        // primaryListBackground, and position 3 gets secondaryListBackground.
        adapter.viewBindingSubject.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe {
            it.viewHolder.itemView.setBackgroundColor(
                    getColor(
                            if (it.position % 2 == 0) R.color.primaryListBackground else R.color.secondaryListBackground))
            bindProjectsViewHolder(it.viewHolder,it.data)
        }
        val projectsChooserRecycleView = view.findViewById<RecyclerView>(R.id.projectsChooserRecycleView)
        projectsChooserRecycleView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            this.adapter = projectDataAdapter
        }
        // A short tap on the empty area below the rows toggles the chooser
        view.findViewById<RecyclerView>(R.id.projectsChooserRecycleView).setOnTouchListener { _, event ->
            lastRecyclerViewDownTouchEvent = null
            if (event.action == MotionEvent.ACTION_DOWN && view.findViewById<RecyclerView>(R.id.projectsChooserRecycleView).findChildViewUnder(event.x,event.y) == null) {
                lastRecyclerViewDownTouchEvent = event
            } else if (event.action == MotionEvent.ACTION_UP && view.findViewById<RecyclerView>(R.id.projectsChooserRecycleView).findChildViewUnder(event.x,event.y) == null) {
                val dx = if(lastRecyclerViewDownTouchEvent!=null) Math.abs(lastRecyclerViewDownTouchEvent!!.x - event.x) else 0f
                val dy = if(lastRecyclerViewDownTouchEvent!=null) Math.abs(lastRecyclerViewDownTouchEvent!!.y - event.y) else 0f
                val currentTime = System.currentTimeMillis()
                // A toggle needs the up event on empty space, with under 60 px of movement on each
                // axis. Unless it is the first toggle, it also needs more than 1500 ms since the
                // last toggle from any chooser: after a toggle at 10000 ms, a tap at 11000 ms is
                // ignored but one at 11600 ms passes.
                if (dx < 60 && dy < 60 && (firstTouch==0.toLong() || currentTime-firstTouch > 1500)) {
                    firstTouch = currentTime
                    // callOnClick runs the header's click listener installed by clicks() above, so
                    // the tap behaves exactly like tapping the chooser header.
                    view.findViewById<RelativeLayout>(R.id.projectsChooser).callOnClick()
                }
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and its rows
            // still receive their own touches.
            return@setOnTouchListener false
        }
    }

    /**
     * Follows the project chooser's pattern but has no search field and no label swap; tapping a
     * row goes through addToStatusSet.
     */
    private fun onBindStatusChooserView(view: View) {
        view.findViewById<RelativeLayout>(R.id.statusChooser).clicks().bindToLifecycle(this).onBackpressureDrop().subscribe {
            collapseChoosers(view)
            val visibility = view.findViewById<RecyclerView>(R.id.statusChooserRecycleView).visibility==View.VISIBLE
            animateDropDown(view.findViewById(R.id.statusChooserRecycleView),visibility)
            animateDropDownArrow(view.findViewById(R.id.statusChooserDropdownArrow), visibility)
        }
        viewModel.selectedStatusSet.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe{
            if (it.isNotEmpty()){
                view.findViewById<TextView>(R.id.statusChooserText).text = resources!!.getString(R.string.items_selected, viewModel.selectedStatusSet.value.size.toString())
                view.findViewById<TextView>(R.id.statusChooserText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_medium)
            } else {
                view.findViewById<TextView>(R.id.statusChooserText).text = ""
                view.findViewById<TextView>(R.id.statusChooserText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_regular)
            }
        }
        val adapter = ProjectsRxDiffRecyclerViewAdapter(data=viewModel.statusDataList.asObservable(), lifecycleTransformer = bindToLifecycle()){parent ->
            statusViewHolder(parent)
        }
        statusDataAdapter = adapter
        adapter.viewBindingSubject.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe {
            it.viewHolder.itemView.setBackgroundColor(
                    getColor(
                            if (it.position % 2 == 0) R.color.primaryListBackground else R.color.secondaryListBackground))
            bindStatusViewHolder(it.viewHolder,it.data)
        }
        val recycleView = view.findViewById<RecyclerView>(R.id.statusChooserRecycleView)
        recycleView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            this.adapter = statusDataAdapter
        }
        // A short tap on the empty area below the rows toggles the chooser
        view.findViewById<RecyclerView>(R.id.statusChooserRecycleView).setOnTouchListener { _, event ->
            lastRecyclerViewDownTouchEvent = null
            if (event.action == MotionEvent.ACTION_DOWN && view.findViewById<RecyclerView>(R.id.statusChooserRecycleView).findChildViewUnder(event.x,event.y) == null) {
                lastRecyclerViewDownTouchEvent = event
            } else if (event.action == MotionEvent.ACTION_UP && view.findViewById<RecyclerView>(R.id.statusChooserRecycleView).findChildViewUnder(event.x,event.y) == null) {
                val dx = if(lastRecyclerViewDownTouchEvent!=null) Math.abs(lastRecyclerViewDownTouchEvent!!.x - event.x) else 0f
                val dy = if(lastRecyclerViewDownTouchEvent!=null) Math.abs(lastRecyclerViewDownTouchEvent!!.y - event.y) else 0f
                val currentTime = System.currentTimeMillis()
                // firstTouch is shared with the other choosers, so this check also counts toggles
                // that came from them.
                if (dx < 60 && dy < 60 && (firstTouch==0.toLong() || currentTime-firstTouch > 1500)) {
                    firstTouch = currentTime
                    view.findViewById<RelativeLayout>(R.id.statusChooser).callOnClick()
                }
            }
            return@setOnTouchListener false
        }
    }

    /**
     * Follows the same pattern again. Severity rows also color their text by value, and changing a
     * severity clears no other selection.
     */
    private fun onBindSeverityChooserView(view: View) {
        view.findViewById<RelativeLayout>(R.id.severityChooser).clicks().bindToLifecycle(this).onBackpressureDrop().subscribe {
            collapseChoosers(view)
            val visibility = view.findViewById<RecyclerView>(R.id.severityChooserRecycleView).visibility==View.VISIBLE
            animateDropDown(view.findViewById(R.id.severityChooserRecycleView),visibility)
            animateDropDownArrow(view.findViewById(R.id.severityChooserDropdownArrow), visibility)

        }
        viewModel.selectedSeveritySet.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe{
            if (it.isNotEmpty()){
                view.findViewById<TextView>(R.id.severityChooserText).text = resources!!.getString(R.string.items_selected, viewModel.selectedSeveritySet.value.size.toString())
                view.findViewById<TextView>(R.id.severityChooserText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_medium)
            } else {
                view.findViewById<TextView>(R.id.severityChooserText).text = ""
                view.findViewById<TextView>(R.id.severityChooserText).typeface = ResourcesCompat.getFont(applicationContext!!, R.font.roboto_regular)
            }
        }
        val adapter = ProjectsRxDiffRecyclerViewAdapter(data=viewModel.severityDataList.asObservable(), lifecycleTransformer = bindToLifecycle()){parent ->
            severityViewHolder(parent)
        }
        severityDataAdapter = adapter
        adapter.viewBindingSubject.asObservable().bindToLifecycle(this).onBackpressureDrop().subscribe {
            it.viewHolder.itemView.setBackgroundColor(
                    getColor(
                            if (it.position % 2 == 0) R.color.primaryListBackground else R.color.secondaryListBackground))
            bindSeverityViewHolder(it.viewHolder, it.data)
        }
        val recycleView = view.findViewById<RecyclerView>(R.id.severityChooserRecycleView)
        recycleView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            this.adapter = severityDataAdapter
        }
        // A short tap on the empty area below the rows toggles the chooser
        view.findViewById<RecyclerView>(R.id.severityChooserRecycleView).setOnTouchListener { _, event ->
            lastRecyclerViewDownTouchEvent = null
            if (event.action == MotionEvent.ACTION_DOWN && view.findViewById<RecyclerView>(R.id.severityChooserRecycleView).findChildViewUnder(event.x,event.y) == null) {
                lastRecyclerViewDownTouchEvent = event
            } else if (event.action == MotionEvent.ACTION_UP && view.findViewById<RecyclerView>(R.id.severityChooserRecycleView).findChildViewUnder(event.x,event.y) == null) {
                val dx = if(lastRecyclerViewDownTouchEvent!=null) Math.abs(lastRecyclerViewDownTouchEvent!!.x - event.x) else 0f
                val dy = if(lastRecyclerViewDownTouchEvent!=null) Math.abs(lastRecyclerViewDownTouchEvent!!.y - event.y) else 0f
                val currentTime = System.currentTimeMillis()
                if (dx < 60 && dy < 60 && (firstTouch==0.toLong() || currentTime-firstTouch > 1500)) {
                    firstTouch = currentTime
                    view.findViewById<RelativeLayout>(R.id.severityChooser).callOnClick()
                }
            }
            return@setOnTouchListener false
        }
    }

    /**
     * Inflates with attachToRoot set to false because the RecyclerView attaches rows itself.
     */
    fun viewHolder(parent: ViewGroup) : ViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.row_open_issue, parent, false)
        return ViewHolder(rowView)
    }

    /**
     * The originator line is filled only in the ASSIGNED view, as "Assigned by" followed by first
     * and last name; in the MY view it is blank. Content is hidden when empty or null, both of
     * which TextUtils.isEmpty covers.
     */
    fun bindViewHolder(viewHolder: ViewHolder, data: IssueRowViewModel) {
        viewHolder.tvTitle.text = data.title
        viewHolder.tvOriginator.text = if (viewModel.type.value == OpenIssuesViewModel.Type.ASSIGNED) "Assigned by ${data.originator?.firstName} ${data.originator?.lastName}" else ""
        viewHolder.tvDate.text = data.formattedDate
        viewHolder.tvContent.text = data.content
        viewHolder.tvContent.visible = !TextUtils.isEmpty(data.content)
    }

    /**
     * Posts to the UI thread because the raw-list subscription that calls it has no observeOn;
     * when the controller has no activity, nothing happens. The answer's isMy check, given the
     * signed-in user id and the observation author, picks the screen. Either an observation screen
     * opens at the issue's question, or an assigned-issue screen opens for the answer and
     * question. Both use horizontal slides for push and pop.
     */
    fun onIssueClicked(data: IssueRowViewModel) {
        activity?.runOnUiThread {
            viewModel.analytics.eventTapOpenIssuesItem()
            if (data.answer.isMy(viewModel.accountManager.user?.id, data.observationAuthorId)) {
                router.pushController(RouterTransaction.with(ObservationController(ObservationViewModel.create(
                        observationId = data.answer.observationId,
                        externalProjectId = data.projectId,
                        externalObservationId = data.answer.externalObservationId,
                        expandedQuestion = data.question._id,
                        setId = data.answer.setId
                )))
                        .pushChangeHandler(HorizontalChangeHandler())
                        .popChangeHandler(HorizontalChangeHandler()))
            } else {
                router.pushController(RouterTransaction.with(AssignedIssueController(
                        AssignedIssueViewModel.create(
                                answer = data.answer,
                                question = data.question
                        )))
                        .pushChangeHandler(HorizontalChangeHandler())
                        .popChangeHandler(HorizontalChangeHandler()))
            }
        }
    }

    /**
     * Maps the answer value to its status icon, and any value not listed gets the unanswered icon.
     */
    fun statusImage(answer: Answer) : Int {
        return when(answer.answer) {
            AnswerValue.YES -> R.drawable.ic_question_check
            AnswerValue.FOLLOW_UP_REQUIRED -> R.drawable.ic_question_x
            AnswerValue.ISSUE_RESOLVED -> R.drawable.ic_question_resolved
            AnswerValue.PENDING_REVIEW -> R.drawable.ic_pending_review
            AnswerValue.PENDING_APPROVE -> R.drawable.ic_pending_approval
            else -> R.drawable.ic_question_unanswered
        }
    }

    /**
     * Builds a new name set instead of changing the current one, rebuilds selectedProjectsIdSet
     * from it, and only then publishes the names, so anything reacting to selectedProjectsSet
     * finds ids that match. Ids are matched by name: with A→1, B→2, C→3 and {A} selected, checking
     * B gives names {A, B} and ids {1, 2}. If projectsListData is null, the id set stays empty.
     * Status and severity selections are cleared afterwards.
     */
    private fun addToProjectsSet(checked: Boolean, partyName: String) {
        val newSet = if (checked) {
            viewModel.selectedProjectsSet.value.plus(partyName)
        } else {
            viewModel.selectedProjectsSet.value.minus(partyName)
        }
        viewModel.selectedProjectsIdSet.clear()
        viewModel.projectsListData.value?.forEach { project ->
            if (newSet.contains(project.name)) {
                viewModel.selectedProjectsIdSet.add(project.id)
            }
        }
        viewModel.selectedProjectsSet.value = newSet
        viewModel.selectedStatusSet.value = HashSet()
        viewModel.selectedSeveritySet.value = HashSet()
    }

    /**
     * Items count as the same when their strings are equal. Same contents also requires both
     * positions to have the same parity, so a row that moves between an even and an odd slot is
     * rebound and picks up the other background color. A null old item never has the same
     * contents.
     */
    inner class ProjectsRxDiffRecyclerViewAdapter(data: Observable<List<String>>, lifecycleTransformer: Observable.Transformer<List<String>, List<String>>, viewHolderFactory: (ViewGroup)-> OpenIssuesProjectsViewHolder) : RxDiffRecyclerViewAdapter<OpenIssuesProjectsViewHolder, String>(data, lifecycleTransformer, viewHolderFactory) {
        override fun areItemsTheSame(oldItem: String?, newItem: String?, oldPosition: Int, newPosition: Int): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: String?, newItem: String?, oldPosition: Int, newPosition: Int): Boolean {
            return (oldItem?.equals(newItem) ?: false) && (oldPosition % 2 == newPosition % 2)
        }
    }


    /**
     * All three choosers inflate this same row layout; only their binders differ.
     */
    private fun projectsViewHolder(parent: ViewGroup) : OpenIssuesProjectsViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.row_projects_entry, parent, false)
        return OpenIssuesProjectsViewHolder(rowView)
    }

    /**
     * The checkbox shows membership in selectedProjectsSet. A tap reads membership again from the
     * set rather than from the checkbox, flips the checkbox and passes the new state to
     * addToProjectsSet.
     */
    private fun bindProjectsViewHolder(holder: OpenIssuesProjectsViewHolder, data: String) {
        holder.projectsName.text = data
        holder.checkBox.isChecked = viewModel.selectedProjectsSet.value.contains(data)
        holder.rootView.clicks().subscribe{
            val isChecked = viewModel.selectedProjectsSet.value.contains(data)
            holder.checkBox.isChecked = !isChecked
            addToProjectsSet(!isChecked, data)
        }
    }

    /**
     * Publishes a new status set and clears the severity selection, leaving project selections
     * untouched.
     */
    private fun addToStatusSet(checked: Boolean, partyName: String) {
        viewModel.selectedStatusSet.value = if (checked) {
            viewModel.selectedStatusSet.value.plus(partyName)
        } else {
            viewModel.selectedStatusSet.value.minus(partyName)
        }
        viewModel.selectedSeveritySet.value = HashSet()
    }

    private fun statusViewHolder(parent: ViewGroup) : OpenIssuesProjectsViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.row_projects_entry, parent, false)
        return OpenIssuesProjectsViewHolder(rowView)
    }

    /**
     * Uses the same toggle logic as the project rows, applied to selectedStatusSet.
     */
    private fun bindStatusViewHolder(holder: OpenIssuesProjectsViewHolder, data: String) {
        holder.projectsName.text = data
        holder.checkBox.isChecked = viewModel.selectedStatusSet.value.contains(data)
        holder.rootView.clicks().subscribe{
            val isChecked = viewModel.selectedStatusSet.value.contains(data)
            holder.checkBox.isChecked = !isChecked
            addToStatusSet(!isChecked, data)
        }
    }

    /**
     * Severity is the last filter in the cascade, so changing it clears no other selection.
     */
    private fun addToSeveritySet(checked: Boolean, partyName: String) {
        viewModel.selectedSeveritySet.value = if (checked) {
            viewModel.selectedSeveritySet.value.plus(partyName)
        } else {
            viewModel.selectedSeveritySet.value.minus(partyName)
        }
    }

    private fun severityViewHolder(parent: ViewGroup) : OpenIssuesProjectsViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.row_projects_entry, parent, false)
        return OpenIssuesProjectsViewHolder(rowView)
    }

    /**
     * The text color comes from Severity.colorFromValue for the row's string; the checkbox logic
     * matches the other choosers.
     */
    private fun bindSeverityViewHolder(holder: OpenIssuesProjectsViewHolder, data: String) {
        holder.projectsName.text = data
        holder.projectsName.setTextColor(Severity.colorFromValue(data))
        holder.checkBox.isChecked = viewModel.selectedSeveritySet.value.contains(data)
        holder.rootView.clicks().subscribe {
            val isChecked = viewModel.selectedSeveritySet.value.contains(data)
            holder.checkBox.isChecked = !isChecked
            addToSeveritySet(!isChecked,data)
        }
    }

    /**
     * Called by openIssueIfNeeded while an answer is waiting to be opened.
     */
    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

}
