/*
 * Backs the screen for one assigned issue, meaning one stored answer to a question, and lets the
 * user edit it. The constructor reads ids from a bundle, injects dependencies, loads the saved
 * party-observed names and the category, then calls loadData. loadData binds reactive database
 * queries to the Variables the screen observes: answer, question, users, images, notes and
 * actions. Edits to notes, actions and images go through updateSyncAnswer, which sets the shared
 * modified flag. The three exit paths call updateIssue, which writes pending changes and the
 * answer, and then navigate up.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.SharedPreferences
import android.util.Log

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.CategoryTable
import com.elrilix.whitelabel.db.CorrectiveActionTable
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.ExternalUserTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.InternalUserTable
import com.elrilix.whitelabel.db.NoteTable
import com.elrilix.whitelabel.db.QuestionTable
import com.elrilix.whitelabel.domain.assign.LinkAssigneeToAnswerUseCase
import com.elrilix.whitelabel.domain.assigned_issue.AnswerMakeContentVisibleUseCase
import com.elrilix.whitelabel.domain.db.CorrectiveActionCreateUseCase
import com.elrilix.whitelabel.domain.db.ImageAddUseCase
import com.elrilix.whitelabel.domain.db.ImageRemoveUseCase
import com.elrilix.whitelabel.domain.db.NoteCreateUseCase
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.getOneAsObservable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.ActiveScreen
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.LocationService
import com.elrilix.whitelabel.util.ShareManager
import com.elrilix.whitelabel.util.SubmittedAnswersUtil
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

/**
 * The bundle must carry the keys written by create; the init block reads five of them with !! and
 * fails if any is missing.
 */
class AssignedIssueViewModel(bundle: JvmBundle) : ViewModel(bundle) {

    companion object {

        const val KEY_ANSWER_EXTERNAL_ID = "ObservationViewModel.answerExternalId"
        const val KEY_ANSWER_ID = "ObservationViewModel.answerId"
        const val KEY_ANSWER_SET_ID = "ObservationViewModel.answerSetId"
        const val KEY_CATEGORY_ID = "ObservationViewModel.categoryId"
        const val KEY_QUESTION_ID = "ObservationViewModel.questionId"
        const val KEY_QUESTION_EXTERNAL_ID = "ObservationViewModel.questionExternalId"

        const val KEY_TAG = "AssignedIssue"

        /**
         * Stores both the local _id and the external id of the answer and question, because later
         * queries use one, the other or both.
         */
        fun create(answer: Answer, question: Question): AssignedIssueViewModel {
            return AssignedIssueViewModel(
                    JvmBundle()
                            .put(KEY_ANSWER_ID, answer._id)
                            .put(KEY_ANSWER_EXTERNAL_ID, answer.id)
                            .put(KEY_ANSWER_SET_ID, answer.setId)
                            .put(KEY_QUESTION_ID, question._id)
                            .put(KEY_QUESTION_EXTERNAL_ID, question.id)
                            .put(KEY_CATEGORY_ID, question.categoryId)
            )
        }
    }

    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var syncHelper: SyncHelper
    @Inject lateinit var sharedPrefs: SharedPreferences
    @Inject lateinit var locationService: LocationService
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var config: Config

    @Inject lateinit var dbMetadata: DbMetadataHelper
    @Inject lateinit var shareManager: ShareManager

    override var title: String = Config.OBSERVATION_DISPLAY
    var categoryName: String = ""

    val answerId: Long
    val answerExternalId: Long
    val answerSetId: Long
    val questionId: Long
    val questionExternalId: Long

    var category: Category? = null

    var userId: Long? = null
    /**
     * The user of the stored answer, read once at construction; notes and actions by this user
     * stay visible in the loadData filters.
     */
    private val answerOwnerId : Long?
    private var modified = false
    /**
     * Set only by submitForApproval; it sends updateIssue down the visibility use case path and
     * forces the status to PENDING_APPROVE.
     */
    private var isSubmitForApproval = false

