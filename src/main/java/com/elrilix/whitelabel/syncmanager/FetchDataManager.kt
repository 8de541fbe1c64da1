/*
 * Copies server data into the local database one model class at a time, and on first use seeds
 * categories and questions from bundled JSON assets before going to the network. fetchData picks
 * the initial or regular path, and fetchRemote starts every per-class fetch. Each fetch is gated
 * by needsFetch, which checks a minimum interval stored in shared preferences, connectivity and
 * the in-progress set. Each fetch builds an Rx chain on a three-thread scheduler and hands it to
 * subscribeFetch, which records the success time or the error state for that class. Page counters
 * in pagesMap and the observable in-progress and error sets are shared by all chains, and onLogout
 * resets them. A few suspend methods load a single answer, issue or observation on demand.
 */
package com.elrilix.whitelabel.syncmanager

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.CabinetTable
import com.elrilix.whitelabel.db.CategoryTable
import com.elrilix.whitelabel.db.EmployeeTable
import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.db.ExternalUserTable
import com.elrilix.whitelabel.db.FileTable
import com.elrilix.whitelabel.db.FormTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.db.InternalUserTable
import com.elrilix.whitelabel.db.IssueTable
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.db.ObjectMapping
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.ProcedureTable
import com.elrilix.whitelabel.db.ProcessFlowTable
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.db.QuestionTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.db.ToolboxTopicTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.getOneAsObservable
import com.elrilix.whitelabel.extensions.observableFromBlock
import com.elrilix.whitelabel.extensions.putBlocking
import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.extensions.putListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerAssignedMe
import com.elrilix.whitelabel.model.Cabinet
import com.elrilix.whitelabel.model.CabinetFile
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.ClientAppQuestion
import com.elrilix.whitelabel.model.Employee
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.Procedure
import com.elrilix.whitelabel.model.ProcessFlow
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.SafetyTopic
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.model.ToolboxTopic
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.Variable
import com.google.gson.Gson
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.Executors

import kotlin.reflect.KClass

import retrofit2.adapter.rxjava.HttpException

import rx.Emitter
import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

/**
 * Every collaborator below is read from the given SyncManager once, when this object is
 * constructed.
 */
class FetchDataManager(val syncManager: SyncManager) {
    companion object { const val LOG_TAG = "FetchManager" }
    /**
     * Set to true by fetchData and reset to false by onLogout; nothing in this class reads it.
     */
    var hasStartedFetches = false
    
    /**
     * Holds the model classes whose fetch chain is running. needsFetch refuses any class in this
     * set, so the set works as a per-class lock. Only the synchronized setFetching and
     * removeFetching replace it.
     */
    val fetchesInProgress: Variable<Set<KClass<*>>> = Variable(setOf())
    /**
     * Holds the classes whose last fetch failed; a later successful fetch of the same class
     * removes it again.
     */
    val fetchesWithErrors: Variable<Set<KClass<*>>> = Variable(setOf())
    /**
     * True only while the bundled-asset preload of the initial path runs.
     */
    val fetchesPending: Variable<Boolean> = Variable(false)
    
    /**
     * Makes fetchData return at once while the asset preload is still running, so a second call
     * cannot start a second preload.
     */
    internal var isFetchingAssets = false
    
    /**
     * At most three fetch chains do their network and database work at the same time; the other
     * chains queue on this pool.
     */
    internal val fetchScheduler: Scheduler = Schedulers.from(Executors.newFixedThreadPool(3))
    
    val context: Context = syncManager.context
    val db: StorIOSQLite = syncManager.db
    val openHelper: SQLiteOpenHelper = syncManager.openHelper
    val service: NetworkService = syncManager.service
    val gson: Gson = syncManager.gson
    val sharedPrefs: SharedPreferences = syncManager.sharedPrefs
    val accountManager: AccountManager = syncManager.accountManager
    val config: Config = syncManager.config
    var syncHelper: SyncHelper = syncManager.syncHelper
    
