/*
 * Shows the observations of one project, searchable by category name, with each one marked as
 * synchronised or not. Construction injects dependencies, loads the project synchronously and then
 * starts two streams. One reads the project's observations from the database, keeping those with
 * no author or written by the current user. The other takes observation-type synchronizations from
 * the sync manager's root graph. Each stream fills its own Variable, and combineLatest merges the
 * two, setting each observation's synchronised flag before publishing the list to
 * unfilteredListData.
 */
package com.elrilix.whitelabel.viewmodel

import android.util.Log
import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject
import rx.Observable
import rx.schedulers.Schedulers

class ObservationListViewModel(bundle: JvmBundle) : SearchableListViewModel<Observation>("Observations", bundle) {

    @Inject lateinit var config: Config
    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var analytics: Analytics

    override var searchPlaceholder = "Search"

    companion object {
        const val KEY_PROJECT_ID = "ObservationListViewModel.projectId"
        const val KEY_TAG = "ObservationListVM"

        /**
         * Builds the bundle that the init block reads back with !!, so a view model built without
         * KEY_PROJECT_ID throws on construction.
         */
        fun create(externalProjectId: Long): ObservationListViewModel {
            val bundle = JvmBundle().put(KEY_PROJECT_ID, externalProjectId)
            return ObservationListViewModel(bundle)
        }
    }

    /**
     * Matches case-insensitively, so the search "saf" matches the category "Safety".
     */
    override val searchFilter: (Observation, String) -> Boolean = { data, search ->
        data.category.name.contains(search, ignoreCase = true)
    }

    private val observationSynchronizationData = Variable<List<Synchronization>>(ArrayList())

    private val initialUnfilteredList = Variable<List<Observation>>(ArrayList())

    private lateinit var project: Project

    /**
     * Injection must come before config, db or syncManager are read, and project must be assigned
     * before getObservationItems, which reads project.id.
     */
    init {
        DaggerService.appComponent.inject(this)
        titleVariable.value = config.observationsDisplay
        searchPlaceholder = config.observationsSearchDisplay
        val projectId = bundle.long(KEY_PROJECT_ID)!!
        // Reads from the database on the constructing thread; a project missing for this external
        // id throws a NullPointerException.
        project = db.getBlocking(Project::class.java, ProjectTable.externalIdQuery(projectId))!!
        getObservationItems()
        getRootSync()
        initSynchronizationListeners()
    }

    fun getProject() = project

    /**
     * Drops graph emissions while downstream lags, and stops once the instance is destroyed.
     */
    private fun getRootSync() {
        val observableSync = syncManager.syncHelper.rootSyncGraph
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .subscribeOn(Schedulers.io())
                .map { synchronizationList ->
                    synchronizationList.filter { synchronization ->
                        synchronization.type == SynchronizationType.OBSERVATION
                    }
                }

        observableSync
                .bindTo(observationSynchronizationData)
    }

    private fun getObservationItems() {
        // userId is captured once, so the filter below keeps using this user for the life of the
        // stream; with no user, only observations without an author pass.
        val currentUser = syncManager.accountManager.user
        val userId = currentUser?.id
        db.getListAsObservable(Observation::class.java, ObservationTable.observationsQuery(project.id!!))
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .map { observations ->
                    // keep observations without an author and those written by the current user
                    observations.filter { observation ->
                        observation.user == null || (userId != null && observation.user!!.id == userId)
                    }
                }
                .takeUntil(instanceDestroyedSubject)
                .bindTo(initialUnfilteredList)
    }

    private fun initSynchronizationListeners() {
        Observable.combineLatest(observationSynchronizationData.asObservable(),
                initialUnfilteredList.asObservable(), CombinePair<List<Synchronization>, List<Observation>>())
                .subscribe {
                    // First pass: an unsynchronised observation takes the status of its matching
                    // synchronization, or becomes synchronised when none matches; observation 5
                    // with no entry becomes true.
                    if (it.second.isNotEmpty()) {
                        Log.d("ToolboxTalkListVM", "not empty initial list data, we should update list")
                        // unsynchronised observations without a pending synchronization count as synchronised
                        it.second.filter { !it.synchronised }.forEach { observation ->
                            observation.synchronised =
                                    it.first.firstOrNull { it.localId == observation._id }?.isSynchronized ?: true
                        }
                        // Second pass: every observation matched by a synchronization is
                        // overwritten with that entry's status, so a synchronised observation 7
                        // whose entry has isSynchronized false becomes false.
                        it.first.forEach { synchronization ->
                            it.second.firstOrNull { observation -> observation._id == synchronization.localId }?.synchronised = synchronization.isSynchronized
                        }
                        // Publishes the same observation objects that were changed in place above.
                        unfilteredListData.value = it.second
                    } else {
                        Log.d("ToolboxTalkListVM", "empty initial list data while init, nothing to do...")
                    }
                }
    }

    /**
     * Each activation asks the sync manager to fetch observations and answers.
     */
    override fun onActivated() {
        super.onActivated()
        syncManager.fetchObservations()
        syncManager.fetchAnswers()
    }

    /**
     * Uses the category name, the same field the search filter matches.
     */
    override fun dataToString(data: Observation) = data.category.name
}
