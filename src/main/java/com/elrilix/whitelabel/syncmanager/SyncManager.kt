/*
 * Keeps the local StorIO database and the server in step in both directions. Fetch calls are held
 * back while related tables still have unsent (dirty) rows or the matching edit screen is open.
 * Held-back fetches are flagged in DirtyTracker and replayed when that table's dirty count drops
 * to zero. manageDirtyUploads must run first: it creates the shared CompositeSubscription, starts
 * connectivity tracking, and builds one upload pipeline per dirty-capable table that recounts rows
 * and hands unsent ones to PostDataManager. Server errors come back through handleNetworkError: a
 * 403 logs the user out, and a 409 resyncs the clock and clamps metadata timestamps on unsent
 * rows.
 */
package com.elrilix.whitelabel.syncmanager

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.net.ConnectivityManager
import android.util.Log

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.CorrectiveActionTable
import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.db.ExternalUserTable
import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.db.NoteTable
import com.elrilix.whitelabel.db.ObjectMapping
import com.elrilix.whitelabel.db.ObservationNoteTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.db.SynchronizationTable
import com.elrilix.whitelabel.db.TableCompanion
import com.elrilix.whitelabel.db.Tables
import com.elrilix.whitelabel.db.ToolboxNoteTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.log
import com.elrilix.whitelabel.extensions.observableFromBlock
import com.elrilix.whitelabel.extensions.putBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.syncmanager.dirtytracker.DirtyTracker
import com.elrilix.whitelabel.syncmanager.postingtracker.PostingTracker
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.CombineTakeSecond
import com.elrilix.whitelabel.util.CombineTakeThird3
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.FirebaseLogger
import com.elrilix.whitelabel.util.LogOutReason
import com.elrilix.whitelabel.util.TimeCheckManager
import com.elrilix.whitelabel.util.TimeSyncManager
import com.elrilix.whitelabel.util.Variable
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.google.gson.Gson
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.io.deleteRecursively

import retrofit2.adapter.rxjava.HttpException

