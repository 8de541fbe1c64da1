/*
 * Backs the observation screen by loading a project, its observation, category, questions with
 * answers and observation notes from the local database, and exposing them as Variables the view
 * observes. Construction order matters: injection runs first, then blocking lookups, then the
 * first filter pass, then Rx subscriptions that stay alive until instanceDestroyedSubject fires.
 * User edits flow back through DbMetadataHelper and the domain use cases, and each write ends with
 * a SyncHelper root-object update. questions is the filtered list that UI positions index into,
 * rebuilt from unfilteredQuestions whenever search changes. The expanded answer is saved through
 * onQuestionAnswered from the expandedPosition stream, saveState and onDetach.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.SharedPreferences

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.CategoryTable
import com.elrilix.whitelabel.db.CorrectiveActionTable
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.ExternalUserTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.InternalUserTable
import com.elrilix.whitelabel.db.IssueTable
import com.elrilix.whitelabel.db.NoteTable
import com.elrilix.whitelabel.db.ObservationNoteTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.domain.db.ImageAddUseCase
import com.elrilix.whitelabel.domain.db.ObservationNoteCreateUseCase
import com.elrilix.whitelabel.domain.db.SignatureAddUseCase
import com.elrilix.whitelabel.domain.db.SignatureRemoveUseCase
import com.elrilix.whitelabel.domain.observation.EnsureObservationUseCase
import com.elrilix.whitelabel.domain.observation.QueryQuestionAnswerUseCase
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.getOneAsObservable
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.emailIntentMessage
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.MinimalProject
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.model.QuestionAnswer
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureImage
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.ActiveScreen
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AssignExternalManager
import com.elrilix.whitelabel.util.CombineTakeFirst
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.LocationService
import com.elrilix.whitelabel.util.QuestionSwipePrefsUtil
import com.elrilix.whitelabel.util.ShareManager
import com.elrilix.whitelabel.util.uniqueClientKey
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.BehaviorSubject
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

/**
 * Requires KEY_EXTERNAL_PROJECT_ID in the bundle, plus either a local or an external observation
 * id. Each lookup uses !!, so a missing key or row throws during construction.
 */
class ObservationViewModel(bundle: JvmBundle) : ViewModel(bundle) {

    private val internalUsers: Variable<List<InternalUser>> = Variable(emptyList())
    private val externalUsers: Variable<List<ExternalUser>> = Variable(emptyList())
    /**
     * Holds the filtered rows that every position-based method indexes. filterQuestions clears and
     * refills this same instance rather than replacing it.
     */
    var questions : ArrayList<QuestionAnswer> = ArrayList()
    /**
     * filterQuestions assigns the same ArrayList as questions to this Variable, so both always
     * refer to one list.
     */
    var questionsVariable : Variable<List<QuestionAnswer>> = Variable(emptyList())
    /**
     * Filled by the combineLatest stream over expandedPosition and imageUpdates, and re-queried
     * when an image is added.
     */
    val expandedPositionImages : Variable<List<Image>> = Variable(emptyList())
    /**
     * Fed by the stream over expandedPosition and answerUpdates. Its emissions carry no value and
     * only signal that the expanded answer should be refreshed.
     */
    val expandedPositionAnswer : Variable<Void?> = Variable(null)
    /**
     * Starts with the names stored in shared preferences. onQuestionAnswered appends each new
     * party-observed name it sees.
     */
    val expandedPositionPartyObserved : Variable<List<String>> = Variable(emptyList())
    val signatures : Variable<List<SignatureImage>> = Variable(emptyList())
    val observationNotes : Variable<List<ObservationNote>> = Variable(emptyList())
    /**
     * Set to true only while the search text is empty, so observation notes are hidden during
     * filtering.
     */
    val showObservationNotes : Variable<Boolean> = Variable(true)
    /**
     * Collects notes removed through removeObservationNote. onObservationAnswered reads them when
     * deciding which rows to delete.
     */
    var deletedObservationNotes : MutableList<ObservationNote> = mutableListOf()
    private val hasUnSynchronizedAnswer : Variable<Boolean> = Variable(false)
    /**
     * A value of -1 means no question is expanded. Every caller tests for >= 0 before indexing
     * questions.
     */
    val expandedPosition : Variable<Int> = Variable(-1)
    /**
     * A non-empty value filters questions by name. It also shifts swipe lookups by one position.
     */
    val search : Variable<String> = Variable("")
    var partyObservedArray: ArrayList<String> = arrayListOf()
    /**
     * Nullable, but it is assigned from getStringSet with an empty default and later dereferenced
     * with !!.
     */
    private var partyObservedSet: Set<String>? = setOf()

    private val signatureUpdates = BehaviorSubject(Unit)
    /**
     * BehaviorSubject seeded with Unit, so combineLatest can emit as soon as expandedPosition
     * does. onNext(Unit) forces the image query to run again.
     */
    private val imageUpdates = BehaviorSubject(Unit)
    /**
     * Also seeded with Unit. onAttach pushes it to re-emit the expanded answer.
     */
    private val answerUpdates = BehaviorSubject(Unit)

