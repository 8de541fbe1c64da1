/*
 * Builds the open-issues screen state. On activation it asks the sync manager to refresh data,
 * then runs a chain of reactive database queries that join each unresolved issue to its answer,
 * question, observation, project and user list, and publishes the joined rows to rawListData. A
 * second stream reapplies the type, project, status and severity filters whenever rawListData or a
 * filter Variable changes. Along the way it refreshes the option list for each filter, and it
 * writes the sorted result to listData. Two smaller streams re-sort listData in place when a sort
 * toggle flips. Subscriptions are opened in onActivated and closed in onDeactivated.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.InternalUserTable
import com.elrilix.whitelabel.db.IssueTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.db.QuestionTable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.MinimalProject
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.CombineTakeFirst
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject
import rx.Observable
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Built through the companion create overloads, which put launch options into the bundle that the
 * property initializers below read back.
 */
class OpenIssuesViewModel(bundle: JvmBundle) : ViewModel(bundle) {
    companion object {
        /**
         * Bundle keys shared by the create overloads and the answerIdToOpen, showErrorDialog and
         * answerAssignedToMe initializers; renaming one side alone breaks the hand-off.
         */
        const val ANSWER_ID_TO_OPEN = "answerIdToOpen"
        const val ANSWER_SHOW_NOT_FOUND_DIALOG = "showAnswerNotFoundDialog"
        const val ANSWER_ASSIGNED_TO_ME = "answerAssignedToMe"

        fun create(): OpenIssuesViewModel {
            val bundle = JvmBundle()
            return OpenIssuesViewModel(bundle)
        }

        /**
         * Used when one answer's row should be opened once the list loads; see the needToOpen step
         * in loadData.
         */
        fun create(answerIdToOpen: Long?): OpenIssuesViewModel {
            val bundle = JvmBundle()
                    .put(ANSWER_ID_TO_OPEN, answerIdToOpen)
            return OpenIssuesViewModel(bundle)
        }

        /**
         * When both flags are true, init starts the list on Type.ASSIGNED instead of MY.
         */
        fun create(showAnswerNotFoundDialog: Boolean, answerAssignedToMe: Boolean): OpenIssuesViewModel {
            val bundle = JvmBundle()
                    .put(ANSWER_SHOW_NOT_FOUND_DIALOG, showAnswerNotFoundDialog)
                    .put(ANSWER_ASSIGNED_TO_ME, answerAssignedToMe)
            return OpenIssuesViewModel(bundle)
        }
    }

    /**
     * Filled by DaggerService in init; reading any of these before that call throws.
     */
    @Inject lateinit var config: Config
    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var accountManager: AccountManager
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var analytics: Analytics

    /**
     * Chooses the first filter applied in the listData stream: MY or ASSIGNED rules checked
     * against the signed-in user's id.
     */
    enum class Type {
        MY,
        ASSIGNED
    }

    /**
     * Distinct projects among the rows left after the type filter, replaced on every pass of the
     * filter stream.
     */
    val projectsListData = Variable<Set<MinimalProject>?>(null)
    val type: Variable<Type> = Variable(Type.MY)
    val sortByProject: Variable<Boolean> = Variable(true)
    val sortByDate: Variable<Boolean> = Variable(true)
    /**
     * Joined, unfiltered rows from the database chain; the filter stream reads them to build
     * listData.
     */
    val rawListData: Variable<List<IssueRowViewModel>> = Variable(listOf())
    val listData: Variable<List<IssueRowViewModel>> = Variable(listOf())


    val selectedProjectsSet: Variable<Set<String>> = Variable(setOf())
    /**
     * A plain set, not a Variable, so changing it emits nothing; the project filter only rereads
     * it when rawListData or one of the merged Variables emits.
     */
    var selectedProjectsIdSet = hashSetOf<Long>()
    /**
     * Sorted names of projectsListData entries whose name contains the projectSearch text.
     */
    var projectsDataList = Variable(listOf<String>())
    val projectSearch: Variable<String> = Variable("")