    val internalUsers = Variable(listOf<InternalUser>())
    val externalUsers = Variable(listOf<ExternalUser>())
    val question = Variable<Question?>(null)
    val answer = Variable<Answer?>(null)
    var hasUnSynchronizedAnswer = Variable(false)
    val partyObserved = Variable<CharSequence?>(null)
    val reference = Variable<CharSequence?>(null)
    val severity = Variable<Int?>(null)
    val answerStatus = Variable<AnswerValue?>(null)
    val images = Variable(listOf<Image>())
    val notes = Variable(listOf<Note>())
    /**
     * Collects notes removed by removeNote, plus empty stored notes found by updateIssue;
     * updateIssue writes them as deleted and then clears the list.
     */
    var deletedNotes = mutableListOf<Note>()
    val actions = Variable(listOf<CorrectiveAction>())
    var deletedActions = mutableListOf<CorrectiveAction>()
    /**
     * Set by submitForApproval and saveAndFinishLater so that onBackPressed does not run
     * updateIssue a second time.
     */
    var updatedIssue = false
    var partyObservedArray : ArrayList<String> = arrayListOf()
    private var partyObservedSet = setOf<String>()
    val submittedAnswersUtil = SubmittedAnswersUtil()

    init {


        // A bundle without any of these keys throws here, so instances should be built through
        // create.
        answerId = bundle.long(KEY_ANSWER_ID)!!
        answerExternalId = bundle.long(KEY_ANSWER_EXTERNAL_ID)!!
        answerSetId = bundle.long(KEY_ANSWER_SET_ID)!!
        questionId = bundle.long(KEY_QUESTION_ID)!!
        questionExternalId = bundle.long(KEY_QUESTION_EXTERNAL_ID)!!

        // Must run before any use of db, sharedPrefs, syncHelper or syncManager below; those
        // lateinit fields are unset until then.
        DaggerService.appComponent.inject(this)

        // The stored name set seeds both the set and the list offered for party observed.
        sharedPrefs.getStringSet("ObservationViewModel.partyObservedNamesSet", emptySet()).let {
            partyObservedSet = it
            partyObservedArray.addAll(it.toList())
        }

        // The -1 default is matched against both the local and the external id; when nothing
        // matches, category stays null and the fallback after loadData finds the name through the
        // question.
        val categoryId = bundle.long(KEY_CATEGORY_ID, -1)
        category = db.getBlocking(
                Category::class.java,
                CategoryTable.idOrExternalIdQuery(categoryId, categoryId)
        )

        // Null when no account user exists; in the loadData filters a null userId then matches
        // items whose user or author is also null.
        userId = syncManager.accountManager.user?.id
        answerOwnerId = db.getBlocking(Answer::class.java,AnswerTable.idQuery(answerId))?.user
        val answerRootFromAnswer = syncHelper.dbScanHelper.getFromRoots(
                answerId,
                answerExternalId,
                SynchronizationType.ANSWER
        )
        // When the root of this answer has already synchronised, its local id is removed from the
        // submitted-answers set.
        if (answerRootFromAnswer?.isSynchronized == true) {
            submittedAnswersUtil.removeAnswerLocalIdFromSet(
                    sharedPrefs,
                    answerId
            )
        }


        // Starts the subscriptions; their values arrive later on the main thread, while the
        // category name below is resolved synchronously.
        loadData()

        category?.let {
            categoryName = it.name
        } ?: run {
            val question =
                    db.getBlocking(Question::class.java, QuestionTable.idQuery(questionId))
            question?.let {
                db.getBlocking(
                        Category::class.java,
                        CategoryTable.idOrExternalIdQuery(it.categoryId, it.categoryId)
                )?.let {
                    categoryName = it.name
                }
            }
        }
    }