    /**
     * Starts true and stays true when the sync graph has no entry for this observation.
     */
    val observationSynchStatus = Variable(true)

    private val externalProjectId : Long
    internal val project : Project
    internal val observation : Observation
    internal val category : Category
    /**
     * Holds every question in the observation, whatever the search text. copyQuestion inserts
     * copies here, and the sync check folds over it.
     */
    var unfilteredQuestions : MutableList<QuestionAnswer>
    /**
     * When null, checkUnSynchronizedAnswer counts every sync flag rather than only those belonging
     * to other users.
     */
    internal var userId: Long?

    init {
        // Must run before anything else, because db, sharedPrefs, syncManager and locationService
        // are lateinit and are used on the next lines.
        DaggerService.appComponent.inject(this)
        // Clears the recorded swipe ids each time a view model is built. The ids recorded later
        // come from swipes made on this instance.
        QuestionSwipePrefsUtil().clear(sharedPrefs)
        db.getListAsObservable(InternalUser::class.java, InternalUserTable.ALL_USERS)
            .map(ObservationViewModelClosure)
            .onBackpressureDrop()
            .bindTo(internalUsers)

        db.getListAsObservable(ExternalUser::class.java, ExternalUserTable.ALL_USERS)
            .map(ObservationViewModelClosure2)
            .onBackpressureDrop()
            .bindTo(externalUsers)

        // Throws if the bundle lacks the project id. The project row must also already exist
        // locally, or the next line throws.
        externalProjectId = bundle.long(KEY_EXTERNAL_PROJECT_ID)!!
        project = db.getBlocking(Project::class.java, ProjectTable.externalIdQuery(externalProjectId))!!
        // Reads the same key strings as KEY_OBSERVATION_ID and KEY_EXTERNAL_OBSERVATION_ID. The
        // local id wins when both are present.
        observation = queryObservation(bundle.long("ObservationViewModel.observationId"), bundle.long("ObservationViewModel.externalObservationId"))
        category = observation.category
        // Must come after observation and category are set, because queryQuestions passes both to
        // the use case.
        unfilteredQuestions = queryQuestions(externalProjectId, observation.questions)
        observationNotes.value = db.getListBlocking(ObservationNote::class.java, ObservationNoteTable.answerQuery(observation._id, observation.id))
        // search is still empty here, so questions receives every entry from unfilteredQuestions.
        filterQuestions(search.value)

        partyObservedSet = sharedPrefs.getStringSet(KEY_PARTY_SET, emptySet<String>())
        // Copies the stored names so the list can grow without touching the preference set.
        partyObservedArray.addAll(partyObservedSet!!.toList())
        expandedPositionPartyObserved.value = partyObservedArray

        // When a question should open expanded, finds the row whose question _id equals the bundle
        // value and whose answer setId equals the stored set id. A missing set id means no row
        // matches, and indexOfFirst then returns -1, so nothing expands.
        val expandedQuestionExternalId = bundle.long(KEY_EXPANDED_QUESTION)
        if (expandedQuestionExternalId != null) {
            val expandedAnswerSetId = bundle.long(KEY_ANSWER_SET_ID)
            val index = questions.indexOfFirst {
                it.question._id == expandedQuestionExternalId && expandedAnswerSetId != null && it.answer.setId == expandedAnswerSetId
            }
            expandedPosition.value = index
        }
        // Has to be set before the next call, because checkUnSynchronizedAnswer filters flags by
        // this id.
        userId = syncManager.accountManager.user?.id
        checkUnSynchronizedAnswers()

        // Seeds the scan with (-1, -1), the same value used for "nothing expanded". Whatever
        // passes the map and filter steps is handed to onQuestionAnswered as a position.
        expandedPosition.asObservable().onBackpressureDrop()
            .scan(Pair(-1, -1), ObservationViewModelClosure4)
            .map(ObservationViewModelClosure5)
            .filter(ObservationViewModelClosure6)
            .takeUntil(instanceDestroyedSubject)
            //there is no error consumer
            .subscribe {
                onQuestionAnswered(it)
            }

        // Re-runs the image lookup when either the expanded position changes or imageUpdates
        // emits.
        Observable.combineLatest(expandedPosition.asObservable(), imageUpdates, CombineTakeFirst())
            .flatMap(ObservationViewModelClosure8(this))
            .onBackpressureDrop()
            .takeUntil(instanceDestroyedSubject)
            .bindTo(expandedPositionImages)

        Observable.combineLatest(expandedPosition.asObservable(), answerUpdates, CombineTakeFirst())
            .flatMap(ObservationViewModelClosure9)
            .onBackpressureDrop()
            .takeUntil(instanceDestroyedSubject)
            .bindTo(expandedPositionAnswer)

        // Needs the observation to have a local _id, otherwise the !! throws. switchMap drops the
        // previous image query whenever the signature list changes, so results for stale
        // signatures never reach the Variable.
        db.getListAsObservable(Signature::class.java, SignatureTable.ownerQueryIgnoreDeleted(SignatureOwnerType.OBSERVATION, observation._id!!))
            .subscribeOn(Schedulers.io())
            .onBackpressureDrop()
            .takeUntil(instanceDestroyedSubject)
            .switchMap { signatures ->
                db.getListAsObservable(Image::class.java, ImageTable.ownersQueryIgnoreDeleted(ImageOwnerType.SIGNATURE, signatures.map { it._id!! }))
                    .filter(ObservationViewModelClosure10x2(signatures))
                    .map(ObservationViewModelClosure10x3(signatures))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
            .bindTo(signatures)

        // Every change to the search text rebuilds questions through filterQuestions.
        search.asObservable()
            .onBackpressureDrop()
            .takeUntil(instanceDestroyedSubject)
            .subscribe {
                onSearchChanged(it)
            }

        checkObservationSyncStatus()
    }

    override val title: String get() = Config.OBSERVATION_DISPLAY

    fun getInternalUsers(): Variable<List<InternalUser>> = internalUsers
    fun getExternalUsers(): Variable<List<ExternalUser>> = externalUsers

    fun getCategory(): Category = category

    fun getObservation(): Observation = observation

    fun getExternalProjectId(): Long = externalProjectId

    fun getProject(): Project = project

    fun getHasUnSynchronizedAnswer() : Variable<Boolean>{
        return hasUnSynchronizedAnswer
    }

    /**
     * ORs the check over all unfiltered answers, so a hidden row still counts. Example: three
     * answers where only the second is unsynced gives false, true, true, so the result is true.
     */
    private fun checkUnSynchronizedAnswers(){
        hasUnSynchronizedAnswer.value = unfilteredQuestions.fold(false){ acc, it ->
            val answerPresent = checkUnSynchronizedAnswer(it.answer)
            acc || answerPresent
        }
    }

    /**
     * True only if the answer has flags and at least one unsynchronised flag comes from another
     * user, or from anyone when userId is null. Example: one flag {userId 5, synchronised false}
     * with userId 5 is filtered out, so the result is false.
     */
    private fun checkUnSynchronizedAnswer(answer: Answer): Boolean = answer.synchFlags.isNotEmpty() &&
            answer.synchFlags.filter { userId == null || it.userId != userId }
                .firstOrNull { !it.synchronised } != null

    /**
     * Maps each sync-graph emission to a Boolean. A graph entry counts when its type is
     * OBSERVATION and either the local id or the external id matches this observation.
     */
    private fun checkObservationSyncStatus() {
        syncHelper.rootSyncGraph
            .onBackpressureDrop()
            .takeUntil(instanceDestroyedSubject)
            .subscribeOn(Schedulers.io())
            .map { list ->
                val syncType: SynchronizationType = SynchronizationType.OBSERVATION
                val matching = list.firstOrNull { sync ->
                    sync.type == syncType && (observation._id != null && sync.localId == observation._id
                            || observation.id != null && sync.externalId == observation.id)
                }
                // An observation with no entry in the graph counts as synchronized.
                matching == null || matching.isSynchronized
            }
            .bindTo(observationSynchStatus)
    }

    /**
     * Saves the expanded answer before the bundle is built, so state written for a restore matches
     * the database.
     */
    override fun saveState() : JvmBundle {
        if (expandedPosition.value >= 0) {
            onQuestionAnswered(expandedPosition.value)
        }
        return super.saveState().put(KEY_EXPANDED_POSITION, expandedPosition.value)
    }

    override fun restoreState(bundle: JvmBundle) {
        super.restoreState(bundle)
        // Throws if the bundle was not produced by saveState, because the key would be missing.
        expandedPosition.value = bundle.int(KEY_EXPANDED_POSITION)!!
    }

    /**
     * Location tracking and the active-screen marker are started here and undone in onDeactivated.
     */
    override fun onActivated() {
        super.onActivated()
        locationService.start()
        syncManager.setActiveScreen(ActiveScreen.OBSERVATION)
        syncManager.fetchInternalUsers()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        syncManager.clearActiveScreen()
        locationService.stop()
    }

    fun restartLocationService(){
        locationService.stop()
        locationService.start()
    }

    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var dbMetadata: DbMetadataHelper
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var assignExternalManager: AssignExternalManager
    @Inject lateinit var locationService: LocationService
    @Inject lateinit var config: Config
    @Inject lateinit var shareManager: ShareManager
    @Inject lateinit var sharedPrefs: SharedPreferences
    @Inject lateinit var syncHelper : SyncHelper
    @Inject lateinit var analytics : Analytics

    /**
     * Uses the local id when it is present, otherwise the external id. Either lookup throws if the
     * row is absent.
     */
    private fun queryObservation(observationId: Long?, externalObservationId: Long?): Observation {
        return observationId?.let {
            db.getBlocking(Observation::class.java, ObservationTable.idQuery(it))!!
        } ?: db.getBlocking(Observation::class.java, ObservationTable.externalIdQuery(externalObservationId!!))!!
    }

    private fun queryQuestions(projectExternalId: Long, questionIds: List<Long>?)
            : MutableList<QuestionAnswer> {
        return QueryQuestionAnswerUseCase(db, locationService, syncManager.accountManager, observation, category, projectExternalId, questionIds)
            .run().toMutableList()
    }
    
    /**
     * Returns an error message only when the expanded answer is ISSUE_RESOLVED and has no
     * corrective actions. Otherwise, or when nothing is expanded, it returns null.
     */
    fun validateExpanded(): String? {        
        return if (expandedPosition.value >= 0) {
            val question = questions[expandedPosition.value]
            if ( question.answer.answer == AnswerValue.ISSUE_RESOLVED && question.correctiveActions.isEmpty()) {
                "Please enter a corrective action on the selected question before continuing."
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * While a search is active, the index is shifted up by one. Example: pos 2 with search "fire"
     * reads questions[3], while pos 2 with no search reads questions[2]. Out-of-range indexes
     * return null.
     */
    fun getSwipeLeftNextAnswer(pos: Int): AnswerValue? {
        val position = if (search.value.isNullOrEmpty()) pos else pos + 1
        return if (position < questions.size && position >= 0) {
            val question = questions[position]
            when(question.answer.answer){
                // YES and ISSUE_RESOLVED become PENDING_REVIEW when the answer has internal or
                // external assignees, and FOLLOW_UP_REQUIRED when it has none.
                AnswerValue.YES -> if (question.answer.hasInternalAssignees() || question.answer.hasExternalAssignees()) AnswerValue.PENDING_REVIEW else AnswerValue.FOLLOW_UP_REQUIRED
                AnswerValue.NA -> AnswerValue.FOLLOW_UP_REQUIRED
                AnswerValue.ISSUE_RESOLVED -> if (question.answer.hasInternalAssignees() || question.answer.hasExternalAssignees()) AnswerValue.PENDING_REVIEW else AnswerValue.FOLLOW_UP_REQUIRED
                AnswerValue.PENDING_REVIEW -> AnswerValue.PENDING_REVIEW
                AnswerValue.PENDING_APPROVE -> AnswerValue.PENDING_REVIEW
                else -> null
            }
        } else {
            null
        }
    }

    fun getQuestionCurrentAnswer(pos: Int): AnswerValue? {
        // Uses the same search offset as getSwipeLeftNextAnswer, so both methods read the same row
        // for a given pos.
        val position = if (search.value.isNullOrEmpty()) pos else pos + 1
        return if (position < questions.size && position >= 0) {
            val question = questions[position]
            question.answer.answer
        } else {
            null
        }
    }

    /**
     * Persists the answer at a filtered position: it deletes removed notes and actions, updates
     * the linked issue, saves the answer, batch-inserts new notes and actions, and requests sync.
     * Only the upper bound of position is checked here.
     */
    fun onQuestionAnswered(position: Int, isSwiped: Boolean = false) {
        if (position >= questions.size) return
        var answer = questions[position]

        val currentAnswer = answer.answer
        val selectedNotes = answer.notes
        val selectedCorrectiveActions = answer.correctiveActions
        val selectedDeletedNotes = answer.deletedNotes
        // Adds persisted notes whose text was cleared to the answer's own deletedNotes list, which
        // mutates it in place. Cleared notes that were never stored are simply not saved.
        selectedDeletedNotes += selectedNotes.filter {it.text.isEmpty() && it._id != null}
        val delNotes = answer.deletedNotes.filter{field -> field._id != null}.toMutableList()
        val selectedDeletedActions = answer.deletedActions
        selectedDeletedActions += selectedCorrectiveActions.filter {it.text.isEmpty() && it._id != null}
        val delActions = answer.deletedActions.filter{field -> field._id != null}.toMutableList()
        val addUpdateActions = selectedCorrectiveActions.filter{it.text.isNotEmpty()}
        val addUpdateNotes = selectedNotes.filter{it.text.isNotEmpty()}
        val localNotes = db.getListBlocking(Note::class.java, NoteTable.answerQuery(currentAnswer._id, currentAnswer.id))
        val localCorrectiveActions = db.getListBlocking(CorrectiveAction::class.java, CorrectiveActionTable.answerQuery(currentAnswer._id, currentAnswer.id))
        // A row counts as new when equals finds no match among the rows already stored for this
        // answer.
        val newCorrectiveActions = addUpdateActions.filter{localCorrectiveActions.indexOf(it) == -1}
        val newNotes = addUpdateNotes.filter{localNotes.indexOf(it) == -1}

        val updatedNotes = delNotes.isNotEmpty() || newNotes.isNotEmpty()
        val updatedActions = delActions.isNotEmpty() || newCorrectiveActions.isNotEmpty()

        // Runs before any write, so the observation row exists for the answer to belong to.
        ensureObservation()

        // Starts the write chain on the io scheduler. The steps below run in sequence through
        // flatMap.
        var dbObservable: Observable<*> = Observable.just(true).subscribeOn(Schedulers.io())
        // Deletions and the issue update apply only to answers that already have a local row.
        if (currentAnswer._id != null) {
            dbObservable = dbObservable
                .flatMap(ObservationViewModelOnQuestionAnsweredClosure5(this, delNotes, currentAnswer))
                .flatMap(ObservationViewModelOnQuestionAnsweredClosure6(this, delActions, currentAnswer))
                .flatMap {
                    // Issues are looked up by the answer's remote id. An answer that has never
                    // synced emits null, and the next step skips it.
                    if (currentAnswer.id != null) {
                        db.getOneAsObservable(Issue::class.java, IssueTable.answerQuery(currentAnswer.id!!))
                    } else {
                        Observable.just(null)
                    }
                }
                .flatMap {
                    if (it != null) {
                        // Open states clear resolvedAt. Any other answer keeps an existing
                        // resolvedAt or sets it to now. Example: an issue resolved earlier and
                        // re-answered YES keeps its original date.
                        val resolvedAt = when (currentAnswer.answer) {
                            AnswerValue.FOLLOW_UP_REQUIRED,
                            AnswerValue.PENDING_APPROVE,
                            AnswerValue.PENDING_REVIEW -> null
                            else -> it.resolvedAt ?: ISO8601Date(Date())
                        }

                        it.resolvedAt = resolvedAt
                        dbMetadata.putAsObservable(it)
                    } else {
                        Observable.just(null)
                    }
                }
        }

        dbObservable
            .flatMap { _: Any? ->
                //put the answer into the DB to update the local instance
                val location = locationService.currentLocation.value
                // Marks the answer dirty and stamps it with the current location. Every location
                // field becomes null when no location is known.
                currentAnswer.dirtyAt = System.currentTimeMillis()
                currentAnswer.lat = location?.latitude
                currentAnswer.lng = location?.longitude
                currentAnswer.locationAge = location?.age()
                currentAnswer.locationRadius = location?.accuracy?.toDouble()
                // Normalizes severity before the put, so stored answers always have a severity of
                // 1 to 3.
                validateAnswer(currentAnswer)
                android.util.Log.d("CUSTOM-TRACE","putting in DB: $currentAnswer")
                dbMetadata.putAsObservable(currentAnswer)
            }
            .doOnNext {
                //record the question swipe
                if (isSwiped) {
                    // Uses the answer's _id after the put, so the first save of a new answer can
                    // also be recorded as a swipe.
                    QuestionSwipePrefsUtil().addId(sharedPrefs, currentAnswer._id!!)
                }
            }
            .flatMap {
                //we update the database in a big batch operation
                val newNotesUpdated = newNotes.map { note ->
                    note.isVisible = true
                    note.answerId = currentAnswer._id
                    note.dirtyAt = System.currentTimeMillis()
                    note
                }
                dbMetadata.putListAsObservable(newNotesUpdated).onError(ObservationViewModelOnQuestionAnsweredClosure11x2)
            }
            .flatMap {
                //we update the database in a big batch operation
                val newActionsUpdated = newCorrectiveActions.map { action ->
                    action.isVisible = true
                    action.answerId = currentAnswer._id
                    action.dirtyAt = System.currentTimeMillis()
                    action
                }
                dbMetadata.putListAsObservable(newActionsUpdated).onError(ObservationViewModelOnQuestionAnsweredClosure12x2)
            }
            .doOnNext {
                // Sync is requested only after the answer, notes and actions have all been
                // written.
                updateSyncAnswer(currentAnswer)
            }
            .subscribe()

        // Remembers a non-empty party-observed name in preferences. The contains check keeps
        // duplicates out of the suggestion list.
        if (!currentAnswer.partyObserved.isNullOrEmpty()) {
            partyObservedSet = partyObservedSet!!.plus(currentAnswer.partyObserved!!)
            sharedPrefs.edit().putStringSet(KEY_PARTY_SET, partyObservedSet).apply()
            if(!partyObservedArray.contains(currentAnswer.partyObserved)) {
                partyObservedArray.add(currentAnswer.partyObserved!!)
                expandedPositionPartyObserved.value = partyObservedArray
            }
        }
    }

    fun onAssignToPicked(email : String, position: Int) {
        questions[position].assignedTo = email
    }

    /**
     * Runs on the calling thread with blocking puts. A brand-new answer is stored first, so it has
     * an _id to own the image.
     */
    fun onImageAdded(filename: String, position: Int) {
        ensureObservation()

        val location = locationService.currentLocation.value
        val answer = questions[position].answer
        questions[position].modified = true

        if (answer._id == null) {
            // This first put leaves dirtyAt null. Only the location fields are filled in.
            answer.dirtyAt = null
            answer.lat = location?.latitude
            answer.lng = location?.longitude
            answer.locationAge = location?.age()
            answer.locationRadius = location?.accuracy?.toDouble()
            dbMetadata.putBlocking(answer)
        }
 
        // A severity of 0 is raised to 1 and saved before the image is attached.
        if (answer.severity == 0) {
            validateAnswer(answer)
            dbMetadata.putBlocking(answer)
        }

        ImageAddUseCase(
            dbMetadata,
            syncManager.accountManager,
            locationService.currentLocation.value,
            filename,
            answer._id!!,
            ImageOwnerType.ANSWER,
            true
        ).run()
        updateSyncAnswer(answer)
        // Triggers the image stream, so expandedPositionImages picks up the new file.
        imageUpdates.onNext(Unit)
    }

    /**
     * Severity 1, 2 and 3 are kept. Anything else, such as 0 or 5, becomes 1.
     */
    private fun validateAnswer( answer: Answer ) {
        when(answer.severity) {
            in 1..3 -> {}
            else -> answer.severity = 1
        }
    }

    /**
     * Builds an unsaved signature owned by this observation, timestamped now. It requires the
     * observation's local _id, which ensureObservation is called for first.
     */
    fun onSignatureAdded(filename: String, name: String) {
        ensureObservation()
        val location = locationService.currentLocation.value
        val timestamp = System.currentTimeMillis()
        val signature = Signature(
            null,
            null,
            timestamp,
            name,
            observation._id!!,
            SignatureOwnerType.OBSERVATION,
            null)

        SignatureAddUseCase(signature, dbMetadata, syncManager.accountManager, location, filename).run()
        signatureUpdates.onNext(Unit)
        updateSyncObservation()
    }

    /**
     * Positions at or past the end of the list are ignored. The observation is marked dirty, so
     * removing a signature also syncs the parent.
     */
    fun onSignatureRemoved(position: Int) {
        if(position >= signatures.value.size) return

        val signature = signatures.value[position]
        SignatureRemoveUseCase(signature, dbMetadata).run()
        observation.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(observation)
        updateSyncObservation()
    }

    fun onSearchChanged(filter: String?) {
        filterQuestions(filter)
    }

    /**
     * An empty or null filter restores all rows. Otherwise rows are kept when the question name
     * contains the text, ignoring case.
     */
    private fun filterQuestions(filter: String?) {
        questions.clear()
        if (filter.isNullOrEmpty()) {
            showObservationNotes.value = true
            questions.addAll(unfilteredQuestions)
        } else {
            showObservationNotes.value = false
            questions.addAll(unfilteredQuestions.filter {
                it.question.name.contains(filter!!, ignoreCase = true)
            })
        }
        questionsVariable.value = questions
    }

    /**
     * Requires a logged-in user because of the !!. The email text and share link are pushed to
     * intents for the view to send.
     */
    fun sendObservationEmail() {
        ensureObservation()

        val user = syncManager.accountManager.user!!
        val senderName = user.emailUserName
        val observationsSingle = config.observationsSingle
        val subject = "Here's an $observationsSingle by $senderName from ${project.name}: ${category.name}"
        val message = "Here's a link to the $observationsSingle: ${shareManager.shareURL(observation)}\n\n" +
                "Come back to this link at anytime to see the most current information on this $observationsSingle. \n\n" +
                "$senderName"

        intents.onNext(emailIntentMessage(subject, message))
    }

    /**
     * The use case reports whether it changed the observation. Sync is requested only in that
     * case.
     */
    private fun ensureObservation() {
        if (EnsureObservationUseCase(dbMetadata, locationService, syncManager.accountManager, observation,
                unfilteredQuestions
            ).run()) {
            updateSyncObservation()
        }
    }

    private fun updateSyncObservation() {
        // Temporary observations are never pushed to the sync helper.
        if (!observation.temporary) {
            syncHelper.updateRootObject(observation)
        }
    }

    fun updateSyncAnswer(answer: Answer) {
        syncHelper.updateRootObject(answer)
    }

    /**
     * Re-emits the expanded answer when the view attaches, but only if a question is expanded.
     */
    fun onAttach() {
        android.util.Log.d("ObservationViewModel", "onAttach with value: ${expandedPosition.value}")
        if(expandedPosition.value >= 0 ) {
           answerUpdates.onNext(Unit)
        }
    }

    /**
     * -1 is treated as "no answer id". Otherwise it reports whether any shown row holds an answer
     * with that local _id.
     */
    private fun screenHasAnswerWithLocalId(localId : Long) : Boolean {
        if(localId == -1L) return false
        val index = questions.indexOfFirst {
            val localAnswerId = it.answer._id
            localAnswerId != null && localAnswerId == localId
        }
        return index != -1
    }

    /**
     * Skips saving when the given answer id belongs to a row on this screen. Otherwise it saves
     * the expanded answer and then the observation notes.
     */
    fun onDetach(cleanDestroyForAnswerId : Long) {
        if(screenHasAnswerWithLocalId(cleanDestroyForAnswerId)){
            return
        }
        if(expandedPosition.value >= 0 ) {
            onQuestionAnswered(expandedPosition.value)
        }
        onObservationAnswered()
    }

    /**
     * Reads the answers stored for the observation. It returns -2 for a temporary observation with
     * none, 11 or 12 when some answer still has dirtyAt set (12 when the observation has a remote
     * id), and -1 otherwise.
     */
    val currentObservationStatusBeforeEmailing: Int get() {
        val currentVersionOfObservationInDb = observation.copy()
        val currentStatusOfAnswersInDb = db.getListBlocking(Answer::class.java, AnswerTable.observationQuery(currentVersionOfObservationInDb._id, currentVersionOfObservationInDb.id))

        //there were no answers to the observation when the user left the observation
        if ( currentVersionOfObservationInDb.temporary && currentStatusOfAnswersInDb.isEmpty() ) {
            return -2
        }

        val foundDirtyAnswer = currentStatusOfAnswersInDb.firstOrNull { it.dirtyAt != null } != null

        //all answers were in non-dirty status and thus already synch'd
        if ( foundDirtyAnswer ) {
            return if ( currentVersionOfObservationInDb.id == null) {
                11
            } else {
                12
            }
        } else {
            return -1
        }
    }

    /**
     * Adds another answer set for a question that appears in the list. Does nothing if the
     * question is absent or the observation has no local _id.
     */
    fun copyQuestion(questionId : Long){
        val similarQuestionsArray = unfilteredQuestions.filter{it.answer.externalQuestionId == questionId}
        if(similarQuestionsArray.isEmpty()){
            return
        }
        val anyNA = similarQuestionsArray.any{it.answer.answer == AnswerValue.NA}

        if (observation._id != null) {
            android.util.Log.d("ObservationViewModel","there are ${similarQuestionsArray.size} same questions")
            val observationId = observation._id!!
            val emptyAnswer = QueryQuestionAnswerUseCase.generateEmptyAnswer(observationId, questionId, locationService, syncManager.accountManager)
            // The new set id is one past the highest existing one. Example: existing sets 0 and 1
            // give 2.
            val maxSetId = similarQuestionsArray.fold(listOf<Long>()){acc, questionAnswer ->
                acc + questionAnswer.answer.setId
            }.max()!!
            val newSetId = maxSetId + 1L
            emptyAnswer.setId = newSetId
            android.util.Log.d("ObservationViewModel","copyQuestion setId: ${newSetId}")
            android.util.Log.d("ObservationViewModel","copyQuestion emptyAnswer: ${emptyAnswer}")
            val owner = syncManager.accountManager.user!!
            val newCopiedQuestionAnswer = QuestionAnswer(owner, similarQuestionsArray[0].question, emptyAnswer, listOf(), listOf())

            // Inserts the copy right after the last row for the same question, so all sets of a
            // question stay next to each other.
            val lastQuestionAnswerOfSameType = unfilteredQuestions.indexOfLast{it.answer.externalQuestionId == questionId}
            android.util.Log.d("ObservationViewModel","copyQuestion index of last original or copy source: ${lastQuestionAnswerOfSameType}")
            unfilteredQuestions.add(lastQuestionAnswerOfSameType + 1, newCopiedQuestionAnswer)

            android.util.Log.d("ObservationViewModel","copyQuestion add new emptyQuestionAnswer: ${newCopiedQuestionAnswer}")

            filterQuestions(search.value)

            // The copy is saved through onQuestionAnswered at its index in the filtered list.
            val indexOf = questions.indexOf(newCopiedQuestionAnswer)
            onQuestionAnswered(indexOf)
            ensureObservation()
        }
    }

    val allowQuestionCopy: Boolean get() {
        return syncManager.accountManager.userFlagManager.allowQuestionCopy
    }

    fun saveAllowQuestionCopy() {
        // Only ever sets the flag to true. Nothing here turns it off.
        syncManager.accountManager.userFlagManager.let{ it.allowQuestionCopy = true }

    }

    /**
     * Appends the created note as a new list value, so observers see the change. Sync is requested
     * right away, before the note text is stored.
     */
    fun addObservationNote() {
        val user = syncManager.accountManager.user
        val observationNote = ObservationNoteCreateUseCase(user, observation, true).run()

        observationNotes.value += observationNote
        updateSyncObservation()
    }

    /**
     * Keeps the removed note for deletion in onObservationAnswered, and publishes a new list
     * without it.
     */
    fun removeObservationNote(position: Int) {
        deletedObservationNotes.add(observationNotes.value[position])
        observationNotes.value = observationNotes.value.filterIndexed { index, _ -> index != position }
        updateSyncObservation()
    }

    /**
     * Applies the same delete/insert rules as onQuestionAnswered to observation notes. Writes
     * happen only when there is something to delete or add.
     */
    private fun onObservationAnswered() {
        android.util.Log.d(KEY_TAG, "ObservationViewModel onObservationAnswered")
        val selectedNotes = observationNotes.value
        val selectedDeletedNotes = deletedObservationNotes
        // Adds persisted notes whose text was emptied to deletedObservationNotes, mutating that
        // list in place.
        selectedDeletedNotes += selectedNotes.filter {it.text.isEmpty() && it._id != null}
        val delNotes = AtomicReference<MutableList<ObservationNote>?>(deletedObservationNotes.filter{field -> field._id != null}.toMutableList())
        val addUpdateNotes = selectedNotes.filter{it.text.isNotEmpty()}
        val localNotes = db.getListBlocking(ObservationNote::class.java, ObservationNoteTable.answerQuery(observation._id, observation.id))
        val newNotes = addUpdateNotes.filter{localNotes.indexOf(it) == -1}

        if (delNotes.get()!!.isNotEmpty() || newNotes.isNotEmpty()) {
            ensureObservation()
            android.util.Log.e("Quinn", "check and update")
            var dbObservable: Observable<*> = Observable.just(true).subscribeOn(Schedulers.io())
            // The deletion step runs only when the observation already has a local row.
            if (observation._id != null) {
                dbObservable = dbObservable.flatMap(ObservationViewModelOnObservationAnsweredClosure3(this, delNotes))
            }
            dbObservable
                .flatMap { _: Any? ->
                    dbMetadata.putListAsObservable(newNotes.map { note ->
                        note.isVisible = true
                        // New observation notes are linked through answerId to the observation's
                        // local _id.
                        note.answerId = observation._id
                        note.dirtyAt = System.currentTimeMillis()
                        note
                    }).onError(ObservationViewModelOnObservationAnsweredClosure4x2)
                }
                .doOnNext {updateSyncObservation()}
                .subscribe()
        }
    }

    companion object {
        const val KEY_TAG = "ObservationViewModel"
        const val KEY_OBSERVATION_ID = "ObservationViewModel.observationId"
        const val KEY_EXTERNAL_PROJECT_ID = "ObservationViewModel.externalProjectId"
        const val KEY_EXTERNAL_OBSERVATION_ID = "ObservationViewModel.externalObservationId"
        const val KEY_EXPANDED_QUESTION = "ObservationViewModel.expandedQuestion"
        const val KEY_ANSWER_SET_ID = "ObservationViewModel.answerSetId"
        const val KEY_EXPANDED_POSITION = "ObservationViewModel.expandedPosition"
        const val KEY_PARTY_SET = "ObservationViewModel.partyObservedNamesSet"

        /**
         * Looks up the category by external id and stores a new local observation for the project.
         * The view model is then built from its local id, with no external observation id.
         */
        fun create(db: StorIOSQLite, dbMetadata: DbMetadataHelper, project: Project, externalCategoryId: Long): ObservationViewModel {
            val category = queryCategory(db, externalCategoryId)
            val observation = createObservation(dbMetadata, project.id!!, project.name, category)
            return create(observation._id, project.id!!, null)
        }

        /**
         * Null ids are passed through as-is. The constructor requires externalProjectId and one of
         * the two observation ids.
         */
        fun create(observationId : Long?, externalProjectId : Long, externalObservationId : Long?, expandedQuestion : Long? = null, setId : Long? = null) : ObservationViewModel {
            return ObservationViewModel(JvmBundle()
                .put(KEY_OBSERVATION_ID, observationId)
                .put(KEY_EXTERNAL_PROJECT_ID, externalProjectId)
                .put(KEY_EXTERNAL_OBSERVATION_ID, externalObservationId)
                .put(KEY_EXPANDED_QUESTION, expandedQuestion)
                .put(KEY_ANSWER_SET_ID, setId)
            )
        }

        private fun queryCategory(db: StorIOSQLite, externalCategoryId: Long): Category {
            return db.getBlocking(Category::class.java, CategoryTable.externalIdQuery(externalCategoryId))!!
        }

        private fun createObservation(dbMetadata: DbMetadataHelper, projectExternalId: Long, projectName: String, category: Category): Observation {
            // Uses the creation time adjusted by the offset from the metadata helper, not the raw
            // device clock.
            val date = ISO8601Date(System.currentTimeMillis() + dbMetadata.getCurrentOffsetFromManager())
            val minimalProject = MinimalProject(
                projectExternalId,
                projectName)
            val observation = Observation(
                null,
                null,
                null,
                null,
                date,
                null,
                minimalProject,
                category,
                uniqueClientKey(),
                false,
                null,
                null,
                null,
                null,
                emptyList(),
                true
            )
            // create reads observation._id immediately after this put, when building the view
            // model.
            dbMetadata.putBlocking(observation)
            return observation
        }
    }
}
