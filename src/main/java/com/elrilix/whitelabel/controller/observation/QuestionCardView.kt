/*
 * Shows one question answer of an observation list as an expandable card and switches which
 * controls it shows according to an ExpandedState. setViewModel binds a QuestionCardViewModel by
 * ending the previous binding's streams, then calling initUI, setupReactiveUIListeners,
 * setupUIListeners and setupRootViewModelListeners in that order, with each subscription added to
 * the caller's CompositeSubscription. State changes flow from viewModel.expandedState through a
 * scan into setupUIState, which toggles view groups, card margins and layout animation. Button
 * handlers log an analytics event through rootViewModel, update the card's view model and report
 * the answer with the card's adapter position.
 */
package com.elrilix.whitelabel.controller.observation

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.showCopyAnswerDialog
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.hideKeyboardWithAppWindowToken
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.showKeyboard
import com.elrilix.whitelabel.extensions.toDp
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.GeneralAssigned
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.QuestionAnswer
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.util.ViewBindingData
import com.elrilix.whitelabel.viewmodel.ObservationViewModel
import com.elrilix.whitelabel.viewmodel.observation.QuestionCardViewModel
import com.elrilix.whitelabel.widget.AssigneeTextContainer
import com.elrilix.whitelabel.widget.AutoCompleteField
import com.elrilix.whitelabel.widget.MultiTextContainer
import com.elrilix.whitelabel.widget.QuestionCardContainer
import com.jakewharton.rxbinding.widget.selectionEvents
import com.jakewharton.rxbinding.widget.textChanges

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.PublishSubject
import rx.lang.kotlin.filterNotNull
import rx.lang.kotlin.onError
import rx.subscriptions.CompositeSubscription

/**
 * ConstraintLayout card whose binding state lives in lateinit fields, so setViewModel must run
 * before any tap handler, remove listener or non-collapsed state change reads them.
 */
