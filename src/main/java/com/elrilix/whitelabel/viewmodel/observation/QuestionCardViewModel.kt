/*
 * Backs one question card of an observation by mirroring its editable parts (severity, party
 * observed, reference, notes, corrective actions, assignees and images) into Variables and writing
 * their changes back to the shared QuestionAnswer. onAttach must run before reloadAnswer, because
 * it creates the CompositeSubscription that every subscription is added to; onDetach cancels them.
 * The expanded flag and expandedState drive the answer state in both directions, while
 * onExpandClick, onFollowUpClick and updateAnswer pick the next state from the current one and the
 * active assignees. The add and remove methods end with updateSyncAnswer, which hands
 * questionAnswer.answer to the root ObservationViewModel, and the style getters map the current
 * state to drawable and color resources.
 */
package com.elrilix.whitelabel.viewmodel.observation

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.observation.QuestionCardView
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.assign_external.RemoveAssignExternalUserUseCase
import com.elrilix.whitelabel.domain.assign_internal.RemoveAssignInternalUserUseCase
import com.elrilix.whitelabel.domain.db.CorrectiveActionCreateUseCase
import com.elrilix.whitelabel.domain.db.ImageRemoveUseCase
import com.elrilix.whitelabel.domain.db.NoteCreateUseCase
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getOneAsObservable
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.emailIntentMessage
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.GeneralAssigned
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.QuestionAnswer
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.viewmodel.ObservationViewModel
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func2
import rx.lang.kotlin.filterNotNull
import rx.subscriptions.CompositeSubscription

/**
 * internalUsers and externalUsers are lookup tables that turn assignee ids into names, emails and
 * companies. db and dbMetadata are passed to the removal use cases and read by reloadAnswer and
 * currentAnswerStatusBeforeEmailing.
 */