    val selectedStatusSet: Variable<Set<String>> = Variable(setOf())
    /**
     * Distinct status titles of rows that passed the project filter, so the choices narrow with
     * the project selection.
     */
    var statusDataList = Variable(listOf<String>())

    val selectedSeveritySet: Variable<Set<String>> = Variable(setOf())
    /**
     * Severity titles of rows that passed the status filter, so the choices narrow with the status
     * selection.
     */
    var severityDataList = Variable(listOf<String>())

    /**
     * Set back to null by loadData once the matching row is flagged, so only the first matching
     * emission opens it.
     */
    var answerIdToOpen: Long? = bundle.long(ANSWER_ID_TO_OPEN)
    var showErrorDialog: Boolean = bundle.boolean(ANSWER_SHOW_NOT_FOUND_DIALOG, false)
    var answerAssignedToMe: Boolean? = bundle.boolean(ANSWER_ASSIGNED_TO_ME)


    /**
     * Replaced in init by the configured display text.
     */
    override var title: String = "Open Issues"

    private fun loadData() {
        // A new container on every call; onDeactivated calls closeSubscriptions before the next
        // activation calls this again.
        compositeSubscription = CompositeSubscription()
        // Issues are kept only if a matching answer exists and are zipped with the answers list by
        // position. Each pair gets the question whose id equals externalQuestionId, or null. Pairs
        // without a question, or without an observation matched by local _id or by external id,
        // are dropped. The rest become rows that then get fullProject and the full user list. Each
        // switchMap drops its previous inner query when the stage above emits again.
        addSubscription(
                db.getListAsObservable(
                        Issue::class.java,
                        IssueTable.UNRESOLVED_QUERY
                )
                        .takeUntil(instanceDestroyedSubject)
                        .subscribeOn(Schedulers.io())
                        .switchMap { issues ->
                            getAnswerByIds(
                                    db,
                                    issues.map { it.externalAnswerId },
                                    AnswerTable.UNSYNCED_ANSWERS_QUERY
                            )
                                    .takeUntil(instanceDestroyedSubject)
                                    .map { answers -> issues.filter { issue -> answers.any { it.id == issue.externalAnswerId } }.zip(answers) }
                        }
                        .switchMap { issueAnswers ->
                            db.getOneListAsObservable(
                                    Question::class.java,
                                    QuestionTable.externalIdsQuery(issueAnswers.map { it.second.externalQuestionId })
                            )
                                    .takeUntil(instanceDestroyedSubject)
                                    .map { questions ->
                                        issueAnswers
                                                .map { Triple(it.first, it.second, questions.firstOrNull { q -> q.id == it.second.externalQuestionId }) }
                                    }
                        }
                        .switchMap { issueAnswerQuestions: List<Triple<Issue, Answer, Question?>> ->
                            db.getListAsObservable(
                                    Observation::class.java,
                                    ObservationTable.idsOrExternalIdsQuery(
                                            issueAnswerQuestions
                                                    .filter { it.second.observationId != null }
                                                    .map { it.second.observationId!! },
                                            issueAnswerQuestions
                                                    .filter { it.second.externalObservationId != null }
                                                    .map { it.second.externalObservationId!! }
                                    )
                            )
                                    .takeUntil(instanceDestroyedSubject)
                                    .map { observations ->
                                        issueAnswerQuestions
                                                .filter { it.third != null }
                                                .mapNotNull { iaq ->
                                                    observations.firstOrNull { it._id == iaq.second.observationId || (it.id != null && it.id == iaq.second.externalObservationId) }
                                                            ?.let { IssueRowViewModel(iaq.first, iaq.second, iaq.third!!, it) }
                                                }
                                    }
                        }
                        .switchMap { viewModels: List<IssueRowViewModel> ->
                            db.getOneListAsObservable(
                                    Project::class.java,
                                    ProjectTable.externalIdsQuery(viewModels.map { it.projectId })
                            )
                                    .takeUntil(instanceDestroyedSubject)
                                    .map { projects ->
                                        viewModels
                                                .onEach { vm -> vm.fullProject = projects.firstOrNull { it.id == vm.projectId } }
                                    }
                        }
                        .switchMap { viewModels: List<IssueRowViewModel> ->
                            db.getOneListAsObservable(
                                    InternalUser::class.java,
                                    InternalUserTable.ALL_USERS
                            )
                                    .takeUntil(instanceDestroyedSubject)
                                    .map { users ->
                                        viewModels
                                                .onEach { it.users = users }
                                    }
                        }
                        .map {
                            // Answers marked YES or ISSUE_RESOLVED are not open issues, so they
                            // are removed before publishing.
                            it.filterNot {
                                it.answer.answer == AnswerValue.YES ||
                                        it.answer.answer == AnswerValue.ISSUE_RESOLVED
                            }
                        }
                        .map {
                            // opening answer
                            if (answerIdToOpen != null) {
                                // Checked on every emission; if the answer is not in the list yet,
                                // the check repeats until it appears, and after the first hit
                                // answerIdToOpen is null so later refreshes leave needToOpen
                                // alone.
                                if (it.map { it.answer.id }.contains(answerIdToOpen)) {
                                    val selectedModel = it.first { it.answer.id == answerIdToOpen }
                                    selectedModel.needToOpen = true
                                    answerIdToOpen = null
                                }
                            }
                            it
                        }

                        .bindTo(rawListData)
        )


        // Reruns the whole filter chain when rawListData or any one of the five merged Variables
        // emits. The map below treats the combined value as the row list. sortByDate is not merged
        // here; its changes go through the last subscription.
        addSubscription(
                Observable.combineLatest(
                        rawListData.asObservable(),
                        Observable.merge(
                                selectedProjectsSet.asObservable(),
                                projectSearch.asObservable(),
                                selectedStatusSet.asObservable(),
                                selectedSeveritySet.asObservable(),
                                type.asObservable()
                        ),
                        CombineTakeFirst()

                )
                        .onBackpressureDrop()
                        .takeUntil(instanceDestroyedSubject)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map {
                            // MY keeps answers that isMy accepts for the user and the observation
                            // author, in projects assigned to the user. ASSIGNED keeps answers
                            // assigned to the user, in projects assigned to the observation
                            // author. A null user id is passed on unchanged.
                            when (type.value) {
                                Type.MY ->
                                    it.filter {
                                        (
                                                it.answer.isMy(
                                                        syncManager.accountManager.user?.id,
                                                        it.observationAuthorId
                                                ) && it.project.isAssignedTo(
                                                        syncManager.accountManager.user?.id
                                                )
                                                )
                                    }
                                Type.ASSIGNED ->
                                    it.filter {
                                        it.answer.isAssignedMe(syncManager.accountManager.user?.id) &&
                                                it.project.isAssignedTo(it.observationAuthorId)
                                    }
                            }
                        }
                        .doOnNext {
                            // Project options come from rows after the type filter but before the
                            // project filter, so selecting projects never shrinks this list.
                            val projects = it
                                    .map { it.project }
                                    .toHashSet()
                            projectsListData.value = projects

                            val list : MutableList<String> = projects
                                    .filter {
                                        // contains is case-sensitive, and an empty search matches
                                        // every name.
                                        it.name.contains(projectSearch.value)
                                    }
                                    .map {
                                        it.name
                                    }.toMutableList()
                            list.sortBy { it }

                            projectsDataList.value = list
                        }
                        .map {
                            // An empty selection means no project filter rather than no rows;
                            // status and severity below follow the same rule.
                            if (selectedProjectsIdSet.isNotEmpty()) {
                                it
                                        .filter {
                                            selectedProjectsIdSet.contains(it.projectId)
                                        }
                            } else {
                                it
                            }
                        }
                        .doOnNext {
                            // Built through a hash set, so the status order is not sorted.
                            statusDataList.value = it
                                    .map { it.answer.answer.title }
                                    .toHashSet()
                                    .toList()
                        }
                        .map {
                            if (selectedStatusSet.value.isNotEmpty()) {
                                it
                                        .filter {
                                            selectedStatusSet.value.contains(
                                                    it.answer.answer.title
                                            )
                                        }
                            } else {
                                it
                            }
                        }
                        .doOnNext {
                            // Values are sorted as numbers before mapping to titles, so the
                            // options follow severity order; for example, values 3, 1, 3, 2 give
                            // the titles for 1, 2 and 3.
                            severityDataList.value = it
                                    .map { it.answer.severity }
                                    .toHashSet()
                                    .sorted()
                                    .map { Severity.fromValue(it.toInt()).title }
                        }
                        .map {
                            if (selectedSeveritySet.value.isNotEmpty()) {
                                it
                                        .filter {
                                            // Compared by title, the same strings published in
                                            // severityDataList.
                                            selectedSeveritySet.value.contains(
                                                    Severity.fromValue(it.answer.severity).title
                                            )
                                        }
                            } else {
                                it
                            }
                        }
                        .map {
                            // The final order always follows sortByDate, so each pass of this
                            // stream replaces any project ordering applied earlier.
                            if (sortByDate.value) {
                                it.sortedByDescending { it.answer.sortDate }
                            } else {
                                it.sortedBy { it.answer.sortDate }
                            }
                        }

                        .bindTo(listData)
        )

        // Re-sorts the current listData without rerunning the filters. The isNotEmpty guard skips
        // toggles that come before any rows exist.
        addSubscription(
                sortByProject
                        .asObservable()
                        .filter { listData.value.isNotEmpty() }
                        .map {
                            if (it) {
                                listData.value.sortedByDescending {
                                    // The key is the character code of the first letter or digit,
                                    // lowercased: "Alpha" gives 97 and "#9 North" gives 57. Names
                                    // with no letter or digit get 0. Only that one character
                                    // counts, and rows with equal keys keep their current relative
                                    // order because the sort is stable.
                                    it.project.name.firstOrNull { it.isLetterOrDigit() }?.toLowerCase()?.toInt()
                                            ?: 0
                        }
                            } else {
                                listData.value.sortedBy {
                                    it.project.name.firstOrNull { it.isLetterOrDigit() }?.toLowerCase()?.toInt()
                                            ?: 0
                                }
                            }
                        }
                        .bindTo(listData)
        )

        // The same in-place re-sort, using answer sortDate and descending when true; it overrides
        // any project ordering.
        addSubscription(
                sortByDate
                        .asObservable()
                        .filter { listData.value.isNotEmpty() }
                        .map {
                            if (it) {
                                listData.value.sortedByDescending {
                                    it.answer.sortDate
                                }
                            } else {
                                listData.value.sortedBy {
                                    it.answer.sortDate
                                }
                            }
                        }
                        .bindTo(listData)
        )
    }

    /**
     * Requests refreshes first and then starts the database streams; fetchObservations is told
     * whether an answer is waiting to be opened.
     */
    override fun onActivated() {
        super.onActivated()
        syncManager.fetchProjects()
        syncManager.fetchObservations(answerIdToOpen != null)
        syncManager.fetchAnswers()
        syncManager.fetchAnswerAssigned()
        syncManager.fetchIssues(true)
        syncManager.fetchInternalUsers()
        loadData()
    }

    /**
     * Ends the streams started by loadData; the next onActivated starts fresh ones.
     */
    override fun onDeactivated() {
        super.onDeactivated()
        closeSubscriptions()
    }

    /**
     * Injection must come first, because config and the other lateinit fields throw if read
     * earlier. The property initializers above run before this block, so type already exists when
     * it is reassigned below.
     */
    init {
        DaggerService.appComponent.inject(this)
        title = config.openIssuesDisplay

        // Launched with both the not-found flag and the assigned-to-me flag, the list starts on
        // the assigned rows.
        if (showErrorDialog && answerAssignedToMe == true) {
            type.value = Type.ASSIGNED
        }
    }
}