@SuppressLint("ViewConstructor")
class QuestionCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set by setViewModel. setupUIState with COLLAPSED never reads it, which is what lets
     * onFinishInflate run before any binding.
     */
    internal lateinit var viewModel: QuestionCardViewModel

    internal lateinit var rootViewModel: ObservationViewModel

    /**
     * Supplies the adapter position that updateAnswerIfNeeded reports and the view holder whose
     * willRecycleSubject ends the root-level streams.
     */
    internal lateinit var data: ViewBindingData<ObservationController.ViewHolder, QuestionAnswer>

    private lateinit var rootController: ObservationController

    /**
     * This and the other four listeners below are assigned in setupUIListeners and replaced on
     * every binding. Reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var assigneeRemoveListener: ((GeneralAssigned) -> Unit)

    lateinit var noteRemoveListener: ((Note, Int) -> Unit)

    lateinit var correctiveActionRemoveListener: ((CorrectiveAction, Int) -> Unit)

    lateinit var photoRemoveListener: ((Image) -> Unit)

    lateinit var photoClickListener: ((Image, View) -> Unit)

    /**
     * Emits once per setViewModel call. Every card-level stream uses it in takeUntil, so the
     * previous binding's streams stop. A PublishSubject does not replay, so streams subscribed
     * after the emission are not ended by it.
     */
    private val viewModelSetSubject = PublishSubject<Void>()

    /**
     * Written on every setupUIState call, including calls that return early. It is read on the
     * following call to decide whether that change is animated.
     */
    private var animationsBlocked = false

    /**
     * This file only ever sets it to true, from the expandedState scan subscriber, when the card
     * collapses or leaves COLLAPSED.
     */
    internal var expandedDelegateBlocked = false

    /**
     * cardMargins is converted with toDp for the card's side margins. sizeClass is compared in
     * setupUIState: moving from a larger to a smaller class, e.g. ISSUE (3) to ANSWER (1), asks
     * the container to resize after 200 ms. Moving up, e.g. ANSWER to ISSUE, uses 0 ms. Equal
     * classes, e.g. ISSUE to RESOLVED, skip the resize call.
     */
    enum class ExpandedState(val cardMargins: Int, val sizeClass: Int) {
        COLLAPSED(20, 0),
        ANSWER(8, 1),
        YES(8, 2),
        ISSUE(5, 3),
        RESOLVED(8, 3),
        PENDING_REVIEW(5, 3),
        PENDING_APPROVE(5, 3)
    }

    /**
     * The state last applied by setupUIState. It may lag behind viewModel.expandedState while a
     * change is being processed.
     */
    var expandedState = ExpandedState.COLLAPSED

    /**
     * setViewModel reads this to pick the initial state: true takes the view model's current
     * state, false forces COLLAPSED.
     */
    var expanded: Boolean by QuestionCardViewSpecialInlinedObservableClosure(false, false, this)

    /**
     * Forces COLLAPSED without animation. force is needed because expandedState already starts at
     * COLLAPSED, and the early return would otherwise leave the inflated layout's views unhidden.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        setupUIState(ExpandedState.COLLAPSED, true, true)
    }

    /**
     * Applies a state by showing or hiding three view groups, the assignee list, the copy icon
     * check, text listeners and margins. Visible per state: COLLAPSED none, ANSWER answer buttons
     * only, YES answer buttons plus the enabled group, and ISSUE, RESOLVED and the two PENDING
     * states all three groups. Unless force is set, a repeat of the current state only updates
     * animationsBlocked.
     */
    internal fun setupUIState(newState: ExpandedState, blockAnimations: Boolean = false, force: Boolean = false) {
        // The flag from the previous call decides whether this change is animated
        val prevAnimationsBlocked = this.animationsBlocked
        this.animationsBlocked = blockAnimations
        if (!force && this.expandedState == newState) {
            return
        }
        // When limitations apply, animation is turned off and the parent container is told not to
        // resize, whatever the blocked flag says. The parent cast allows null but throws if the
        // parent is some other ViewGroup.
        if (requireAnimationLimitations()) {
            this.layoutTransition = null
            (this.parent as QuestionCardContainer?)?.disableCardResize()
        } else {
            // A fresh LayoutTransition is installed only when the previous call did not block
            // animations. A resize is prepared only when the size class actually changes.
            this.layoutTransition = if (!prevAnimationsBlocked) LayoutTransition() else null
            if (!prevAnimationsBlocked && this.expandedState.sizeClass != newState.sizeClass) {
                (this.parent as QuestionCardContainer?)?.prepareForCardResize(if (this.expandedState.sizeClass > newState.sizeClass) 200L else 0L)
            }
        }
        // Shown in every state except COLLAPSED.
        val answerButtons = arrayOf(
                findViewById<Button>(R.id.btnYes),
                findViewById<Button>(R.id.btnFollowUp),
                findViewById<Button>(R.id.btnIssueResolved))
        // Shown in YES and in the four issue-like states, hidden in COLLAPSED and ANSWER.
        val enabled = arrayOf<View>(
                findViewById<View>(R.id.dividerPhotos), findViewById<View>(R.id.containerImages), findViewById<View>(R.id.btnAddPhoto),
                findViewById<View>(R.id.dividerNotes), findViewById<View>(R.id.containerNotes), findViewById<View>(R.id.btnAddNote),
                findViewById<View>(R.id.dividerPartyObserved), findViewById<View>(R.id.tvPartyObservedTitle), findViewById<View>(R.id.etPartyObserved),
                findViewById<View>(R.id.dividerReference), findViewById<View>(R.id.tvReferenceTitle), findViewById<View>(R.id.etReference),
                findViewById<View>(R.id.dividerButtons), findViewById<View>(R.id.btnSendDetailsByEmail), findViewById<View>(R.id.dividerCopyQuestion), findViewById<View>(R.id.btnCopyQuestion))
        // Shown only in ISSUE, RESOLVED, PENDING_REVIEW and PENDING_APPROVE.
        val disabled = arrayOf<View>(
                findViewById<View>(R.id.btnAssignInternal), findViewById<View>(R.id.btnAssignExternal), findViewById<View>(R.id.dividerSeverity),
                findViewById<View>(R.id.spnSeverity), findViewById<View>(R.id.dividerCorrectiveActions), findViewById<View>(R.id.containerCorrectiveActions),
                findViewById<View>(R.id.btnAddCorrectiveAction))
        if (newState == ExpandedState.COLLAPSED || newState == ExpandedState.ANSWER) {
            findViewById<AssigneeTextContainer>(R.id.containerAssignees).visible = false
        } else {
            // Even in expanded states, the assignee list appears only if at least one internal or
            // external assignee exists.
            findViewById<AssigneeTextContainer>(R.id.containerAssignees).visible = (
                    viewModel.questionAnswer.answer.internalAssignes.isNotEmpty() || viewModel.questionAnswer.answer.externalAssignes.isNotEmpty())
        }
        for (view in answerButtons) {
            view.visible = newState != ExpandedState.COLLAPSED
        }
        for (view in enabled) {
            view.visible = newState != ExpandedState.COLLAPSED && newState != ExpandedState.ANSWER
        }
        for (view in disabled) {
            view.visible = newState == ExpandedState.ISSUE || newState == ExpandedState.RESOLVED || newState == ExpandedState.PENDING_REVIEW || newState == ExpandedState.PENDING_APPROVE
        }
        if (newState != ExpandedState.COLLAPSED) {
            validateCopyAnswer()
        }
        // Text listeners follow visibility, so a hidden notes or corrective-actions container
        // stops reporting edits. This check must come after the loops above have set visibility.
        if(findViewById<MultiTextContainer>(R.id.containerNotes).visible) {
            findViewById<MultiTextContainer>(R.id.containerNotes).addTextChangeListenersToAllRows()
        } else {
            findViewById<MultiTextContainer>(R.id.containerNotes).removeTextChangeListeners()
        }
        if(findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).visible) {
            findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).addTextChangeListenersToAllRows()
        } else {
            findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).removeTextChangeListeners()
        }
        // Margins shrink as the card grows, e.g. 20 dp collapsed, 8 dp for ANSWER and 5 dp for
        // ISSUE.
        val bgCard = findViewById<View>(R.id.bgCard)
        bgCard.layoutParams = (bgCard.layoutParams as MarginLayoutParams).apply {
            this.leftMargin = newState.cardMargins.toDp(resources)
            this.rightMargin = newState.cardMargins.toDp(resources)
        }
        // Stored last because the checks above compare against the previous state.
        this.expandedState = newState
    }

    /**
     * The only check that disables layout animation and card resizing.
     */
    private fun requireAnimationLimitations(): Boolean {
        return isNewSamsung()
    }

    /**
     * The `!!` throws if Build.MANUFACTURER is null. toLowerCase uses the default locale.
     */
    private fun isNewSamsung(): Boolean {
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val product = Build.PRODUCT
        val codename = Build.VERSION.CODENAME
        val incremental = Build.VERSION.INCREMENTAL
        val release = Build.VERSION.RELEASE
        // Only the manufacturer decides the result
        return manufacturer!!.toLowerCase() == "samsung"
    }

    /**
     * Binds a card to a new model. The old view model is detached first, then the fields are
     * replaced, old streams are ended and the new view model is attached before any UI
     * subscription reads it.
     */
    fun setViewModel(viewModel: QuestionCardViewModel, compositeSubscription: CompositeSubscription, rootViewModel: ObservationViewModel, rootController: ObservationController, data: ViewBindingData<ObservationController.ViewHolder, QuestionAnswer>, connected: Variable<Boolean>) {
        if (this::viewModel.isInitialized) {
            this.viewModel.onDetach()
        }
        this.viewModel = viewModel
        this.rootViewModel = rootViewModel
        this.rootController = rootController
        this.data = data
        // Computed before any new subscription, so the scan below starts from the state the card
        // is actually meant to show.
        val initialState = if (expanded) this.viewModel.expandedState.value else ExpandedState.COLLAPSED
        // Ends every card-level stream of the previous binding. It must run before the new streams
        // subscribe to takeUntilEvent.
        viewModelSetSubject.onNext(null)
        val takeUntilEvent = viewModelSetSubject.asObservable()
        viewModel.onAttach()
        initUI(compositeSubscription, takeUntilEvent, initialState, connected)
        setupReactiveUIListeners(compositeSubscription, takeUntilEvent)
        setupUIListeners(rootController, rootViewModel, data)
        setupRootViewModelListeners(rootViewModel, compositeSubscription, data)
        // Set after the initial state has been applied, so the next setupUIState call sees the
        // previous call as blocked and applies its change without a LayoutTransition.
        this.animationsBlocked = true
        validateCopyAnswer()
    }

    /**
     * The copy icon is hidden only when setId is 0 and the answer is NA. For example, setId 0 with
     * answer YES shows it, and setId 5 with answer NA shows it.
     */
    private fun validateCopyAnswer() {
        val views = arrayOf(findViewById<ImageView>(R.id.ivCopyQuestion))
        val answerCheck = !(viewModel.questionAnswer.answer.answer == AnswerValue.NA)
        val setCheck = viewModel.questionAnswer.answer.setId == 0L
        for (view in views) {
            view.visible = !setCheck || answerCheck
        }
    }

    private fun initUI(compositeSubscription: CompositeSubscription, takeUntilEvent: Observable<Void>, initialState: ExpandedState, connected: Variable<Boolean>) {
        // Values 1 to 3 match spinner positions 0 to 2. setupReactiveUIListeners relies on this
        // when it converts between severity and selection.
        val severities = arrayOf(
                SeverityModel(1, Config.SEVERITY_LOW, ContextCompat.getColor(context, R.color.severityLow)),
                SeverityModel(2, Config.SEVERITY_MEDIUM, ContextCompat.getColor(context, R.color.severityMed)),
                SeverityModel(3, Config.SEVERITY_HIGH, ContextCompat.getColor(context, R.color.severityHigh))
        )

        // Colours the text of both the closed spinner view and each dropdown row with the
        // severity's colour, indexed by position in the same array.
        val severityAdapter = object : ArrayAdapter<SeverityModel>(context, R.layout.support_simple_spinner_dropdown_item, severities) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val tv = view.findViewById<TextView>(android.R.id.text1)
                tv.setTextColor(severities[position].color)
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv = view.findViewById<TextView>(android.R.id.text1)
                tv.setTextColor(severities[position].color)
                return view
            }
        }

        findViewById<Spinner>(R.id.spnSeverity).adapter = severityAdapter


        // The plain title is used when the filter is null, empty or not found in the title,
        // ignoring case.
        if(viewModel.filter == null || viewModel.filter?.isEmpty() == true || !viewModel.title.contains(viewModel.filter.toString(), true) ) {
            findViewById<TextView>(R.id.tvTitle).text = viewModel.title

        } else {
            // Highlight every occurrence of the filter text in the title

            val content = viewModel.title
            val sb = SpannableStringBuilder(content)
            // Search is case-insensitive, and each search resumes at the end of the previous
            // match, so matches never overlap. For example, the title "Abcab" with the filter "ab"
            // gets spans 0–2 and 3–5, and the loop stops when indexOf returns -1.
            var start = viewModel.filter?.let {viewModel.title.indexOf(it,0, true) }
            val length = viewModel.filter?.length

            if (start != null && length != null) {
                while (start!! >= 0) {
                    sb.setSpan(BackgroundColorSpan(Color.YELLOW), start, start + length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE )
                    start = viewModel.filter?.let {viewModel.title.indexOf(it, start!! + length, true) }
                }
            }
            findViewById<TextView>(R.id.tvTitle).text = sb
        }


        // combineLatest emits only once both images and connectivity have a value, then on every
        // change to either. Pairs pass a filter and reach the subscriber on the main thread.
        Observable.combineLatest(
                viewModel.images.asObservable(),
                connected.asObservable(),
                CombinePair()
        ).filter(QuestionCardViewInitUIClosure3)
                .observeOn(AndroidSchedulers.mainThread())
                .onError(QuestionCardViewInitUIClosure4)
                .takeUntil(takeUntilEvent)
                .subscribe(QuestionCardViewInitUIClosure5(this))
                .addToComposite(compositeSubscription)
        viewModel.notes.asObservable().takeUntil(takeUntilEvent).subscribe(QuestionCardViewInitUIClosure6(this)).addToComposite(compositeSubscription)
        viewModel.correctiveActions.asObservable().takeUntil(takeUntilEvent).subscribe(QuestionCardViewInitUIClosure7(this)).addToComposite(compositeSubscription)
        viewModel.assigneeCombine.asObservable().takeUntil(takeUntilEvent).subscribe(QuestionCardViewInitUIClosure8(this)).addToComposite(compositeSubscription)
        // An empty list leaves any previously set autocomplete adapter in place.
        viewModel.partyArray.asObservable().takeUntil(takeUntilEvent).subscribe {
            if (it.isNotEmpty()) {
                val autocompleteAdapter = AutocompleteAdapter(context, R.layout.row_dropdown_list, it)
                findViewById<AutoCompleteField>(R.id.etPartyObserved).setAdapter(autocompleteAdapter)
            }
        }.addToComposite(compositeSubscription)
        // distinctUntilChanged restyles the status icon and buttons once per distinct state.
        // COLLAPSED and ANSWER leave the follow-up button's text unchanged.
        viewModel.expandedState.asObservable().takeUntil(takeUntilEvent).distinctUntilChanged().subscribe { expandedState ->
            findViewById<TextView>(R.id.tvTitle).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, viewModel.statusImage()), null)
            findViewById<Button>(R.id.btnYes).setBackgroundResource(viewModel.yesBackground())
            findViewById<Button>(R.id.btnFollowUp).setBackgroundResource(viewModel.issueBackground())
            findViewById<Button>(R.id.btnIssueResolved).setBackgroundResource(viewModel.resolvedBackground())
            findViewById<Button>(R.id.btnYes).setTextColor(ContextCompat.getColor(context, viewModel.yesTextColor()))
            findViewById<Button>(R.id.btnFollowUp).setTextColor(ContextCompat.getColor(context, viewModel.issueTextColor()))
            findViewById<Button>(R.id.btnIssueResolved).setTextColor(ContextCompat.getColor(context, viewModel.resolvedTextColor()))
            when(viewModel.expandedState.value) {
                ExpandedState.PENDING_REVIEW -> findViewById<Button>(R.id.btnFollowUp).setText(Config.ANSWER_PENDING_REVIEW)
                ExpandedState.PENDING_APPROVE -> findViewById<Button>(R.id.btnFollowUp).setText(Config.ANSWER_PENDING_APPROVE)
                ExpandedState.ISSUE, ExpandedState.YES, ExpandedState.RESOLVED -> findViewById<Button>(R.id.btnFollowUp).setText(R.string.observation_follow_up_required)
                else -> {}
            }
        }.addToComposite(compositeSubscription)
        // The scan is seeded with initialState as both the old and the new state and a change
        // count of 0. Tuples with a count of 0 or 1 are applied with animations blocked, so only
        // later changes animate.
        viewModel.expandedState.asObservable().takeUntil(takeUntilEvent).scan(StateObservingTuple(initialState, initialState, 0), QuestionCardViewInitUIClosure11).subscribe { tuple ->
            if (tuple.newState == ExpandedState.COLLAPSED || ((tuple.oldState == ExpandedState.COLLAPSED) && tuple.newState != tuple.oldState)) {
                expandedDelegateBlocked = true
            }
            if (tuple.newState != tuple.oldState) {
                // Moving focus to the focusStealer view takes it off any text field that is about
                // to be hidden.
                findViewById<View>(R.id.focusStealer).requestFocus()
            }
            setupUIState(tuple.newState, tuple.changeCount <= 1)
        }.addToComposite(compositeSubscription)
    }

    /**
     * Each field is given the view model's current value before its change stream is bound.
     * RxBinding's textChanges emits the current text on subscription, so the value just set is
     * written back once.
     */
    private fun setupReactiveUIListeners(compositeSubscription: CompositeSubscription, takeUntilEvent: Observable<Void>) {
        // Maps severity 1–3 to positions 0–2. Any other value gives an out-of-range position.
        findViewById<Spinner>(R.id.spnSeverity).setSelection(viewModel.severity.value.toInt() - 1)
        // Filtered selection events are mapped back to the selected SeverityModel's value and
        // written into viewModel.severity. onBackpressureDrop discards events the binding cannot
        // keep up with.
        findViewById<Spinner>(R.id.spnSeverity).selectionEvents().onBackpressureDrop().takeUntil(takeUntilEvent).filter(QuestionCardViewSetupReactiveUIListenersClosure).map {
            (findViewById<Spinner>(R.id.spnSeverity).selectedItem as SeverityModel).value
        }.bindTo(viewModel.severity).addToComposite(compositeSubscription)
        findViewById<AutoCompleteField>(R.id.etPartyObserved).setText(viewModel.partyObserved.value)
        findViewById<AutoCompleteField>(R.id.etPartyObserved).textChanges().onBackpressureDrop().takeUntil(takeUntilEvent).bindTo(viewModel.partyObserved).addToComposite(compositeSubscription)

        // Choosing a suggestion closes the keyboard, using the dropdown's parent when present and
        // the field itself otherwise.
        findViewById<AutoCompleteField>(R.id.etPartyObserved).setOnItemClickListener{ parent, _, _, _ ->
            parent?.hideKeyboardWithAppWindowToken()
                    ?: findViewById<AutoCompleteField>(R.id.etPartyObserved)?.hideKeyboardWithAppWindowToken()
        }


        findViewById<EditText>(R.id.etReference).setText(viewModel.reference.value)
        findViewById<EditText>(R.id.etReference).textChanges().onBackpressureDrop().takeUntil(takeUntilEvent).bindTo(viewModel.reference).addToComposite(compositeSubscription)

    }

    /**
     * setOnClickListener replaces any earlier listener, so rebinding does not stack handlers. Each
     * tap handler logs its analytics event before acting.
     */
    private fun setupUIListeners(rootController: ObservationController, rootViewModel: ObservationViewModel, data: ViewBindingData<ObservationController.ViewHolder, QuestionAnswer>) {
        findViewById<TextView>(R.id.tvTitle).setOnClickListener(QuestionCardViewSetupUIListenersClosure(rootController, rootViewModel, data))
        findViewById<Button>(R.id.btnYes).setOnClickListener {
            rootViewModel.analytics.eventTapObservationQuestionYes(rootViewModel.category.id.toString())
            onYesAction()
        }
        findViewById<Button>(R.id.btnFollowUp).setOnClickListener {
            rootViewModel.analytics.eventTapObservationQuestionFollowUpRequired(rootViewModel.category.id.toString())
            onFollowUpAction()
        }
        findViewById<Button>(R.id.btnIssueResolved).setOnClickListener {
            rootViewModel.analytics.eventTapObservationQuestionIssueResolved(rootViewModel.category.id.toString())
            onIssueResolvedAction()
        }
        findViewById<Button>(R.id.btnAddPhoto).setOnClickListener(QuestionCardViewSetupUIListenersClosure5(rootViewModel, rootController, data))
        findViewById<Button>(R.id.btnAssignInternal).setOnClickListener(QuestionCardViewSetupUIListenersClosure6(rootViewModel, data, rootController))
        findViewById<Button>(R.id.btnAssignExternal).setOnClickListener(QuestionCardViewSetupUIListenersClosure7(this, rootViewModel, rootController, data))
        findViewById<Button>(R.id.btnSendDetailsByEmail).setOnClickListener(QuestionCardViewSetupUIListenersClosure8(this, rootViewModel, rootController))
        // Order matters: the container is marked as editing, a row is added to the view model,
        // focus leaves the notes, the last row takes focus, and listeners are reattached so the
        // new row is included, then the keyboard opens.
        findViewById<Button>(R.id.btnAddCorrectiveAction).setOnClickListener {
            rootViewModel.analytics.eventTapObservationAddCorrectiveAction(rootViewModel.category.id.toString())
            findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).editingRow()
            viewModel.addCorrectiveAction()
            findViewById<MultiTextContainer>(R.id.containerNotes).removeFocus()
            findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).focusLast()
            findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).addTextChangeListenersToAllRows()
            showKeyboard()
        }
        // Mirrors the corrective-action handler with the two containers' roles swapped.
        findViewById<Button>(R.id.btnAddNote).setOnClickListener {
            rootViewModel.analytics.eventTapObservationAddNote(rootViewModel.category.id.toString())
            findViewById<MultiTextContainer>(R.id.containerNotes).editingRow()
            viewModel.addNote()
            findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).removeFocus()
            findViewById<MultiTextContainer>(R.id.containerNotes).focusLast()
            findViewById<MultiTextContainer>(R.id.containerNotes).addTextChangeListenersToAllRows()
            showKeyboard()
        }
        findViewById<Button>(R.id.btnCopyQuestion).setOnClickListener {
            rootViewModel.analytics.eventTapObservationCopyQuestionButton(rootViewModel.category.id.toString())
            copyQuestionClick(rootController)
        }
        findViewById<ImageView>(R.id.ivCopyQuestion).setOnClickListener {
            rootViewModel.analytics.eventTapObservationCopyQuestionIcon(rootViewModel.category.id.toString())
            copyQuestionClick(rootController)
        }
        // Rebuilt on each binding, so the remove and click callbacks capture the current
        // rootViewModel and rootController.
        photoRemoveListener = QuestionCardViewSetupUIListenersClosure13(this, rootViewModel, rootController)
        assigneeRemoveListener = QuestionCardViewSetupUIListenersClosure14(this, rootController)
        noteRemoveListener = QuestionCardViewSetupUIListenersClosure15(this, rootViewModel, rootController)
        correctiveActionRemoveListener = QuestionCardViewSetupUIListenersClosure16(this, rootViewModel, rootController)
        photoClickListener = QuestionCardViewSetupUIListenersClosure17(rootController)
    }

    /**
     * Reports on every call, passing the card's adapter position and whether the change came from
     * a swipe.
     */
    private fun updateAnswerIfNeeded(rootViewModel: ObservationViewModel, data: ViewBindingData<ObservationController.ViewHolder, QuestionAnswer>, isSwiped: Boolean = false){
        rootViewModel.onQuestionAnswered(data.position, isSwiped)
    }

    /**
     * Once copying is allowed, the view model copies directly. Otherwise a dialog offers two
     * callbacks that both copy, and the second also saves the permission so later taps skip the
     * dialog.
     */
    private fun copyQuestionClick(rootController: ObservationController) {
        if (viewModel.allowQuestionCopy) {
            viewModel.copyQuestion()
        } else {
            rootController.showCopyAnswerDialog({
                viewModel.copyQuestion()
            }, {
                viewModel.saveAllowQuestionCopy()
                viewModel.copyQuestion()
            })
        }
    }

    /**
     * These streams end on the view holder's willRecycleSubject, not on viewModelSetSubject, so
     * they outlive a rebind until the holder is recycled.
     */
    private fun setupRootViewModelListeners(rootViewModel: ObservationViewModel, compositeSubscription: CompositeSubscription, data: ViewBindingData<ObservationController.ViewHolder, QuestionAnswer>) {
        // Each root expandedPosition is mapped through a function built from data, and the result
        // drives this card's expanded flag.
        rootViewModel.expandedPosition.asObservable().onBackpressureDrop().takeUntil<Any>(data.viewHolder.willRecycleSubject).map(QuestionCardViewSetupRootViewModelListenersClosure(data)).bindTo(viewModel.expanded).addToComposite(compositeSubscription)
        // Only root image updates that pass a filter built from rootViewModel and data reach this
        // card's images.
        rootViewModel.expandedPositionImages.asObservable().onBackpressureDrop().takeUntil<Any>(data.viewHolder.willRecycleSubject).filter(QuestionCardViewSetupRootViewModelListenersClosure2(rootViewModel, data)).bindTo(viewModel.images).addToComposite(compositeSubscription)

        // Switches to the main thread before filtering, then reloads this card's answer for each
        // emission that passes the filter.
        rootViewModel.expandedPositionAnswer.asObservable().observeOn(AndroidSchedulers.mainThread()).onBackpressureDrop().takeUntil<Any>(data.viewHolder.willRecycleSubject).filter(QuestionCardViewSetupRootViewModelListenersClosure3(rootViewModel, data)).subscribe {
            viewModel.reloadAnswer()
        }.addToComposite(compositeSubscription)

        // Null values are dropped after the filter, so updatePartyObservedSet only receives
        // non-null values.
        rootViewModel.expandedPositionPartyObserved.asObservable().observeOn(AndroidSchedulers.mainThread()).onBackpressureDrop().takeUntil<Any>(data.viewHolder.willRecycleSubject).filter(QuestionCardViewSetupRootViewModelListenersClosure5(rootViewModel, data)).filterNotNull().subscribe {
            viewModel.updatePartyObservedSet(it)
        }.addToComposite(compositeSubscription)
    }

    /**
     * These predicates compare the answer stored on the bound question, not the card's displayed
     * state.
     */
    fun isCurrentAnswerNA() = AnswerValue.NA == viewModel.questionAnswer.answer.answer
    fun isCurrentAnswerYes() = AnswerValue.YES == viewModel.questionAnswer.answer.answer
    fun isCurrentAnswerFollowUp() = AnswerValue.FOLLOW_UP_REQUIRED == viewModel.questionAnswer.answer.answer
    fun isCurrentAnswerIssueResolved() = AnswerValue.ISSUE_RESOLVED== viewModel.questionAnswer.answer.answer
    fun isCurrentAnswerPendingReview() = AnswerValue.PENDING_REVIEW == viewModel.questionAnswer.answer.answer
    fun isCurrentAnswerPendingApprove() = AnswerValue.PENDING_APPROVE == viewModel.questionAnswer.answer.answer

    /**
     * Forwards to the root view model held by the card's view model, not to the rootViewModel
     * field.
     */
    fun getSwipeLeftNextAnswer(position: Int) = viewModel.rootViewModel.getSwipeLeftNextAnswer(position)

    /**
     * Also used for swipes. isSwiped is passed through so the root can tell a swipe from a tap.
     */
    fun onYesAction(isSwiped: Boolean = false) {
        viewModel.onExpandClick(ExpandedState.YES)
        updateAnswerIfNeeded(rootViewModel, data, isSwiped)
    }

    /**
     * A tap on a PENDING_APPROVE card asks for confirmation before changing the answer. Cancelling
     * changes nothing. A swipe skips the dialog and applies the change directly.
     */
    fun onFollowUpAction(isSwiped: Boolean = false) {
        if (viewModel.expandedState.value == ExpandedState.PENDING_APPROVE && !isSwiped) {
            rootController.showDialog(
                title = "",
                message = resources.getString(R.string.reassign_issue),
                positiveButtonText = resources.getString(R.string.yes),
                positiveOnClick = {
                    viewModel.onFollowUpClick(isSwiped)
                    updateAnswerIfNeeded(rootViewModel, data, isSwiped)
                },
                negativeButtonText = resources.getString(R.string.cancel)
            )
        } else {
            viewModel.onFollowUpClick(isSwiped)
            updateAnswerIfNeeded(rootViewModel, data, isSwiped)
        }
    }

    /**
     * Same flow as onYesAction, but requests the RESOLVED state.
     */
    fun onIssueResolvedAction(isSwiped: Boolean = false) {
        viewModel.onExpandClick(ExpandedState.RESOLVED)
        updateAnswerIfNeeded(rootViewModel, data, isSwiped)
    }
}