import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class SyncManager(
        val context: Context,
        val db: StorIOSQLite,
        val openHelper: SQLiteOpenHelper,
        val service: NetworkService,
        val gson: Gson,
        val sharedPrefs: SharedPreferences,
        val accountManager: AccountManager,
        val config: Config,
        val firebaseLogger: FirebaseLogger,
        var syncHelper: SyncHelper
) {


    /**
     * Created anew by each manageDirtyUploads call. checkForInternetConnection, the per-table
     * pipelines and schedulePeriodicFetch all add to it, and stop unsubscribes it. Touching it
     * before manageDirtyUploads throws UninitializedPropertyAccessException.
     */
    private lateinit var subscription: CompositeSubscription

    /**
     * Only tables whose companion reports HAS_DIRTY_FIELD. The same list is given to both trackers
     * and drives the upload loop, so all three cover the same set.
     */
    private val dirtyTables: List<TableCompanion> = Tables.ALL_TABLES.filter { it.HAS_DIRTY_FIELD }
    /**
     * While non-null, fetchData postpones. The specific value also makes the matching hasDirty*
     * chain report dirty.
     */
    private var activeScreen: ActiveScreen? = null
    /**
     * Set when fetchData was postponed. updateDirtyCount calls fetchData again once every table's
     * count is zero.
     */
    var fetchAllRequired: Boolean = false

    /**
     * Stops schedulePeriodicFetch from adding a second timer; stop and onLogout reset it.
     */
    var hasPeriodicFetch = false

    /**
     * Polled from ConnectivityManager every 5 seconds; reactiveConnected is fed by
     * ReactiveNetwork. Both start true, as does connected, the combined value that gates uploads
     * and periodic fetches.
     */
    private val nativeConnected = Variable(true)
    private val reactiveConnected = Variable(true)
    val connected = Variable(true)

    /**
     * Records rows whose upload is in flight, so the upload pipeline does not send them a second
     * time.
     */
    val postingTracker: PostingTracker = PostingTracker(dirtyTables)
    /**
     * Holds a dirty count and a require-fetch flag per table.
     */
    val dirtyTracker: DirtyTracker = DirtyTracker(dirtyTables)

    /**
     * Kotlin runs initializers in declaration order, so syncHelper.init sees this instance before
     * fetchDataManager, postDataManager and both time managers are assigned; moving this block
     * changes what is available to it.
     */
    init {
        syncHelper.init(this)
    }

    val fetchDataManager: FetchDataManager = FetchDataManager(this)
    private val postDataManager: PostDataManager = PostDataManager(this)

    private val timeSyncManager = TimeSyncManager(sharedPrefs, service)
    private val timeCheckManager = TimeCheckManager(sharedPrefs)

    /**
     * syncHelper.fetchData runs on every call. The full fetch runs only when every table's count
     * is zero and no screen is active. Example: one dirty image and no active screen gives
     * "delayed" and sets fetchAllRequired; when the image count later falls to 0, updateDirtyCount
     * calls this method again.
     */
    fun fetchData() {
        syncHelper.fetchData()
        if (!hasDirty() && activeScreen == null) {
            fetchAllRequired = false
            log("fetchData proceed")
            fetchDataManager.fetchData()
        } else {
            log("fetchData delayed")
            fetchAllRequired = true
        }
    }

    fun fetchNews() {
        fetchDataManager.fetchNews()
    }

    fun fetchProcedures() {
        fetchDataManager.fetchProcedures()
    }

    fun fetchProcessFlows() {
        fetchDataManager.fetchProcessFlows()
    }

    /**
     * force is passed on only when the fetch proceeds. A postponed fetch is replayed through
     * forceFetch, which calls this method with force false.
     */
    fun fetchObservations(force: Boolean = false) {
        if (!hasDirtyObservation()) {
            log("fetchObservations proceed")
            fetchDataManager.fetchObservations(force)
        } else {
            log("fetchObservations delayed")
            dirtyTracker.logData()
            // The flag is kept on ObservationTable itself. updateDirtyCount replays it only when
            // ObservationTable's own count falls from nonzero to zero, not when the answer, image
            // or signature rows that caused the delay clear. The periodic fetch also retries every
            // minute.
            dirtyTracker.setRequireFetch(true, ObservationTable)
        }
    }

    fun fetchAnswers() {
        if (!hasDirtyAnswer()) {
            log("fetchAnswers proceed")
            fetchDataManager.fetchAnswers()
        } else {
            log("fetchAnswers delayed")
            dirtyTracker.logData()
            dirtyTracker.setRequireFetch(true, AnswerTable)
        }
    }

    /**
     * Shares the AnswerTable flag with fetchAnswers; forceFetch for AnswerTable replays both.
     */
    fun fetchAnswerAssigned() {
        if (!hasDirtyAnswer()) {
            log("fetchAnswerAssigned proceed")
            fetchDataManager.fetchAnswerAssigned()
        } else {
            log("fetchAnswerAssigned delayed")
            dirtyTracker.logData()
            dirtyTracker.setRequireFetch(true, AnswerTable)
        }
    }

    fun fetchFormsAndReports() {
        if (!hasDirtyForm()) {
            log("fetchFormsAndReports proceed")
            fetchDataManager.fetchFormsAndReports()
        } else {
            log("fetchFormsAndReports delayed")
            dirtyTracker.logData()
            dirtyTracker.setRequireFetch(true, ReportTable)
        }
    }

    /**
     * No dirty check here; issues are always fetched straight away.
     */
    fun fetchIssues(force: Boolean = false) {
        fetchDataManager.fetchIssues(force)
    }

    fun fetchProjects() {
        fetchDataManager.fetchProjects()
    }

    fun fetchCategories() {
        fetchDataManager.fetchCategories()
    }

    fun fetchCabinets() {
        fetchDataManager.fetchCabinets()
    }

    fun fetchFiles() {
        fetchDataManager.fetchFiles()
    }

    fun fetchQuestions() {
        fetchDataManager.fetchQuestions()
    }

    fun fetchEmployees() {
        fetchDataManager.fetchEmployees()
    }

    fun fetchLessons() {
        if (!hasDirtyLesson()) {
            log("fetchLessons proceed")
            fetchDataManager.fetchLessons()
        } else {
            log("fetchLessons delayed")
            dirtyTracker.logData()
            dirtyTracker.setRequireFetch(true, LessonTable)
        }
    }

    fun fetchToolboxTopicsAndTalks() {
        if (!hasDirtyToolboxTalk()) {
            log("fetchToolboxTopicsAndTalks proceed")
            fetchDataManager.fetchToolboxTopicsAndTalks()
        } else {
            log("fetchToolboxTopicsAndTalks delayed")
            dirtyTracker.logData()
            dirtyTracker.setRequireFetch(true, ToolboxTalkTable)
        }
    }

    fun fetchInternalUsers() {
        fetchDataManager.fetchInternalUsers()
    }

    /**
     * True when any tracked table has a nonzero count.
     */
    private fun hasDirty(): Boolean {
        return dirtyTracker.getAllDirtyCount() != 0
    }

    /**
     * The hasDirty* methods form chains. An observation counts as dirty when its screen is open,
     * or when any observation, answer (and through that any image, note, corrective action or
     * internal-assignee link) or signature row is dirty.
     */
    private fun hasDirtyObservation(): Boolean {
        return isActiveObservation
                || dirtyTracker.hasDirty(ObservationTable)
                || hasDirtyAnswer()
                || hasDirtySignature()
    }

    private fun hasDirtyAnswer(): Boolean {
        return isActiveObservation
                || dirtyTracker.hasDirty(AnswerTable)
                || hasDirtyImage()
                || hasDirtyNote()
                || hasDirtyCorrectiveAction()
                || hasDirtyInAssignee2Answer()
    }

    /**
     * Each level repeats the active-screen check, so any level can be called on its own with the
     * same result.
     */
    private fun hasDirtyForm(): Boolean {
        return isActiveForm
                || hasDirtyReport()
    }

    private fun hasDirtyReport(): Boolean {
        return isActiveForm
                || dirtyTracker.hasDirty(ReportTable)
                || hasDirtyReportField()
    }

    /**
     * Image and signature rows are shared with the answer and observation chains, so one dirty
     * image holds back answer, observation and form fetches together.
     */
    private fun hasDirtyReportField(): Boolean {
        return isActiveForm
                || dirtyTracker.hasDirty(ReportFieldTable)
                || hasDirtyImage()
                || hasDirtyFileAttachment()
                || hasDirtySignature()
                || hasDirtySketch()
                || hasDirtyMultiAnswer2ReportField()
    }

    private fun hasDirtyLesson(): Boolean {
        return isActiveLesson
                || dirtyTracker.hasDirty(LessonTable)
    }

    private fun hasDirtyToolboxTalk(): Boolean {
        return isActiveToolbox
                || dirtyTracker.hasDirty(ToolboxTalkTable)
                || hasDirtyToolboxNote()
    }

    /**
     * The single-table checks below are the leaves the chains above are built from.
     */
    private fun hasDirtyImage(): Boolean {
        return dirtyTracker.hasDirty(ImageTable)
    }

    private fun hasDirtyFileAttachment(): Boolean {
        return dirtyTracker.hasDirty(FileAttachmentTable)
    }

    private fun hasDirtySignature(): Boolean {
        return dirtyTracker.hasDirty(SignatureTable)
    }

    private fun hasDirtySketch(): Boolean {
        return dirtyTracker.hasDirty(SketchTable)
    }

    private fun hasDirtyNote(): Boolean {
        return dirtyTracker.hasDirty(NoteTable)
    }

    private fun hasDirtyToolboxNote(): Boolean {
        return dirtyTracker.hasDirty(ToolboxNoteTable)
    }

    private fun hasDirtyCorrectiveAction(): Boolean {
        return dirtyTracker.hasDirty(CorrectiveActionTable)
    }

    private fun hasDirtyInAssignee2Answer(): Boolean {
        return dirtyTracker.hasDirty(InAssignee2AnswerTable)
    }

    private fun hasDirtyMultiAnswer2ReportField(): Boolean {
        return dirtyTracker.hasDirty(ReportField2MultiAnswerTable)
    }

    /**
     * Dispatches on the runtime type of the first element and assumes the list holds only that
     * type, as one table's dirty query returns. For ToolboxTalk, Observation and Report, temporary
     * rows are left out of the count. Example: 3 dirty observations, 1 temporary, gives a count of
     * 2. An empty list records 0.
     */
    private fun <T : DbModel> updateDirtyCount(list: List<T>, table: TableCompanion) {
        if (list.isNotEmpty()) {
            when (list[0]) {
                is ToolboxTalk -> {
                    updateDirtyToolboxTalkCount(list.map { it as ToolboxTalk }, table)
                    return
                }
                is Observation -> {
                    updateDirtyObservationCount(list.map { it as Observation }, table)
                    return
                }
                is Report -> {
                    updateDirtyReportCount(list.map { it as Report }, table)
                    return
                }
                else -> updateDirtyCount(list.size, table)
            }
        } else {
            updateDirtyCount(0, table)
        }
    }

    private fun updateDirtyToolboxTalkCount(list: List<ToolboxTalk>, table: TableCompanion) {
        updateDirtyCount(list.filter { !it.temporary }.size, table)
    }

    private fun updateDirtyObservationCount(list: List<Observation>, table: TableCompanion) {
        updateDirtyCount(list.filter { !it.temporary }.size, table)
    }

    private fun updateDirtyReportCount(list: List<Report>, table: TableCompanion) {
        updateDirtyCount(list.filter { !it.temporary }.size, table)
    }

    /**
     * wasDirty must be read before setCount, because only the change from dirty to zero triggers
     * follow-ups. A pending full fetch wins once every table is clean. Otherwise a per-table flag
     * is cleared before forceFetch, so a fetch that gets postponed again can set it anew. Example:
     * ReportTable 2→0, fetchAllRequired false, flag set: the flag is cleared and
     * fetchFormsAndReports runs.
     */
    private fun updateDirtyCount(count: Int, table: TableCompanion) {
        val wasDirty = dirtyTracker.hasDirty(table)

        dirtyTracker.setCount(count, table)

        if (count == 0 && wasDirty) {
            if (fetchAllRequired && !hasDirty()) {
                fetchData()
            } else if (dirtyTracker.requireFetch(table)) {
                dirtyTracker.setRequireFetch(false, table)
                forceFetch(table)
            }
        }

    }

    /**
     * Within this class, setRequireFetch(true, …) is called only for the Observation, Answer,
     * Report, Lesson and ToolboxTalk tables. The child tables are listed so they return quietly
     * instead of reaching the throw. Each replayed fetch goes through its dirty check again and
     * may be postponed once more.
     */
    private fun forceFetch(table: TableCompanion) {
        log("forceFetch $table")
        when {
            table == ObservationTable -> {
                log("forceFetch fetchObservations")
                fetchObservations()
            }
            table == AnswerTable -> {
                log("forceFetch fetchAnswers")
                fetchAnswers()
                log("forceFetch fetchAnswerAssigned")
                fetchAnswerAssigned()
            }
            table == ImageTable -> {
                // Nothing to fetch for this table
            }
            table == SignatureTable -> {
                // Nothing to fetch for this table
            }
            table == SketchTable -> {
                // Nothing to fetch for this table
            }
            table == CorrectiveActionTable -> {
                // Nothing to fetch for this table
            }
            table == NoteTable -> {
                // Nothing to fetch for this table
            }
            table == ToolboxNoteTable -> {
                // Nothing to fetch for this table
            }
            table == ReportTable -> {
                log("forceFetch fetchFormsAndReports")
                fetchFormsAndReports()
            }
            table == ReportFieldTable -> {
                // Nothing to fetch for this table
            }
            table == LessonTable -> {
                log("forceFetch fetchLessons")
                fetchLessons()
            }
            table == ToolboxTalkTable -> {
                log("forceFetch fetchToolboxTopicsAndTalks")
                fetchToolboxTopicsAndTalks()
            }
            else -> throw RuntimeException("Unhandled forceFetch for table $table")
        }
    }

    /**
     * These public post methods go straight to PostDataManager. They skip the upload pipeline's
     * connectivity check and its posting-tracker filter.
     */
    fun postReports(list: List<Report>) {
        postDataManager.postReports(list)
    }

    fun postToolboxTalks(list: List<ToolboxTalk>) {
        postDataManager.postToolboxTalks(list)
    }

    fun postObservations(list: List<Observation>) {
        postDataManager.postObservations(list)
    }

    fun postAnswers(list: List<Answer>) {
        postDataManager.postAnswers(list)
    }

    fun postLessons(list: List<Lesson>) {
        postDataManager.postLessons(list)
    }

    fun postSynchronizations(list: List<Synchronization>) {
        postDataManager.postSynchronizations(list)
    }

    /**
     * The cutoff is now minus 2 days, which is 172,800,000 ms. Top-level cache entries last
     * modified before it are deleted recursively. A null listing deletes nothing. The work runs on
     * the io scheduler, and errors go to handleNetworkError.
     */
    fun cleanCacheDir() {
        val observable = observableFromBlock<Unit> {
            val timelimit = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(2, TimeUnit.DAYS)
            context.cacheDir?.listFiles()?.forEach {
                if (it.lastModified() < timelimit) {
                    Log.d(LOG_TAG, "deleting cache file: $it!")
                    it.deleteRecursively()
                }
            }
        }
                .subscribeOn(Schedulers.io())
        subscribeIgnoringErrors(observable)
    }

    /**
     * A null active network counts as disconnected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Starts three streams: a 5-second poll of ConnectivityManager beginning at once,
     * ReactiveNetwork events mapped to booleans, and a combination of both that writes connected.
     * Only the combined stream's subscription is added to subscription.
     */
    private fun checkForInternetConnection() {
        Observable.interval(0, 5, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .flatMap {
                    Observable.just(isNetworkAvailable())
                }.subscribe {
                    // The value is written only on a change, so repeated polls of the same state
                    // do not set it again.
                    if (it != null && it != nativeConnected.value) {
                        nativeConnected.value = it
                    }
                }
        ReactiveNetwork.observeNetworkConnectivity(context)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .flatMap(SyncManagerCheckForInternetConnectionClosure3)
                .subscribe {
                    if (it != null && it != reactiveConnected.value) {
                        reactiveConnected.value = it
                    }
                }
        val checkForInternet =
                Observable.combineLatest(nativeConnected.asObservable(),
                        reactiveConnected.asObservable(), CombinePair())
                        .onBackpressureDrop()
                        .flatMap {
                            // Either source reporting a connection counts as available. When the
                            // two disagree, a fresh ConnectivityManager poll decides. Example:
                            // native false, reactive true makes isNetworkAvailable the tiebreaker.
                            // Both false gives false with no poll.
                            val internetAvailable =
                                    if (it.first || it.second)
                                        true
                                    else false

                            val result = if (it.first != it.second && internetAvailable) {
                                isNetworkAvailable()
                            } else {
                                internetAvailable
                            }

                            Log.d(LOG_TAG, "check for network connection native: ${it.first} reactive: ${it.second} result: $result")

                            // A true result is emitted 5 seconds late and a false one at once.
                            // Losing the connection therefore stops uploads immediately, while
                            // regaining it waits.
                            val delay = if (result) 5L else 0L

                            Observable.just(result).delay(delay, TimeUnit.SECONDS)
                        }
                        .filter {
                            connected.value != it
                        }

        val sub = checkForInternet.bindTo(connected)

        sub.addToComposite(subscription)

    }

    /**
     * For each dirty-capable table, builds an upload pipeline and adds it to a fresh subscription.
     * An exception while setting up one table is logged, and the loop moves on to the next.
     */
    fun manageDirtyUploads() {
        subscription = CompositeSubscription()
        checkForInternetConnection()
        for (dirtyTable in dirtyTables) {
            try {
                val mapping = ObjectMapping.ObjectMappingSet.mappingFor(dirtyTable)
                // Emits the table's dirty rows whenever its query result changes in the database.
                val observable =
                        db.getListAsObservable(mapping.cls as Class<DbModel>, mapping.table.DIRTY_QUERY)
                                .subscribeOn(Schedulers.io())
                                .map(SyncManagerManageDirtyUploadsDbObservableClosure)
                                .doOnError {
                                    log(it)
                                }

                // Fires on a connectivity change, every 60 seconds (first tick at once), or on a
                // change in the dirty rows. Only the third value is kept.
                val myObservable = Observable.combineLatest<Boolean, Long, List<DirtyStateDbModel>, List<DirtyStateDbModel>>(connected.asObservable(), Observable.interval(0L, 60L, TimeUnit.SECONDS), observable, CombineTakeThird3())
                        .onBackpressureDrop()
                        .map {
                            // The rows are read again rather than taken from the combined value,
                            // so timer and connectivity triggers see current data. The emitted
                            // list is only logged.
                            val listFromDb = db.getListBlocking(mapping.cls as Class<DbModel>, mapping.table.DIRTY_QUERY) as List<*>
                            // Rows whose upload is already in flight are dropped so they are not
                            // posted twice.
                            val filteredList = listFromDb.map { it as DirtyStateDbModel }.filter { !postingTracker.isPosting(it, mapping.table) }

                            log("triggered check for ${dirtyTable.TABLE_NAME} connected: ${connected.value} actual dirty count: ${listFromDb.size} filtered count: ${filteredList.size} !  from observable: ${it.size}")

                            // The count uses the full list, in-flight rows included. A row being
                            // posted therefore keeps fetches postponed until the database marks it
                            // clean.
                            @Suppress("UNCHECKED_CAST")
                            updateDirtyCount(listFromDb as List<DbModel>, dirtyTable)
                            filteredList
                        }
                        .filter {
                            // connected is read again here, because the combined value may predate
                            // a disconnect.
                            it != null && it.isNotEmpty() && connected.value
                        }
                        .subscribe {
                            log("has internet: ${connected.value}")
                            log("dirty! $it")

                            // Every table in dirtyTables needs a branch here; a table without one
                            // throws inside subscribe.
                            when (mapping.table) {
                                ObservationTable -> {
                                    postDataManager.postObservations(it.map { it as Observation })
                                }
                                ObservationNoteTable -> {
                                    postDataManager.postObservationNotes(it.map { it as ObservationNote })
                                }
                                ImageTable -> {
                                    postDataManager.postImages(it.map { it as Image })
                                }
                                FileAttachmentTable -> {
                                    postDataManager.postFileAttachments(it.map { it as FileAttachment })
                                }
                                SignatureTable -> {
                                    postDataManager.postSignatures(it.map { it as Signature })
                                }
                                SketchTable -> {
                                    postDataManager.postSketches(it.map { it as Sketch })
                                }
                                CorrectiveActionTable -> {
                                    postDataManager.postCorrectiveActions(it.map { it as CorrectiveAction })
                                }
                                NoteTable -> {
                                    postDataManager.postNotes(it.map { it as Note })
                                }
                                ToolboxNoteTable -> {
                                    postDataManager.postToolboxNotes(it.map { it as ToolboxNote })
                                }
                                ReportTable -> {
                                    postDataManager.postReports(it.map { it as Report })
                                }
                                ReportFieldTable -> {
                                    postDataManager.postReportFields(it.map { it as ReportField })
                                }
                                LessonTable -> {
                                    postDataManager.postLessons(it.map { it as Lesson })
                                }
                                ToolboxTalkTable -> {
                                    postDataManager.postToolboxTalks(it.map { it as ToolboxTalk })
                                }
                                InAssignee2AnswerTable -> {
                                    postDataManager.postInAssignee2Answer(it.map { it as InAssignee2Answer })
                                }
                                ExAssignee2AnswerTable -> {
                                    postDataManager.postExAssignee2Answer(it.map { it as ExAssignee2Answer })
                                }
                                ExternalUserTable -> {
                                    postDataManager.postExternalContact(it.map { it as ExternalUser })
                                }
                                ReportField2MultiAnswerTable -> {
                                    postDataManager.postReportField2MultiAnswer(it.map { it as ReportField2MultiAnswer })
                                }
                                SynchronizationTable -> {
                                    postDataManager.postSynchronizations(it.map { it as Synchronization })
                                }
                                AnswerTable -> {
                                    postDataManager.postAnswers(it.map { it as Answer })
                                }
                                else -> throw RuntimeException("Unhandled post for table ${mapping.table}")
                            }
                        }
                myObservable.addToComposite(subscription)
            } catch (e: Exception) {
                e.printStackTrace()
                log(e)
            }
        }
    }

    /**
     * interval(0, 1 min) delayed by 1 minute gives a first tick after one minute, then one each
     * minute. combineLatest also fires on connectivity changes after that first tick. Each run
     * calls the gated fetches, so postponed fetches retry every minute. Requires subscription from
     * manageDirtyUploads.
     */
    fun schedulePeriodicFetch() {
        if (!hasPeriodicFetch) {
            hasPeriodicFetch = true

            val subFetch =
                    Observable.combineLatest(connected.asObservable(),
                            Observable.interval(0, 1, TimeUnit.MINUTES)
                                    .delay(1, TimeUnit.MINUTES), CombineTakeSecond())
                            .onBackpressureDrop()
                            .filter {
                                connected.value
                            }.subscribe {
                        fetchObservations()
                        fetchAnswers()
                        fetchAnswerAssigned()
                        fetchIssues(false)
                        fetchFormsAndReports()
                        fetchToolboxTopicsAndTalks()
                        fetchLessons()
                    }

            subFetch.addToComposite(subscription)
        }
    }

    suspend fun getAnswer(answerId: Long): Answer? {
        return fetchDataManager.getAnswer(answerId)
    }


    suspend fun getIssue(answerId: Long): Issue? {
        return fetchDataManager.getIssue(answerId)
    }

    suspend fun getObservation(answerId: Long): Observation? {
        return fetchDataManager.getObservation(answerId)
    }

    /**
     * Returns the local _id of the answer row found by AnswerTable.externalIdQuery, or null when
     * no row matches.
     */
    suspend fun getAnswerLocalId(answerId: Long): Long? {
        val answer = db.getBlocking(Answer::class.java, AnswerTable.externalIdQuery(answerId))
        return answer?._id
    }

    /**
     * Ends everything in subscription and allows schedulePeriodicFetch again. An RxJava
     * CompositeSubscription that has been unsubscribed unsubscribes anything added to it later, so
     * manageDirtyUploads must create a new one first.
     */
    fun stop() {
        hasPeriodicFetch = false
        subscription.unsubscribe()
    }

    /**
     * Only clears the periodic flag and notifies fetchDataManager; subscriptions keep running
     * until stop is called.
     */
    fun onLogout() {
        hasPeriodicFetch = false
        fetchDataManager.onLogout()
    }

    /**
     * Clearing the screen does not replay postponed fetches. They run on the next fetch call, the
     * next transition to zero in updateDirtyCount, or the next periodic tick.
     */
    fun setActiveScreen(screen: ActiveScreen) {
        log("setActiveScreen: $screen")
        activeScreen = screen
    }

    fun clearActiveScreen() {
        log("clearActiveScreen")
        activeScreen = null
    }

    /**
     * Each getter compares the active screen to one ActiveScreen value; a null screen gives false.
     */
    private val isActiveObservation: Boolean
        get() = activeScreen != null && activeScreen == ActiveScreen.OBSERVATION

    private val isActiveForm: Boolean
        get() = activeScreen != null && activeScreen == ActiveScreen.FORM

    private val isActiveToolbox: Boolean
        get() = activeScreen != null && activeScreen == ActiveScreen.TOOLBOX_TALK

    private val isActiveLesson: Boolean
        get() = activeScreen != null && activeScreen == ActiveScreen.LESSON

    /**
     * A 403 forces a logout. A 409 resyncs the clock and then clamps metadata timestamps on unsent
     * rows. Any other error is only logged.
     */
    internal fun handleNetworkError(throwable: Throwable) {
        if (throwable is HttpException && throwable.code() == 403) {
            accountManager.logOut(LogOutReason.FORCED)
        } else if (throwable is HttpException && throwable.code() == 409) {
            trySyncTimeWithServer(true)
        } else {
            log(throwable)
        }
    }

    /**
     * Runs the default action from the closure. Errors of any kind go to handleNetworkError, which
     * is why cleanCacheDir failures end up there too.
     */
    private fun <T> subscribeIgnoringErrors(observable: Observable<T>): Subscription =
            subscribeIgnoringErrors(observable, SyncManagerSubscribeIgnoringErrorsClosure)

    private fun <T> subscribeIgnoringErrors(observable: Observable<T>, action: (T) -> Unit): Subscription =
            observable.subscribe(SyncManagerSamRxFunctionsAction1Closure0(action), Action1 { handleNetworkError(it) })

    fun registerForUserTimeChanges() {
        timeCheckManager.subscribeForTimeChange(context, timeChangeCallback)
    }

    /**
     * Does nothing without a logged-in user, and resyncs only when timeCheckManager reports a
     * change to the system clock.
     */
    fun checkTime() {
        if (!accountManager.hasUser) {
            return
        }
        if (timeCheckManager.wereChangesInSystemClock()) {
            trySyncTimeWithServer()
        }
    }

    /**
     * Fires on a user clock change: restarts the syncHelper timers, then resyncs without rewriting
     * metadata.
     */
    private var timeChangeCallback = object:TimeCheckManager.UserChangedTimeCallback {
        override fun onUserChangedTime() {
            syncHelper.restartTimers()
            trySyncTimeWithServer()
        }
    }

    /**
     * Needs a logged-in user; later steps use user!!. Only a successful offset sync marks the
     * current time pair active. updateNeeded, passed only on the 409 path, also rewrites metadata.
     */
    private fun trySyncTimeWithServer(updateNeeded:Boolean = false) {
        if (!accountManager.hasUser) {
            return
        }

        timeSyncManager.syncOffsetWithServer().onBackpressureDrop().subscribe {
            Log.d("TODOS", "subscribed sync time result = $it")
            if (it) {
                timeCheckManager.setCurrentPairActive()
                if (updateNeeded) {
                    updatePostingObjectsMetadata()
                }
            }
        }
    }

    /**
     * Server-corrected now is device time plus the offset. Example: device 1,000,000 ms with
     * offset −5,000 gives 995,000. The three updates run in order and do blocking database work on
     * whatever thread delivers the sync result.
     */
    private fun updatePostingObjectsMetadata() {
        val now = Date()
        val timeStampWithOffset = now.time + timeSyncManager.getCurrentOffset()
        updateReportFieldsMetadata(timeStampWithOffset)
        updateObservationsMetadata(timeStampWithOffset)
        updateAnswerMetadata(timeStampWithOffset)
    }

    /**
     * For each dirty field, the current user's metadata entries dated later than corrected now are
     * clamped to it, and past entries stay as they are. Example: parsed 1,000,000 against 995,000
     * is rewritten to the formatted 995,000. The map is edited in place.
     */
    private fun updateReportFieldsMetadata(timeStampWithOffset:Long) {
        val listOfFields = db.getListBlocking<ReportField>(ReportField::class.java, ReportFieldTable.DIRTY_QUERY)
        val convertedTimestamp = ISO8601Date.formatMetadata(timeStampWithOffset)
        for (field in listOfFields) {
            var updated = false
            val updatedMetadata = field.metadata

            if (updatedMetadata != null) {
                for (pair in updatedMetadata) {
                    if (pair.value.userId == accountManager.user!!.id) {
                        if (ISO8601Date.parseMetadata(pair.value.updateTime) > timeStampWithOffset) {
                            pair.value.updateTime = convertedTimestamp
                            updated = true
                        }
                    }
                }
            }
            if (updated) {
                // The row is reloaded by _id and only its metadata is replaced, so other column
                // changes made since the list was read survive. The !! throws if the row has been
                // removed in the meantime.
                var answerFromDb = db.getBlocking(ReportField::class.java, ReportFieldTable.idQuery(field._id!!))!!
                answerFromDb.metadata = updatedMetadata
                db.putBlocking(answerFromDb)
            }
        }
    }

    /**
     * Unlike the other two updates, every entry by the current user is set to corrected now,
     * whether or not it lies in the future.
     */
    private fun updateAnswerMetadata(timeStampWithOffset:Long) {
        val listOfAnswers = db.getListBlocking<Answer>(Answer::class.java, AnswerTable.DIRTY_QUERY)
        val convertedTimestamp = ISO8601Date.formatMetadata(timeStampWithOffset)
        for (answer in listOfAnswers) {
            var updated = false
            val updatedMetadata = answer.metadata

            if (updatedMetadata != null) {
                for (pair in updatedMetadata) {
                    if (pair.value.userId == accountManager.user!!.id) {
                        pair.value.updateTime = convertedTimestamp
                        updated = true
                    }
                }
            }
            if (updated) {
                var answerFromDb = db.getBlocking(Answer::class.java, AnswerTable.idQuery(answer._id!!))!!
                answerFromDb.metadata = updatedMetadata
                db.putBlocking(answerFromDb)
            }
        }
    }

    /**
     * Same clamping as for report fields: only the current user's entries dated later than
     * corrected now change, then the reloaded row is stored.
     */
    private fun updateObservationsMetadata(timeStampWithOffset:Long) {
        val listOfObservation = db.getListBlocking<Observation>(Observation::class.java, ObservationTable.DIRTY_QUERY)
        val convertedTimestamp = ISO8601Date.formatMetadata(timeStampWithOffset)
        for (observation in listOfObservation) {
            var updated = false
            val updatedMetadata = observation.metadata

            if (updatedMetadata != null) {
                for (pair in updatedMetadata) {
                    if (pair.value.userId == accountManager.user!!.id) {
                        if (ISO8601Date.parseMetadata(pair.value.updateTime) > timeStampWithOffset) {
                            pair.value.updateTime = convertedTimestamp
                            updated = true
                        }
                    }
                }
            }
            if (updated) {
                var answerFromDb = db.getBlocking(Observation::class.java, ObservationTable.idQuery(observation._id!!))!!
                answerFromDb.metadata = updatedMetadata
                db.putBlocking(answerFromDb)
            }
        }
    }

    companion object {
        const val LOG_TAG = "SyncManager"
        /**
         * One second expressed in milliseconds: 1000.
         */
        internal val MIN_FETCH_INTERVAL = TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)
    }
}