    // cls, page
    var pagesMap: MutableMap<KClass<*>, Int>? = mutableMapOf()
    
    /**
     * Does nothing without a signed-in user. Otherwise an empty question table selects the asset
     * preload followed by an initial remote fetch, and any other state goes straight to a regular
     * remote fetch.
     */
    fun fetchData() {
        if (!accountManager.hasUser || isFetchingAssets) return
        log("fetchData")
        hasStartedFetches = true

        // On the regular path fetchesPending is never raised.
        if (!isInitialFetch()) {
            fetchRemote(false)
            return
        }
        
        // Both flags are set before subscribing, so a call made during the preload stops at the
        // early return above.
        isFetchingAssets = true
        fetchesPending.value = true
        
        fetchFromAssets()
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The success branch and the error branch both continue with fetchRemote(true), so
                // a failed preload still falls back to a full network fetch. Only after that is
                // fetchesPending lowered.
                isFetchingAssets = false
                fetchRemote(true)
                fetchesPending.value = false
            }, {
                // A preload failure is only logged. Whatever the transaction inserted has already
                // been rolled back.
                Log.e(LOG_TAG, "preload from assets failed", it)
                isFetchingAssets = false
                fetchRemote(true)
                fetchesPending.value = false
            })
    }
    
    private fun isInitialFetch(): Boolean {
        // Only the question table is counted, so stored categories alone do not count as "not
        // initial". A null count gives false, which selects the regular path.
        val allCount: Int? = db.get().numberOfResults().withQuery(QuestionTable.ALL_QUERY).prepare().executeAsBlocking()
        return allCount == 0
    }
    
    /**
     * Recreates pagesMap if it is null and empties it, so every paged fetch starts again from page
     * 1. Then it launches each fetch. Each fetch returns at once when it is gated off. The rest
     * subscribe independently, so they run concurrently and finish in any order.
     */
    private fun fetchRemote(initial: Boolean) {
        log("fetchRemote")
        if (pagesMap == null) pagesMap = mutableMapOf()
        pagesMap?.safeClear()
        fetchNews()
        fetchProcedures()
        fetchProcessFlows()
        fetchObservations()
        fetchAnswers()
        fetchAnswerAssigned()
        fetchFormsAndReports()
        fetchIssues()
        fetchProjects()
        fetchCategories()
        fetchCabinets()
        fetchFiles()
        // Only the question fetch is told whether this is the initial run.
        fetchQuestions(initial)
        fetchEmployees()
        fetchLessons()
        fetchToolboxTopicsAndTalks()
        fetchInternalUsers()
    }

    /**
     * Writes through the raw SQLiteDatabase from openHelper, not through StorIO, and maps each
     * object with its ObjectMapping put resolver. Both folders are loaded in one transaction, so
     * an exception in any file rolls back every row and reaches the subscriber's error branch.
     */
    private fun fetchFromAssets(): Observable<Unit> = observableFromBlock { emitter: Emitter<Unit> ->
        val assets = context.assets
        val db = openHelper.writableDatabase
        db.beginTransaction()
        try {

        val catPath = "preload_data/categories"
        // Each entry in the folder is opened and parsed as a JSON array of Category. The !! throws
        // if the folder cannot be listed, which fails the whole preload.
        val catFiles = assets.list(catPath)!!
        for (i in catFiles.indices) {
            assets.open(catPath + '/'.toString() + catFiles[i]).use { inputStream ->
                val file: List<Category> = gson.fromJson(BufferedReader(InputStreamReader(inputStream)), FetchDataManagerFetchFromAssetsSpecialInlinedGenericTypeClosure1x1().type!!)
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // so a rejected row is skipped and the transaction goes on.
                file.forEach { db.insert(CategoryTable.TABLE_NAME, null, ObjectMapping.CATEGORY.putResolver.mapToContentValues(it, null)) }
            }
        }

        val queryPath = "preload_data/questions"
        val queryFiles = assets.list(queryPath)!!
        for (i in queryFiles.indices) {
            assets.open(queryPath + '/'.toString() + queryFiles[i]).use { inputStream ->
                val file: List<Question> = gson.fromJson(BufferedReader(InputStreamReader(inputStream)), FetchDataManagerFetchFromAssetsSpecialInlinedGenericTypeClosure1x2().type!!)
                file.forEach { db.insert(QuestionTable.TABLE_NAME, null, ObjectMapping.QUESTION.putResolver.mapToContentValues(it, null)) }
            }
        }
        // This line is reached only when both folders load without an exception. endTransaction in
        // the finally block then commits; otherwise it rolls back.
        db.setTransactionSuccessful()
        } finally { db.endTransaction() }
        // Emits once, and only after the transaction has ended.
        emitter.onNext(Unit)
        emitter.onCompleted()
    }
    
    /**
     * The update reads the set and writes it back, so these four helpers are synchronized. Without
     * that, two fetch threads changing the set together could lose one update.
     */
    @Synchronized private fun setFetching(cls: KClass<*>) {
        fetchesInProgress.value = fetchesInProgress.value.plus(cls)
    }
    
    @Synchronized private fun removeFetching(cls: KClass<*>) {
        fetchesInProgress.value = fetchesInProgress.value.minus(cls)
    }
    
    /**
     * Marks the class as failed. Callers decide separately whether to remove it from the
     * in-progress set.
     */
    @Synchronized private fun setFetchError(cls: KClass<*>, error: Throwable) {
        if (error !is HttpException) {
            val writer = StringWriter()
            PrintWriter(writer).use { error.printStackTrace(it) }
        }
        fetchesWithErrors.value = fetchesWithErrors.value.plus(cls)
    }
    
    @Synchronized private fun removeFetchError(cls: KClass<*>) {
        fetchesWithErrors.value = fetchesWithErrors.value.minus(cls)
    }
    
    /**
     * Each class gets its own preference key, for example "lastFetched_Issue" for Issue.
     */
    private fun lastFetchedKey(cls: KClass<*>) = "lastFetched_" + cls.simpleName
    /**
     * A missing key reads as 0, so the interval check passes on the first run. For example, with
     * lastTime 0 the interval check is true whatever MIN_FETCH_INTERVAL is. force skips only the
     * interval check; a running fetch of the same class or a lack of connection still blocks.
     */
    private fun needsFetch(cls: KClass<*>, force: Boolean = false): Boolean {
        val lastTime = sharedPrefs.getLong(lastFetchedKey(cls), 0)
        val interval = lastTime < (System.currentTimeMillis() - SyncManager.MIN_FETCH_INTERVAL)
        log("needsFetch: fetchesInProgress: ${fetchesInProgress.value.contains(cls)} connected: ${syncManager.connected.value} interval: $interval")
        return (force || interval) && !fetchesInProgress.value.contains(cls) && syncManager.connected.value
    }
    
    /**
     * Called only on success, so a failed class is retried on the next call instead of waiting out
     * the interval.
     */
    private fun logSuccessfulFetch(cls: KClass<*>) {
        sharedPrefs.edit().putLong(lastFetchedKey(cls), System.currentTimeMillis()).apply()
    }
    
    /**
     * Unlike the other fetches, this one calls the service directly without first reading a local
     * row, and writes the returned page through dbWritePage.
     */
    fun fetchNews() {
        val cls = SafetyTopic::class
        if (!config.hasNews || !needsFetch(cls)) return
        setFetching(cls)
        log("fetchNews")
        val observable = service.getNews()
                .subscribeOn(fetchScheduler)
                .flatMap { dbWritePage(it) }
        subscribeFetch(observable, cls)
    }

    /**
     * This is the common pattern: the newest local row is read and passed to a closure that does
     * the remaining network and write steps. The chain then goes to subscribeFetch, which clears
     * the in-progress mark set here.
     */
    fun fetchProcedures() {
        val cls = Procedure::class
        if (!config.hasProcedures || !needsFetch(cls)) return
        setFetching(cls)
        log("fetchProcedures")
        val observable = db.getOneAsObservable(cls.java, ProcedureTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchProceduresClosure(this, cls))
        subscribeFetch(observable, cls)
    }
    
    fun fetchProcessFlows() {
        val cls = ProcessFlow::class
        if (!config.hasProcessFlows || !needsFetch(cls)) return
        setFetching(cls)
        log("fetchProcessFlows")
        
        val observable = db.getOneAsObservable(cls.java, ProcessFlowTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchProcessFlowsClosure(this, cls))
        subscribeFetch(observable, cls)
    }
    
    /**
     * Not gated by a config flag. The second closure receives whatever the first one emits.
     */
    fun fetchProjects() {
        val cls = Project::class
        if (!needsFetch(cls)) return
        setFetching(cls)
        log("fetchProjects")
        
        val observable = db.getOneAsObservable(cls.java, ProjectTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchProjectsClosure(this, cls))
                .flatMap(FetchDataManagerFetchProjectsClosure2(this))
        subscribeFetch(observable, cls)
    }
    
    /**
     * Categories share the hasObservations flag with questions, answers and observations.
     */
    fun fetchCategories() {
        val cls = Category::class
        if (!config.hasObservations || !needsFetch(cls)) return
        setFetching(cls)
        log("fetchCategories")
        
        val observable = db.getOneAsObservable(cls.java, CategoryTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchCategoriesClosure(this, cls))
                .flatMap(FetchDataManagerFetchCategoriesClosure2(this))
        subscribeFetch(observable, cls)
    }
    
    fun fetchCabinets() {
        val cls = Cabinet::class
        if (!config.hasFileCabinet || !needsFetch(cls)) return
        setFetching(cls)
        log("fetchCabinets")
        
        val observable = db.getOneAsObservable(cls.java, CabinetTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchCabinetsClosure(this, cls))
        subscribeFetch(observable, cls)
    }
    
    /**
     * Files use the same flag as cabinets, but they are tracked under their own class, so their
     * interval, lock and error state are separate.
     */
    fun fetchFiles() {
        val cls = CabinetFile::class
        if (!config.hasFileCabinet || !needsFetch(cls)) return
        setFetching(cls)
        log("fetchFiles")
        val observable = db.getOneAsObservable(cls.java, FileTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchFilesClosure(this, cls))
        subscribeFetch(observable, cls)
    }
    
    fun fetchQuestions(initial: Boolean = false) {
        // For example, fetchRemote(true) gives clientInitial null, and a regular call gives true.
        // This value goes to the first closure, while the raw initial flag goes to the second.
        val clientInitial = if (initial) null else true
        val cls = Question::class
        if (!config.hasObservations || !needsFetch(cls)) return
        setFetching(cls)
        log("fetchQuestions")
        
        // Both lists are new for each call. The two closures fill them as a side effect, and
        // doOnNext then writes them in one batch for each item the second stage emits, before the
        // final closure runs.
        val apiQuestions = mutableListOf<Question>()
        val clientAppQuestions = mutableListOf<ClientAppQuestion>()
        val observable = db.getOneAsObservable(cls.java, QuestionTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchQuestionsClosure(this, cls, clientInitial, apiQuestions))
                .flatMap(FetchDataManagerFetchQuestionsClosure2(this, initial, clientAppQuestions))
                .doOnNext {
                    if (apiQuestions.isNotEmpty()) { dbWriteList(apiQuestions) }
                    if (clientAppQuestions.isNotEmpty()) { dbWriteList(clientAppQuestions) }
                }
                .flatMap(FetchDataManagerFetchQuestionsClosure4(this, cls))
        subscribeFetch(observable, cls)
    }
    
    /**
     * Employees, internal users and lessons are fetched whenever needsFetch allows it, with no
     * config flag.
     */
    fun fetchEmployees() {
        val cls = Employee::class
        if (!needsFetch(cls)) return
        setFetching(cls)
        log("fetchEmployees")
        
        val observable = db.getOneAsObservable(cls.java, EmployeeTable.NEWEST_QUERY)
            .subscribeOn(fetchScheduler)
            .flatMap(FetchDataManagerFetchEmployeesClosure(this, cls))
        subscribeFetch(observable, cls)
    }
    
    fun fetchInternalUsers() {
        val cls = InternalUser::class
        if (!needsFetch(cls)) return
        setFetching(cls)
        log("fetchInternalUsers")
        
        val observable = db.getOneAsObservable(cls.java, InternalUserTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchInternalUsersClosure(this, cls))
        subscribeFetch(observable, cls)
    }

    fun fetchLessons() {
        val cls = Lesson::class
        if (!needsFetch(cls)) return
        setFetching(cls)
        log("fetchLessons")
        
        val observable = db.getOneAsObservable(cls.java, LessonTable.NEWEST_QUERY)
            .subscribeOn(fetchScheduler)
            .flatMap(FetchDataManagerFetchLessonsClosure(this, cls))
        subscribeFetch(observable, cls)
    }

    /**
     * Pass force = true to refetch before the interval has passed.
     */
    fun fetchObservations(force: Boolean = false) {
        val cls = Observation::class
        if (!config.hasObservations || !needsFetch(cls, force)) return
        setFetching(cls)
        log("fetchObservations")
        val observable = db.getOneAsObservable(cls.java, ObservationTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchObservationsClosure(this, cls))
        subscribeFetch(observable, cls)
    }
    
    fun fetchAnswers() {
        val cls = Answer::class
        if (!config.hasObservations || !needsFetch(cls)) return
        setFetching(cls)
        log("fetchAnswers")
        
        // The stored id, or -1 when it is unset, picks the local row handed to the closure. The
        // closure also receives the key name so that it can work with the same preference.
        val latestId = sharedPrefs.getLong("latest_answer", -1)
        val observable = db.getOneAsObservable(cls.java, AnswerTable.externalIdOptionalQuery(latestId))
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchAnswersClosure(this, cls, "latest_answer"))
        subscribeFetch(observable, cls)
    }
    
    /**
     * Tracked under AnswerAssignedMe, so its lock and interval are separate from fetchAnswers,
     * even though it reads the Answer table. It also keeps its own preference key.
     */
    fun fetchAnswerAssigned() {
        val cls = AnswerAssignedMe::class
        if (!needsFetch(cls)) return
        setFetching(cls)
        log("fetchAnswerAssigned")
        
        val latestId = sharedPrefs.getLong("latest_assigned_answer", -1)
        val observable = db.getOneAsObservable(Answer::class.java, AnswerTable.externalIdOptionalQuery(latestId))
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchAnswerAssignedClosure(this, cls, "latest_assigned_answer"))
        subscribeFetch(observable, cls)
    }

    /**
     * Runs three stages in a row: forms, then report fields, then reports. Each stage starts from
     * the newest local row of its own table. Forms gathered by the first closure are written
     * before the report-field stage begins. The whole chain is gated and recorded under Report.
     */
    fun fetchFormsAndReports() {
        val cls = Report::class
        if (!needsFetch(cls)) return
        log("fetchFormsAndReports")
        val forms = mutableListOf<Form>()
        
        val observable = db.getOneAsObservable(Form::class.java, FormTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchFormsAndReportsClosure(this, cls, forms))
                .doOnNext { dbWriteList(forms) }
                .flatMap { db.getOneAsObservable(ReportField::class.java, ReportFieldTable.NEWEST_QUERY) }
                .flatMap(FetchDataManagerFetchFormsAndReportsClosure4(this, cls))
                .flatMap { db.getOneAsObservable(Report::class.java, ReportTable.NEWEST_QUERY) }
                .flatMap(FetchDataManagerFetchFormsAndReportsClosure6(this, cls))

        subscribeFetch(observable, cls)
    }


    /**
     * Topics are loaded first, then talks, and both are gated and recorded under ToolboxTalk.
     */
    fun fetchToolboxTopicsAndTalks() {
        val cls = ToolboxTalk::class
        if (!needsFetch(cls)) return
        log("fetchToolboxTopicsAndTalks")
        
        val observable = db.getOneAsObservable(ToolboxTopic::class.java, ToolboxTopicTable.NEWEST_QUERY)
            .subscribeOn(fetchScheduler)
            .flatMap(FetchDataManagerFetchToolboxTopicsAndTalksClosure(this, cls))
            .flatMap { db.getOneAsObservable(ToolboxTalk::class.java, ToolboxTalkTable.NEWEST_QUERY) }
            .flatMap(FetchDataManagerFetchToolboxTopicsAndTalksClosure3(this, cls))

        subscribeFetch(observable, cls)
    }
    
    /**
     * force lets a caller refetch issues inside the minimum interval.
     */
    fun fetchIssues(force: Boolean = false) {
        val cls = Issue::class
        if (!needsFetch(cls, force)) return
        setFetching(cls)
        log("fetchIssues")
        val observable = db.getOneAsObservable(cls.java, IssueTable.NEWEST_QUERY)
                .subscribeOn(fetchScheduler)
                .flatMap(FetchDataManagerFetchIssuesClosure(this, cls))
        subscribeFetch(observable, cls)
    }
    
    /**
     * Returns the page after the last one loaded for the class. For example, after
     * onPageLoaded(Issue::class, 2) it returns 3. With no entry, or a null map, it returns 1.
     */
    internal fun getPageNumber(cls: KClass<*>): Int = if (pagesMap != null && pagesMap!!.containsKey(cls)) 1 + pagesMap!![cls]!! else 1
    /**
     * Returns the local report fields whose external ids appear in the page; results with a null
     * id are left out of the query.
     */
    private fun filterLocalReportFields(list: PagedList<ReportField>): List<ReportField> = db.getListBlocking(ReportField::class.java, ReportFieldTable.externalIdsQuery(list.results.mapNotNull { it.id }))

    /**
     * When a local image has the same external id, its filename is copied onto the incoming image,
     * so saving the server copy keeps the stored file reference. A null image or a null id leaves
     * it unchanged.
     */
    internal fun setImageFilenameIfExist(image: Image?) {
        if (image?.id != null) {
            val imageByExId = getImageByExId(image!!.id!!)
            if (imageByExId != null) {
                image.filename = imageByExId.filename
            }
        }
    }
    
    /**
     * Loads one answer from the server and saves it. It then rereads it by external id to get its
     * local _id and links every child to both ids. Existing local assignee rows keep their _id.
     * Returns null when the server returns nothing or when no local row matches answerId as an
     * external id.
     */
    suspend fun getAnswer(answerId: Long): Answer? {
        val answer = service.getAnswerAsync(answerId)
        if (answer != null) {

            db.putBlocking(answer)
            val answerFromDB = getAnswerFromDB(answerId)

            if (answerFromDB != null) {
                val notes = answer.notes
                for (note in notes) {
                    note.answerId = answerFromDB._id
                    note.externalAnswerId = answerFromDB.id
                }
                val actions = answer.correctiveActions
                for (action in actions) {
                    action.answerId =  answerFromDB._id
                    action.externalAnswerId = answerFromDB.id
                }
                val photos = answer.photos
                for (image in photos) {
                    setImageFilenameIfExist(image)
                    image.ownerType =  ImageOwnerType.ANSWER
                    image.ownerId =  answerFromDB._id
                }
                // The local assignee rows for this answer are loaded once and matched in memory by
                // answer id and user.
                val localI2A = db.getListBlocking(InAssignee2Answer::class.java, InAssignee2AnswerTable.answerQuery(null, answerId))

                val i2a = answer.internalAssignes
                for (in2an in i2a) {
                    val exAnswer = localI2A.firstOrNull { it.answerId == answerFromDB.id && it.user == in2an.user }
                    if (exAnswer != null) {
                        in2an._id = exAnswer._id
                    }
                    in2an.answerId = answerFromDB.id
                    in2an.localAnswerId = answerFromDB._id
                }

                val localEA2A = db.getListBlocking(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.answerQuery(null, answerId))
                val localEU = db.getListBlocking(ExternalUser::class.java, ExternalUserTable.ALL_QUERY)

                // Collects each external contact once, using contains. A contact that matches a
                // local user by id or by email takes that user's local _id.
                val exTUs: MutableList<ExternalUser> = mutableListOf()
                val ea2a = answer.externalAssignes
                for (ex in ea2a) {
                    val exEA2A = localEA2A.firstOrNull { it.answerId == answerFromDB.id && it.userId == ex.externalContact?.id }
                    if (exEA2A != null) {
                        ex._id = exEA2A._id
                    }
                    ex.answerId = answerFromDB.id
                    ex.localAnswerId = answerFromDB._id
                    ex.userId =  ex.externalContact?.id
                    if (ex.externalContact != null && !exTUs.contains(ex.externalContact!!)) {
                        val exEU = localEU.firstOrNull { it.id == ex.externalContact!!.id || it.email == ex.externalContact!!.email }
                        if (exEU != null) {
                            ex.externalContact!!._id = exEU._id
                        }
                        exTUs.add(ex.externalContact!!)
                    }
                }

                // Save all the changes to the db
                db.putListBlocking(notes)
                // Children are written only after every one of them has its local and external
                // answer ids set.
                db.putListBlocking(actions)
                db.putListBlocking(photos)
                db.putListBlocking(i2a)
                db.putListBlocking(ea2a)
                // The contacts are written only when at least one assignee carried an external
                // contact.
                if (exTUs.isNotEmpty()) {
                    db.putListBlocking(exTUs)
                }

                return answer
            }

            return null
        }

        return null
    }

    /**
     * Requests only page 1 of issues updated since the newest local issue; with no local issue the
     * timestamp is null. It then returns the local issue linked to answerId, whether or not the
     * request found anything new.
     */
    suspend fun getIssue(answerId: Long): Issue? {
        val latestSync = db.getBlocking(Issue::class.java, IssueTable.NEWEST_QUERY)

        val issues = service.getIssuesAsync(1, latestSync?.updatedAt)
        val results = issues.results
        if (!results.isEmpty()) {
            dbWriteList(issues.results)
        }

        return getIssueFromDb(answerId)
    }

    /**
     * Works like getIssue for observations. A non-empty page is also passed through three closures
     * whose errors are only logged and never change the returned value.
     */
    suspend fun getObservation(answerId: Long): Observation? {
        val latestSync = db.getBlocking(Observation::class.java, ObservationTable.NEWEST_QUERY)

        val results = service.getObservationsAsync(1, latestSync?.updatedAt)
        if (!results.results.isEmpty()) {
            dbWriteList(results.results)
        }

        if (!results.results.isEmpty()) {
            Observable.just(results).flatMap(FetchDataManagerGetObservationClosure2(this))
                .flatMap(FetchDataManagerGetObservationClosure3(this))
                .flatMap(FetchDataManagerGetObservationClosure4(this))
                .subscribe({ }, { Log.e(LOG_TAG, "observation write failed", it) })
        }

        return getObservationFromDb(answerId)
    }

    private fun getAnswerFromDB(answerId: Long): Answer? {
        return db.getBlocking(Answer::class.java, AnswerTable.externalIdQuery(answerId))
    }

    private fun getIssueFromDb(answerId: Long): Issue? {
        return db.getBlocking(Issue::class.java, IssueTable.answerQuery(answerId))
    }

    /**
     * Needs two lookups: the answer by external id gives externalObservationId, and that id finds
     * the observation.
     */
    private fun getObservationFromDb(answerId: Long): Observation? {
        val ans = db.getBlocking(Answer::class.java, AnswerTable.externalIdQuery(answerId))
        return db.getBlocking(Observation::class.java, ObservationTable.externalIdQuery(ans?.externalObservationId!!))
    }

    private fun getImageByExId(exId: Long): Image? {
        return db.getBlocking(Image::class.java, ImageTable.externalIdQuery(exId))
    }

    /**
     * Records the last page loaded for a class. onDataLoaded removes the entry when the whole
     * fetch succeeds. Both do nothing when pagesMap is null.
     */
    internal fun onPageLoaded(cls: KClass<*>, number: Int) { pagesMap?.put(cls, number) }
    private fun onDataLoaded(cls: KClass<*>) { pagesMap?.remove(cls) }
    
    /**
     * Every result must be a Report with a non-null id. The locally stored visible value replaces
     * the incoming one before the page is written, so a server refresh keeps it.
     */
    internal fun <T> dbWriteReportPage(list: PagedList<T>): Observable<PagedList<T>> {
        list.results.forEach {
            val report = it as Report
            val blocking = db.getBlocking(Report::class.java, ReportTable.externalIdQuery(report.id!!))
            if (blocking != null) {
                report.visible = blocking.visible
            }
        }

        return db.putListAsObservable(list.results).map(FetchDataManagerDbWriteReportPageClosure2(list))
    }

    /**
     * Writes the page's results and emits the page itself, so later stages still see the paging
     * data. Errors go to the onError closure.
     */
    internal fun <T> dbWritePage(list: PagedList<T>): Observable<PagedList<T>> =
            db.putListAsObservable(list.results).map(FetchDataManagerDbWritePageClosure(list)).onError(FetchDataManagerDbWritePageClosure2)

    /**
     * Blocking variants that return nothing, for use inside stages that are already on a worker
     * thread.
     */
    internal fun <T> dbWritePage1(list: PagedList<out T>) { db.putListBlocking(list.results).results() }
    private fun <T> dbWriteList(list: List<T>) { db.putListBlocking(list).results() }
    /**
     * The success handler runs for each item emitted, not on completion. A chain must emit at
     * least once for its class to be marked fetched, unlocked and cleared from pagesMap.
     */
    private fun <T> subscribeFetch(observable: Observable<T>, cls: KClass<*>): Subscription = observable.subscribe({
        logSuccessfulFetch(cls)
        removeFetchError(cls)
        removeFetching(cls)
        onDataLoaded(cls)
    }, {
        // For any class other than Report, ToolboxTopic or ToolboxTalk, an error marks the class
        // as failed, releases its lock and goes to SyncManager. For those three, only an HTTP 403
        // releases the lock and is forwarded, and no error is recorded.
        if (cls.java != Report::class.java && cls.java != ToolboxTopic::class.java && cls.java != ToolboxTalk::class.java) {
            setFetchError(cls, it)
            removeFetching(cls)
            syncManager.handleNetworkError(it)
        } else if (it is retrofit2.HttpException && it.code() == 403) {
            removeFetching(cls)
            syncManager.handleNetworkError(it)
        }

    })
    
    /**
     * Any exception from clear is caught and only logged, so callers carry on with a possibly
     * non-empty map.
     */
    private fun <K, V> MutableMap<K, V>.safeClear() {
        try { this.clear() }
        catch (ex: Exception) { Log.e(LOG_TAG, "exception during clear mutable map") }
    }
    
    /**
     * Returns the in-memory fetch state to its starting values. The lastFetched timestamps in
     * shared preferences are kept, so interval gating still applies after the next sign-in.
     */
    fun onLogout() {
        pagesMap?.safeClear()
        hasStartedFetches = false
        fetchesInProgress.value = setOf()
        fetchesWithErrors.value = setOf()
        fetchesPending.value = false
        isFetchingAssets = false
    }
    
    // no-op
    fun log(message: String) { }
}