class QuestionCardViewModel(val rootViewModel: ObservationViewModel,
                            val observation: Observation,
                            val questionAnswer: QuestionAnswer,
                            val internalUsers: Variable<List<InternalUser>>,
                            val externalUsers: Variable<List<ExternalUser>>,
                            var db: StorIOSQLite,
                            var dbMetadata: DbMetadataHelper) {

    companion object {
        const val KEY_TAG = "QuestionCardVM"
    }

    var filter: String? =null
    /**
     * Replaced by each onAttach. reloadAnswer and updateAssignees add to it with !!, so they need
     * onAttach to have run first.
     */
    var subscription: CompositeSubscription? = null

    /**
     * Starts as the stored answer value. onFollowUpClick reads it to decide whether to keep a
     * pending state, and onExpandClick and updateAnswer overwrite it.
     */
    var initialStateOfMiddleBtn : AnswerValue = questionAnswer.answer.answer

    /**
     * COLLAPSED is set only when expanded turns false. Every other value maps one to one to an
     * AnswerValue in onAttach.
     */
    val expandedState = Variable(QuestionCardView.ExpandedState.COLLAPSED)

    val title = questionAnswer.question.name

    /**
     * These edit buffers are seeded from questionAnswer. onAttach copies later changes back,
     * turning CharSequence into String and keeping null as null.
     */
    val severity = Variable(questionAnswer.severity)
    val partyObserved: Variable<CharSequence?> = Variable(questionAnswer.partyObserved)
    val reference: Variable<CharSequence?> = Variable(questionAnswer.reference)

    val notes = Variable(questionAnswer.notes)
    val correctiveActions = Variable(questionAnswer.correctiveActions)
    val inAssignees = Variable(questionAnswer.answer.internalAssignes)
    val exAssignees = Variable(questionAnswer.answer.externalAssignes)
    /**
     * Holds the merged, sorted internal and external assignees. updateAssignees rebuilds it
     * whenever either source list changes.
     */
    val assigneeCombine: Variable<List<GeneralAssigned>> = Variable(ArrayList())

    val expanded = Variable(false)

    val images = Variable(emptyList<Image>())

    /**
     * Replaced only by updatePartyObservedSet.
     */
    var partyArray = Variable(arrayListOf<String>())

    fun onAttach() {

        subscription = CompositeSubscription()

        // Opening the card selects the panel that matches the current answer state, for example
        // FOLLOW_UP_REQUIRED opens ISSUE, and closing it collapses. The when has no else, so it
        // must list every AnswerValue.
        expanded.asObservable()
                .skip(1)
                .subscribe(Action1 {
                    if (it) {
                        expandedState.value = when (questionAnswer.state) {
                            AnswerValue.NA -> QuestionCardView.ExpandedState.ANSWER
                            AnswerValue.YES -> QuestionCardView.ExpandedState.YES
                            AnswerValue.FOLLOW_UP_REQUIRED -> QuestionCardView.ExpandedState.ISSUE
                            AnswerValue.ISSUE_RESOLVED -> QuestionCardView.ExpandedState.RESOLVED
                            AnswerValue.PENDING_REVIEW -> QuestionCardView.ExpandedState.PENDING_REVIEW
                            AnswerValue.PENDING_APPROVE -> QuestionCardView.ExpandedState.PENDING_APPROVE
                        }
                    } else {
                        expandedState.value = QuestionCardView.ExpandedState.COLLAPSED
                    }
                })
                .addToComposite(subscription!!)

        // Reverse mapping, where a panel choice sets questionAnswer.state. COLLAPSED falls to else
        // and keeps the previous state, so collapsing never clears the answer.
        // distinctUntilChanged stops a repeated equal state from rewriting it.
        expandedState
                .asObservable()
                .skip(1)
                .distinctUntilChanged()
                .subscribe(Action1 { expandedState ->
                    questionAnswer.state = when (expandedState) {
                        QuestionCardView.ExpandedState.ANSWER -> AnswerValue.NA
                        QuestionCardView.ExpandedState.YES -> AnswerValue.YES
                        QuestionCardView.ExpandedState.ISSUE -> AnswerValue.FOLLOW_UP_REQUIRED
                        QuestionCardView.ExpandedState.RESOLVED -> AnswerValue.ISSUE_RESOLVED
                        QuestionCardView.ExpandedState.PENDING_REVIEW -> AnswerValue.PENDING_REVIEW
                        QuestionCardView.ExpandedState.PENDING_APPROVE -> AnswerValue.PENDING_APPROVE
                        else -> questionAnswer.state
                    }

                })
                .addToComposite(subscription!!)

        // skip(1) drops the first item the Variable emits, so only later emissions reach
        // questionAnswer.
        severity.asObservable()
                .skip(1)
                .subscribe(Action1<Int> {
                    questionAnswer.severity = it
                })
                .addToComposite(subscription!!)

        partyObserved.asObservable()
                .skip(1)
                .subscribe(Action1{
                    questionAnswer.partyObserved = it?.toString()
                })
                .addToComposite(subscription!!)

        reference.asObservable()
                .skip(1)
                .subscribe(Action1<CharSequence?> {
                    questionAnswer.reference = it?.toString()
                })
                .addToComposite(subscription!!)

        // Unlike the fields above, this has no skip, so the first emission is written back as
        // well. addNote and removeNote reach the model through this subscription.
        notes.asObservable().subscribe(Action1{
            questionAnswer.notes = it
        }).addToComposite(subscription!!)

        correctiveActions.asObservable().subscribe(Action1{
            questionAnswer.correctiveActions = it
        }).addToComposite(subscription!!)

        // Must follow the creation of subscription, since updateAssignees adds to it.
        updateAssignees()
    }

    fun onDetach() {
        // The ?. makes a detach without any attach do nothing. A later onAttach starts over with a
        // new CompositeSubscription.
        subscription?.unsubscribe()
    }


    /**
     * NA falls to else and shows the not-answered icon.
     */
    fun statusImage(): Int {
        return when(questionAnswer.state) {
            com.elrilix.whitelabel.model.AnswerValue.YES -> R.drawable.ic_question_check
            com.elrilix.whitelabel.model.AnswerValue.FOLLOW_UP_REQUIRED -> R.drawable.ic_question_x
            com.elrilix.whitelabel.model.AnswerValue.ISSUE_RESOLVED -> R.drawable.ic_question_resolved
            com.elrilix.whitelabel.model.AnswerValue.PENDING_REVIEW -> R.drawable.ic_pending_review
            com.elrilix.whitelabel.model.AnswerValue.PENDING_APPROVE -> R.drawable.ic_pending_approval
            else -> R.drawable.ic_not_answered
        }
    }

    fun yesBackground(): Int {
        return when(questionAnswer.state) {
            com.elrilix.whitelabel.model.AnswerValue.YES -> R.drawable.btn_card_small_yes
            else -> R.drawable.btn_card_small
        }
    }

    /**
     * Both pending states use the dark orange background, so this button stays highlighted while
     * the answer is pending review or approval.
     */
    fun issueBackground(): Int {
        return when(questionAnswer.state) {
            com.elrilix.whitelabel.model.AnswerValue.FOLLOW_UP_REQUIRED -> R.drawable.btn_card_small_issue
            com.elrilix.whitelabel.model.AnswerValue.PENDING_REVIEW,
            com.elrilix.whitelabel.model.AnswerValue.PENDING_APPROVE -> R.drawable.btn_dark_orange
            else -> R.drawable.btn_card_small
        }
    }

    fun resolvedBackground(): Int {
        return when(questionAnswer.state) {
            com.elrilix.whitelabel.model.AnswerValue.ISSUE_RESOLVED -> R.drawable.btn_card_small_resolved
            else -> R.drawable.btn_card_small
        }
    }

    fun yesTextColor(): Int {
        return when(questionAnswer.state) {
            com.elrilix.whitelabel.model.AnswerValue.YES -> R.color.white
            else -> R.color.questionSmallButtonText
        }
    }

    /**
     * White text goes to the same three states that issueBackground highlights.
     */
    fun issueTextColor(): Int {
        return when(questionAnswer.state) {
            com.elrilix.whitelabel.model.AnswerValue.FOLLOW_UP_REQUIRED,
            com.elrilix.whitelabel.model.AnswerValue.PENDING_REVIEW,
            com.elrilix.whitelabel.model.AnswerValue.PENDING_APPROVE -> R.color.white
            else -> R.color.questionSmallButtonText
        }
    }

    fun resolvedTextColor(): Int {
        return when(questionAnswer.state) {
            com.elrilix.whitelabel.model.AnswerValue.ISSUE_RESOLVED -> R.color.white
            else -> R.color.questionSmallButtonText
        }
    }

    /**
     * combineLatest emits once both Variables have emitted, then again on every change to either
     * one.
     */
    private fun updateAssignees() {
        Observable
                .combineLatest(inAssignees.asObservable(), exAssignees.asObservable(), Func2<List<InAssignee2Answer>, List<ExAssignee2Answer>, List<GeneralAssigned>> {
                    inAs,
                    exAs ->
                    val list = ArrayList<GeneralAssigned>()
                    for (i in inAs) {
                        // An internal assignee whose user id is not in internalUsers is left out.
                        // Internal entries are not filtered by isDeleted here, while external ones
                        // are.
                        val internalUser = internalUsers.value.firstOrNull { it.id == i.user }
                        if (internalUser != null) {
                            val assigned = GeneralAssigned(
                                    firstName = internalUser.firstName,
                                    lastName = internalUser.lastName,
                                    email = internalUser.email,
                                    company = internalUser.companyName,
                                    date = i.createdAt.toString(),
                                    inAssignee = i
                            )
                            list.add(assigned)
                        }
                    }
                    for (i in exAs.filter { !it.isDeleted }) {
                        // Matches on server id or on local _id, and the null checks keep two null
                        // ids from matching. An external assignee with no matching user is still
                        // listed, with null name, email and company.
                        val externalUser = externalUsers.value.firstOrNull {
                            (it.id != null && it.id == i.userId) ||
                                    (it._id != null && it._id == i.localUserId)
                        }
                        val assigned = GeneralAssigned(
                                firstName = externalUser?.firstName,
                                lastName = externalUser?.lastName,
                                email = externalUser?.email,
                                company = externalUser?.company,
                                date = i.createdAt.toString(),
                                inAssignee = null,
                                exAssignee = i
                        )
                        list.add(assigned)
                    }
                    // The result is sorted with the comparator class given here and bound to
                    // assigneeCombine. onBackpressureDrop discards emissions that arrive faster
                    // than the binding consumes them.
                    list.sortedWith(QuestionCardViewModelUpdateAssigneesSpecialInlinedCompareByClosure1x1<GeneralAssigned>()).toMutableList()
                })
                .onBackpressureDrop()
                .bindTo(assigneeCombine)
                .addToComposite(subscription!!)
    }

    fun addCorrectiveAction() {
        // The use case builds the new action for this user and answer. The += assigns a new list
        // to the Variable, which fires the correctiveActions subscription that copies it into
        // questionAnswer.
        val usecase = CorrectiveActionCreateUseCase(questionAnswer.user, questionAnswer.answer, true)
        val corrAction = usecase.run()
        correctiveActions.value += corrAction
        updateSyncAnswer()
    }

    fun removeCorrectiveAction(position: Int) {
        // The action is recorded in questionAnswer.deletedActions before it is dropped by index,
        // and position must be a valid index.
        questionAnswer.deletedActions.add(correctiveActions.value.get(position))
        correctiveActions.value = correctiveActions.value.filterIndexed { index, any -> index != position }
        updateSyncAnswer()
    }

    fun addNote() {
        val usecase = NoteCreateUseCase(questionAnswer.user, questionAnswer.answer, true)
        val note = usecase.run()
        notes.value += note
        updateSyncAnswer()
    }

    fun removeNote(position: Int) {

        // This guard only covers an empty list, and position must still be in range.
        if(notes.value.isNotEmpty()){
            questionAnswer.deletedNotes.add(notes.value.get(position))
            notes.value = notes.value.filterIndexed { index, any -> index != position }
            updateSyncAnswer()
        }


    }

    /**
     * Clicking the panel that is already open leaves PENDING_REVIEW as it is, steps
     * PENDING_APPROVE back to PENDING_REVIEW, and returns any other panel to ANSWER, which
     * onAttach maps to NA. Clicking a different panel switches to it.
     */
    fun onExpandClick(state: QuestionCardView.ExpandedState) {
        if (expandedState.value == state) {
            when(state) {
                QuestionCardView.ExpandedState.PENDING_REVIEW -> { }
                QuestionCardView.ExpandedState.PENDING_APPROVE ->
                    expandedState.value = QuestionCardView.ExpandedState.PENDING_REVIEW
                else -> expandedState.value = QuestionCardView.ExpandedState.ANSWER
            }
        } else {
            // Leaving PENDING_APPROVE for YES or RESOLVED while someone is still assigned moves
            // initialStateOfMiddleBtn to that value. After that, onFollowUpClick no longer keeps a
            // pending state and picks PENDING_REVIEW from the assignees.
            if (expandedState.value == QuestionCardView.ExpandedState.PENDING_APPROVE) {
                val ins = questionAnswer.answer.internalAssignes.filter { !it.isDeleted }
                val exs = questionAnswer.answer.externalAssignes.filter { !it.isDeleted }
                if (ins.isNotEmpty() || exs.isNotEmpty()) {
                    when (state) {
                        QuestionCardView.ExpandedState.YES -> initialStateOfMiddleBtn = AnswerValue.YES
                        QuestionCardView.ExpandedState.RESOLVED -> initialStateOfMiddleBtn = AnswerValue.ISSUE_RESOLVED
                        else -> { }
                    }
                }
            }
            expandedState.value = state
        }
    }

    /**
     * Looks up the stored Answer by local id, question, observation and set, and ignores null
     * results. It passes the answer through the two flatMap steps, then on the main thread
     * refreshes the state and both assignee lists. Setting those lists makes combineLatest in
     * updateAssignees rebuild assigneeCombine.
     */
    fun reloadAnswer() {
        db.getOneAsObservable(Answer::class.java, AnswerTable.query(questionAnswer.answer._id,
                questionAnswer.answer.externalQuestionId,
                questionAnswer.answer.observationId,
                questionAnswer.answer.setId))
                .filter { it != null }
                .flatMap(QuestionCardViewModelReloadAnswerClosure(this))
                .flatMap(QuestionCardViewModelReloadAnswerClosure2(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Answer> {
                    updateAnswer(it)
                    updateInAssignees(it.internalAssignes)
                    updateExAssignees(it.externalAssignes)
                })
                .addToComposite(subscription!!)


    }

    /**
     * The check reads the assignee lists of questionAnswer.answer, not those of the reloaded
     * answer. With nobody assigned, an issue or pending state falls back to FOLLOW_UP_REQUIRED.
     * With someone assigned, FOLLOW_UP_REQUIRED moves on to PENDING_REVIEW in both questionAnswer
     * and the loaded answer.
     */
    private fun updateAnswer(answer: Answer) {

        when {
            questionAnswer.answer.internalAssignes.isEmpty() &&
                    questionAnswer.answer.externalAssignes.isEmpty() -> {
                if (questionAnswer.state == AnswerValue.FOLLOW_UP_REQUIRED ||
                    questionAnswer.state == AnswerValue.PENDING_REVIEW ||
                    questionAnswer.state == AnswerValue.PENDING_APPROVE) {
                    questionAnswer.state = AnswerValue.FOLLOW_UP_REQUIRED
                    answer.answer = AnswerValue.FOLLOW_UP_REQUIRED
                }
            }
            questionAnswer.state == AnswerValue.FOLLOW_UP_REQUIRED -> {
                questionAnswer.state = AnswerValue.PENDING_REVIEW
                answer.answer = AnswerValue.PENDING_REVIEW
            }
            else -> { }
        }

        // Only an open card changes its panel and the baseline in initialStateOfMiddleBtn, and a
        // collapsed card stays COLLAPSED.
        if (expanded.value) {
            expandedState.value = when (answer.answer) {
                AnswerValue.NA -> QuestionCardView.ExpandedState.ANSWER
                AnswerValue.YES -> QuestionCardView.ExpandedState.YES
                AnswerValue.FOLLOW_UP_REQUIRED -> QuestionCardView.ExpandedState.ISSUE
                AnswerValue.ISSUE_RESOLVED -> QuestionCardView.ExpandedState.RESOLVED
                AnswerValue.PENDING_REVIEW -> QuestionCardView.ExpandedState.PENDING_REVIEW
                AnswerValue.PENDING_APPROVE -> QuestionCardView.ExpandedState.PENDING_APPROVE
            }
            initialStateOfMiddleBtn=answer.answer
        }
    }

    /**
     * questionAnswer is marked modified even when no matching user is found, and the removal use
     * case runs only for a match. reloadAnswer then reads the assignee lists back from the
     * database, which can change the state through updateAnswer.
     */
    fun onAssigneeRemoved(assignee: GeneralAssigned) {

        if (assignee.inAssignee != null) {
            val user = internalUsers.value.firstOrNull { it.id!! == assignee.inAssignee.user!! }
            val answer = questionAnswer.answer
            questionAnswer.modified = true

            if (user != null) {
                RemoveAssignInternalUserUseCase(user, answer, db, dbMetadata).run()
            }
        } else if (assignee.exAssignee != null) {
            val user = externalUsers.value.firstOrNull {
                (it.id != null && it.id == assignee.exAssignee?.userId) ||
                        (it._id != null && it._id == assignee.exAssignee?.localUserId)
            }
            val answer = questionAnswer.answer
            questionAnswer.modified = true

            if (user != null) {
                RemoveAssignExternalUserUseCase(user, answer, db, dbMetadata).run()
            }
        }

        reloadAnswer()

        updateSyncAnswer()
    }

    private fun updateInAssignees(assignees: List<InAssignee2Answer>) {
        inAssignees.value = assignees
    }

    private fun updateExAssignees(assignees: List<ExAssignee2Answer>) {
        exAssignees.value = assignees
    }

    fun onImageRemoved(image: Image){
        // After the use case runs, the answer's dirtyAt is stamped with the current time and
        // stored, which is what currentAnswerStatusBeforeEmailing checks. The -= removes the first
        // image in the list that equals the given one.
        ImageRemoveUseCase(image, dbMetadata).run()

        val answer = questionAnswer.answer
        questionAnswer.modified = true
        dbMetadata.putBlocking(answer.apply { dirtyAt = System.currentTimeMillis()})
        images.value-=image

        updateSyncAnswer()
    }

    /**
     * The rootViewModel parameter shadows the property of the same name. The subject and body
     * embed the share deep link, and the result is pushed as an email intent on
     * rootViewModel.intents.
     */
    fun sendAnswerEmail(rootViewModel: ObservationViewModel) {
        val currentUser = rootViewModel.syncManager.accountManager.user!!
            val emailUserName = currentUser.emailUserName
            val title = rootViewModel.config.observationsSingle
            val subject = "$title Noted by $emailUserName on ${rootViewModel.project.name}: ${rootViewModel.category.name}"
            val deeplink = rootViewModel.shareManager.shareURL(questionAnswer.answer)
            val body = "View the $title here: $deeplink" +
                    "\n\nCome back to this link at anytime to see the most current status on this $title.\n\n$emailUserName"
            rootViewModel.intents.onNext(rootViewModel.emailIntentMessage(subject , body))
    }

    @Throws(Throwable::class)
    fun sendAssignAnswerEmail(rootViewModel: ObservationViewModel) {
        val currentUser = rootViewModel.syncManager.accountManager.user!!
            val emailUserName = currentUser.emailUserName
            val subject = "$emailUserName has assigned you an issue from: ${rootViewModel.config.appName}, ${rootViewModel.project.name}, ${rootViewModel.category.name}"
            val deeplink = rootViewModel.assignExternalManager.assignURL(questionAnswer.answer)
            val body = "See your assigned issue here: $deeplink" +
                    "\n\nCome back to this link at anytime to see the most current status on this assigned issue.\n\n$emailUserName"
            rootViewModel.intents.onNext(rootViewModel.emailIntentMessage(subject , body))
    }

    /**
     * Chooses the target in order. A PENDING_REVIEW baseline stays. A PENDING_APPROVE baseline
     * stays on a tap but drops to PENDING_REVIEW on a swipe. Otherwise any non-deleted assignee
     * gives PENDING_REVIEW, and none gives ISSUE. The choice goes through onExpandClick, so
     * tapping while ISSUE is already open returns to ANSWER.
     */
    fun onFollowUpClick(isSwiped: Boolean = false) {

        val state = if (initialStateOfMiddleBtn == AnswerValue.PENDING_REVIEW) {
            // Stay in PENDING REVIEW
            QuestionCardView.ExpandedState.PENDING_REVIEW
        } else if ((initialStateOfMiddleBtn == AnswerValue.PENDING_APPROVE) && !isSwiped) {
            // Stay in PENDING APPROVE
            QuestionCardView.ExpandedState.PENDING_APPROVE
        } else if ((initialStateOfMiddleBtn == AnswerValue.PENDING_APPROVE) && isSwiped) {
            // Revert to PENDING REVIEW
            QuestionCardView.ExpandedState.PENDING_REVIEW
        } else if ((questionAnswer.answer.internalAssignes.any { !it.isDeleted }) ||
            (questionAnswer.answer.externalAssignes.any { !it.isDeleted})) {
            // If anyone is assigned, go to PENDING REVIEW
            QuestionCardView.ExpandedState.PENDING_REVIEW
        }else {
            QuestionCardView.ExpandedState.ISSUE
        }

        onExpandClick(state)
    }

    /**
     * Every add or remove above ends here, handing the current answer to the root view model.
     */
    private fun updateSyncAnswer() {
        rootViewModel.updateSyncAnswer(questionAnswer.answer)
    }

    /**
     * Reads the stored row synchronously, and the !! throws if a local _id has no stored row. For
     * example, a row with dirtyAt set and a null server id gives 11.
     */
    val currentAnswerStatusBeforeEmailing: Int get() {
        // -3: no local answer, -1: not dirty, 11: dirty and never synced, 12: dirty and synced before
        return when (questionAnswer.answer?._id != null){
            true -> {
                val stored = db.getBlocking(Answer::class.java, AnswerTable.idQuery(questionAnswer.answer?._id!!))!!
                when (stored.dirtyAt != null){
                        true -> when (stored.id==null){
                                true -> 11
                                false-> 12
                            }
                        false-> -1
                    }
            }
            else -> -3
        }
    }

    fun copyQuestion(){
        // The question is identified by its external question id.
        rootViewModel.copyQuestion(questionAnswer.answer.externalQuestionId)
    }

    /**
     * Read from rootViewModel on each access, so it always reflects the latest setting.
     */
    val allowQuestionCopy: Boolean get() {
        return rootViewModel.allowQuestionCopy
    }

    fun saveAllowQuestionCopy(){
        rootViewModel.saveAllowQuestionCopy()
    }

    /**
     * An empty list leaves partyArray unchanged. Otherwise it is replaced by a new ArrayList copy
     * of the given entries.
     */
    fun updatePartyObservedSet(partyObserved: List<String>){
        if (partyObserved.isNotEmpty()){
            partyArray.value = ArrayList(partyObserved)
        }
    }

}