    /**
     * Each pipeline drops values under backpressure, delivers on the main thread and writes into
     * one Variable through bindTo; most stop when instanceDestroyedSubject emits.
     */
    private fun loadData() {
        db.getOneListAsObservable(InternalUser::class.java, InternalUserTable.ALL_USERS)
                .onBackpressureDrop()
                .onError(AssignedIssueViewModelLoadDataClosure)
                .takeUntil(instanceDestroyedSubject)
                .map(AssignedIssueViewModelLoadDataClosure2)
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(internalUsers)

        db.getOneListAsObservable(ExternalUser::class.java, ExternalUserTable.ALL_USERS)
                .onBackpressureDrop()
                .onError(AssignedIssueViewModelLoadDataClosure3)
                .takeUntil(instanceDestroyedSubject)
                .map(AssignedIssueViewModelLoadDataClosure4)
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(externalUsers)

        // Every emission of the stored answer runs the assignee link use case and overwrites
        // severity, status, reference and party observed with the database values.
        db.getOneAsObservable(Answer::class.java, AnswerTable.idQuery(answerId))
                .onBackpressureDrop()
                .onError(AssignedIssueViewModelLoadDataClosure5)
                .takeUntil(instanceDestroyedSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    LinkAssigneeToAnswerUseCase(db, it).run()
                    severity.value = it.severity
                    answerStatus.value = it.answer
                    reference.value = it.reference
                    partyObserved.value = it.partyObserved
                }
                .doOnNext {
                    it?.let {
                        checkUnSynchronizedAnswer(it)
                    }
                }
                .bindTo(answer)

        // combineLatest holds image updates until the first non-null answer arrives; because of
        // take(1), the owner used in the filter comes from that first answer only.
        Observable.combineLatest(
                db.getListAsObservable(
                        Image::class.java,
                        ImageTable.ownerQueryIgnoreDeleted(ImageOwnerType.ANSWER, answerId)
                ).doOnNext(AssignedIssueViewModelLoadDataClosure8),
                answer.asObservable().filterNotNull().take(1),
                CombinePair<List<Image>, Answer?>()
        )
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .onError(AssignedIssueViewModelLoadDataClosure9)
                .observeOn(Schedulers.io())
                .filter(AssignedIssueViewModelLoadDataClosure10)
                .map { pair ->
                    pair.first
                            .filter {
                                // Keeps an image when the current user added it, when its
                                // visibility is not false, or when the answer's owner added it.
                                // For example, another user's image with isVisible = false is
                                // hidden, while one with isVisible = null is shown.
                                val isCurrentUser =
                                        it.user?.id == userId || it.isVisible != false || it.user?.id == pair.second?.user
                                isCurrentUser
                            }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(instanceDestroyedSubject)
                .bindTo(images)

        db.getOneAsObservable(Question::class.java, QuestionTable.idQuery(questionId))
                .onBackpressureDrop()
                .onError(AssignedIssueViewModelLoadDataClosure12)
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(question)

        // Notes are found by the answer's external id and use the same visibility rule as images,
        // with the owner id captured in init.
        db.getOneListAsObservable(Note::class.java, NoteTable.answerExternalQuery(answerExternalId))
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .onError(AssignedIssueViewModelLoadDataClosure13)
                .observeOn(Schedulers.io())
                .map {
                    it.filter {
                        it.author?.id == userId || it.isVisible != false || it.author?.id == answerOwnerId
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(notes)

        // Corrective actions use the same filter as notes.
        db.getOneListAsObservable(CorrectiveAction::class.java, CorrectiveActionTable.answerExternalQuery(answerExternalId))
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .onError(AssignedIssueViewModelLoadDataClosure15)
                .map {
                    it.filter {
                        it.author?.id == userId || it.isVisible != false || it.author?.id == answerOwnerId
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(actions)

        // loadData leaves the flag false; only later calls to updateSyncAnswer set it.
        modified = false
    }

    /**
     * Only raises hasUnSynchronizedAnswer and never lowers it. A flag from another user with
     * synchronised = false sets it to true, while unsynchronised flags of the current user are
     * ignored.
     */
    private fun checkUnSynchronizedAnswer(answer: Answer) {
        if (answer.synchFlags.isNotEmpty()) {
            answer.synchFlags.filter {
                it.userId != userId
            }.firstOrNull {
                !it.synchronised
            }?.let {
                hasUnSynchronizedAnswer.value = true
            }
        }
    }

    /**
     * Location tracking runs only while the screen is active, so image and answer writes can pick
     * up a current fix; onDeactivated undoes both steps.
     */
    override fun onActivated() {
        super.onActivated()
        locationService.start()
        syncManager.setActiveScreen(ActiveScreen.OBSERVATION)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        syncManager.clearActiveScreen()
        locationService.stop()
    }

    fun restartLocationService() {
        locationService.stop()
        locationService.start()
    }

    /**
     * Adds the answer to the submitted set before writing, and sets isSubmitForApproval first
     * because updateIssue reads it.
     */
    fun submitForApproval() {
        submittedAnswersUtil.addAnswerLocalIdToSet(
                sharedPrefs,
                answerId
        )
        updatedIssue = true
        isSubmitForApproval = true
        updateIssue()

        navigateUp()
    }

    /**
     * Clears any earlier submitted mark and writes without changing the status to pending
     * approval.
     */
    fun saveAndFinishLater() {
        updatedIssue = true
        submittedAnswersUtil.removeAnswerLocalIdFromSet(
                sharedPrefs,
                answerId
        )
        updateIssue()
        navigateUp()
    }

    /**
     * After submitForApproval or saveAndFinishLater has set updatedIssue, only navigation happens
     * here. The result is always true, so the back press counts as handled.
     */
    fun onBackPressed(): Boolean {
        if (!updatedIssue) {
            submittedAnswersUtil.removeAnswerLocalIdFromSet(
                    sharedPrefs,
                    answerId
            )
            updateIssue()
        }
        navigateUp()
        return true
    }

    /**
     * Writes pending note and action changes, deletions, visibility and the answer copy, then
     * hands the answer to sync. It needs answer, answerStatus and severity to be loaded, because
     * it reads them with !!.
     */
    fun updateIssue() {
        //add all notes/actions that are empty and have id to deleted ones
        this.deletedNotes.addAll(notes.value.filter {
            // Empty items that already have a local id are stored rows, so they become deletions.
            it.text.length == 0 && it._id != null
        })
        // Drops removals that were never stored, for example a note added and removed before any
        // save; there is no row to mark deleted.
        this.deletedNotes = this.deletedNotes.filter { it._id != null }.toMutableList()

        this.deletedActions.addAll(actions.value.filter {
            it.text.length == 0 && it._id != null
        })
        this.deletedActions = this.deletedActions.filter { it._id != null }.toMutableList()

        //drop all notes/actions that have no text
        this.actions.value = actions.value.filter { it.text.length > 0 }
        this.notes.value = notes.value.filter { it.text.length > 0 }

        // Stored rows are read so that changed items can be found by comparison.
        val actionsInDB = db.getListBlocking(
                CorrectiveAction::class.java,
                CorrectiveActionTable.answerQuery(answerId, answerExternalId)
        )

        val notesInDB = db.getListBlocking(
                Note::class.java,
                NoteTable.answerQuery(answerId, answerExternalId)
        )

        val updatedNotes = this.notes.value
                .filter {
                    // indexOf relies on the model's equals, so any note with no equal stored row
                    // counts as new or changed.
                    notesInDB.indexOf(it) == -1
                }

        val updatedActions = this.actions.value
                .filter {
                    actionsInDB.indexOf(it) == -1
                }

        // True when anything is pending: deletions, or new or changed notes and actions.
        val removedObjects = !(this.deletedActions.isEmpty() && this.deletedNotes.isEmpty()
                && updatedActions.isEmpty() && updatedNotes.isEmpty())

        //don't spend resources on updating the issue unless it's modified
        if (!modified && !isSubmitForApproval && !removedObjects) return

        if(this.isSubmitForApproval) {
            // On submit, per-item writes are replaced by the visibility use case.
            makeAllContentVisible(removedObjects)
        } else {
            updatedActions.map { a ->
                a.isVisible = actionsInDB.firstOrNull { it._id == a._id }.let {
                    if (it != null && !this.isSubmitForApproval) it.isVisible
                    else this.isSubmitForApproval
                }
                // Ties each item to the answer's local id; this throws if the answer has not
                // loaded yet.
                a.answerId = this.answer.value!!._id
                a.dirtyAt = System.currentTimeMillis()
                a
            }
                    .let {
                        dbMetadata.putListAsObservable(it)
                                .onError(AssignedIssueViewModelUpdateIssueClosure8)
                                .subscribe(AssignedIssueViewModelUpdateIssueClosure9)
                    }

            updatedNotes.map { n ->
                n.isVisible = notesInDB.firstOrNull { it._id == n._id }.let {
                    if (it != null && !this.isSubmitForApproval) it.isVisible
                    else this.isSubmitForApproval
                }
                n.answerId = this.answer.value!!._id
                n.dirtyAt = System.currentTimeMillis()
                n
            }
                    .let {
                        dbMetadata.putListAsObservable(it)
                                .onError(AssignedIssueViewModelUpdateIssueClosure11)
                                .subscribe(AssignedIssueViewModelUpdateIssueClosure12)
                    }
        }

        this.deletedActions.map {
            // Deletions are soft: rows are rewritten with isDeleted set, not removed, so the
            // change can reach sync.
            it.isDeleted = true
            it.answerId = this.answer.value!!._id
            it.dirtyAt = System.currentTimeMillis()
            it
        }.let {
            dbMetadata.putListAsObservable(it)
                    .onError(AssignedIssueViewModelUpdateIssueClosure14)
                    .subscribe(AssignedIssueViewModelUpdateIssueClosure15)
        }

        this.deletedNotes.map {
            it.isDeleted = true
            it.answerId = this.answer.value!!._id
            it.dirtyAt = System.currentTimeMillis()
            it
        }.let {
            dbMetadata.putListAsObservable(it)
                    .onError(AssignedIssueViewModelUpdateIssueClosure17)
                    .subscribe(AssignedIssueViewModelUpdateIssueClosure18)
        }

        // Without submitting, a status already at PENDING_APPROVE is kept, and any other status
        // comes from the stored answer. For example, answerStatus PENDING_APPROVE and answer YES
        // give PENDING_APPROVE. Submitting always gives PENDING_APPROVE.
        val answerValue = if (!this.isSubmitForApproval) {
            if(answerStatus.value!! == AnswerValue.PENDING_APPROVE) AnswerValue.PENDING_APPROVE
            else this.answer.value!!.answer
        } else {
            AnswerValue.PENDING_APPROVE
        }
        this.answer.value!!.answer = answerValue
        this.answerStatus.value = answerValue

        val location = locationService.currentLocation.value
        // Location fields are null when there is no fix, and null or empty text becomes an empty
        // string. The deleted notes and actions are included so the deletions travel with the
        // answer.
        val answer = this.answer.value!!.copy(
                dirtyAt = System.currentTimeMillis(),
                answer = answerValue,
                severity = severity.value!!,
                lat = location?.latitude,
                lng = location?.longitude,
                locationRadius = location?.accuracy?.toDouble(),
                locationAge = location?.age(),
                partyObserved = if (partyObserved.value.isNullOrEmpty()) "" else partyObserved.value.toString(),
                reference = if (reference.value.isNullOrEmpty()) "" else reference.value.toString(),
                correctiveActions = this.actions.value + this.deletedActions,
                notes = this.notes.value + this.deletedNotes,
                photos = this.images.value
        )
        answer.submitForApproval = this.isSubmitForApproval
        // Clearing is done after the copy; the + operator built new lists for the copy, so it
        // keeps the deleted items.
        this.deletedNotes.clear()
        this.deletedActions.clear()
        // The write is blocking, so the row is stored before updateSyncAnswer passes the answer to
        // syncHelper.
        dbMetadata.putBlocking(answer)
        updateSyncAnswer()
    }

    /**
     * The use case gets the live Variables, the user id and the metadata helper. Sync is triggered
     * again only when something was pending or an image was added during this instance.
     */
    private fun makeAllContentVisible(modifiedNotesAction: Boolean) {
        AnswerMakeContentVisibleUseCase(
                images,
                notes,
                actions,
                userId,
                dbMetadata
        ).run()
        // at least one change was made or an image was added, so sync the updated answer
        if (modifiedNotesAction || anyImageAdded) {
            updateSyncAnswer()
        }
    }

    /**
     * Maps the stored answer value to an icon, and any other value falls to the not-answered icon;
     * this throws if the answer has not loaded.
     */
    fun statusImage(): Int = when (this.answer.value!!.answer) {
        AnswerValue.YES -> R.drawable.ic_question_check
        AnswerValue.FOLLOW_UP_REQUIRED -> R.drawable.ic_question_x
        AnswerValue.ISSUE_RESOLVED -> R.drawable.ic_question_resolved
        AnswerValue.PENDING_REVIEW -> R.drawable.ic_pending_review
        AnswerValue.PENDING_APPROVE -> R.drawable.ic_pending_approval
        else -> R.drawable.ic_not_answered
    }

    /**
     * Set by onImageAdded and never reset, so after one addition, submitting always triggers sync.
     */
    private var anyImageAdded = false

    /**
     * Needs a loaded answer with a local id, because the image is owned by that _id. The current
     * location fix may be null.
     */
    fun onImageAdded(filename: String) {
        anyImageAdded = true
        ImageAddUseCase(
                dbMetadata,
                syncManager.accountManager,
                locationService.currentLocation.value,
                filename,
                this.answer.value!!._id!!,
                ImageOwnerType.ANSWER,
                false
        ).run()
        updateSyncAnswer()
    }

    /**
     * pos indexes the filtered images list, so it must come from that list. The image is also
     * removed locally without waiting for the database stream.
     */
    fun onImageRemoved(pos: Int) {
        val image = images.value[pos]

        ImageRemoveUseCase(
                image,
                dbMetadata
        ).run()

        //IMP: validate answer before putting it into db
        validateAnswer(answer.value!!)
        answer.value!!.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(answer.value!!)
        images.value = images.value.filterIndexed { i, _ ->
            i != pos
        }

        updateSyncAnswer()
    }

    private fun validateAnswer(a: Answer) {
        if ((1 <= a.severity && 3 >= a.severity).not())
            a.severity = 1 // set default to 1
    }

    /**
     * The note may start with empty text; updateIssue drops empty notes, or marks them deleted if
     * they were stored.
     */
    fun addNote() {
        val note = NoteCreateUseCase(
                syncManager.accountManager.user,
                this.answer.value!!,
                false
        ).run()
        this.notes.value += note

        updateSyncAnswer()
    }

    fun removeNote(position: Int) {
        // The note is recorded even if it was never stored; updateIssue later filters out entries
        // without a local id.
        deletedNotes.add(notes.value[position])
        notes.value = notes.value.filterIndexed { i, _ ->
            i != position
        }

        updateSyncAnswer()
    }

    /**
     * Works like addNote: empty actions are dropped or deleted by updateIssue.
     */
    fun addAction() {
        val action = CorrectiveActionCreateUseCase(
                syncManager.accountManager.user,
                this.answer.value!!,
                false
        ).run()
        this.actions.value += action

        updateSyncAnswer()
    }

    /**
     * Works like removeNote, with deletions collected in deletedActions.
     */
    fun removeAction(position: Int) {
        deletedActions.add(actions.value[position])
        actions.value = actions.value.filterIndexed { i, _ ->
            i != position
        }

        updateSyncAnswer()
    }

    /**
     * True when the current user wrote a non-empty action or note, or added an image. A missing
     * author becomes 0L, so with a null userId nothing matches and the result is false.
     */
    fun isAnswerValid(): Boolean {
        if (this.actions.value.any { it.text.length > 0 && (it.author?.id ?: 0L) == this.userId })
            return true
        else if (this.notes.value.any { it.text.length > 0 && (it.author?.id ?: 0L) == this.userId })
            return true
        else if (this.images.value.any { (it.user?.id ?: 0L) == this.userId })
            return true

        return false
    }

    /**
     * Does nothing until the answer has loaded; only then does it mark the view model modified and
     * pass the answer to syncHelper.
     */
    private fun updateSyncAnswer() {
        Log.d(KEY_TAG, "updateAnswerRoot")
        this.answer.value?.let { answer ->
            modified = true
            syncHelper.updateRootObject(answer)
        }
    }
}
