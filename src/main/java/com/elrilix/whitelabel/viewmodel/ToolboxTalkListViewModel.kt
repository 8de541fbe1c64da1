/*
 * Builds a searchable list of one project's toolbox talks, each paired with its topic, and marks
 * each talk with its sync state. The constructor injects dependencies and loads the project with a
 * blocking read. It then starts three streams: database talks joined with their topics,
 * toolbox-talk entries from the root sync graph, and a combineLatest of the two that writes the
 * merged list to unfilteredListData. Each activation asks the sync manager to fetch topics and
 * talks.
 */
package com.elrilix.whitelabel.viewmodel

import android.util.Log
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.db.ToolboxTopicTable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.model.ToolboxTopic
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject
import rx.Observable
import rx.schedulers.Schedulers

class ToolboxTalkListViewModel(bundle: JvmBundle) : SearchableListViewModel<ToolboxTopicTalkPair>("Toolbox Talks", bundle) {

    @Inject
    lateinit var db: StorIOSQLite

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var config: Config

    @Inject
    lateinit var syncHelper: SyncHelper

    @Inject
    lateinit var syncManager: SyncManager

    /**
     * Matches when the topic name contains the search text, ignoring case.
     */
    override val searchFilter: (ToolboxTopicTalkPair, String) -> Boolean = { item, search ->
            item.topic.name.contains(search, true)
    }

    override var searchPlaceholder: String = "Search Talks"

    /**
     * Holds the toolbox-talk sync entries. Both Variables start with empty lists, so combineLatest
     * can emit before any real data arrives.
     */
    private val toolboxSynchronizationData = Variable<List<Synchronization>>(mutableListOf())
    private val initialUnfilteredList = Variable<List<ToolboxTopicTalkPair>>(mutableListOf())

    var project: Project

    companion object {

        const val KEY_EXTERNAL_PROJECT_ID = "ToolboxTalkListViewModel.projectId"
        const val KEY_TAG = "ToolboxTalkListVM"

        fun create(externalProjectId: Long): ToolboxTalkListViewModel {
            return ToolboxTalkListViewModel(JvmBundle().put(KEY_EXTERNAL_PROJECT_ID, externalProjectId))
        }
    }

    init {
        DaggerService.appComponent.inject(this)

        titleVariable.value = config.toolboxTalksDisplay
        searchPlaceholder = config.toolboxTalksSearchDisplay

        // The bundle must hold the external id, and a project with that id must exist. Otherwise a
        // `!!` throws here.
        project = db.getBlocking(Project::class.java, ProjectTable.externalIdQuery(bundle.long(KEY_EXTERNAL_PROJECT_ID)!!))!!

        getInitialToolboxTalks()

        getRootSync()
        initSynchronizationListeners()
    }

    override fun dataToString(data: ToolboxTopicTalkPair): String {
        return data.topic.name
    }

    /**
     * Runs on every activation, so a fetch is requested each time the list becomes active again.
     */
    override fun onActivated() {
        super.onActivated()

        syncManager.fetchToolboxTopicsAndTalks()
    }

    /**
     * Emits whenever either the sync entries or the joined talk list changes. Talk objects are
     * updated in place before the list is republished.
     */
    private fun initSynchronizationListeners() {
        //this sets up the combination between the sync manager data and the stored data.

        Observable.combineLatest(toolboxSynchronizationData.asObservable(), initialUnfilteredList.asObservable(), CombinePair<List<Synchronization>, List<ToolboxTopicTalkPair>>())
                .subscribe { (first, second) ->
                    if (second.isNotEmpty()) {
                        Log.d(KEY_TAG, "not empty initial list data, we should update list")

                        //talks
                        second
                                .filter { !it.talk.synchronised }
                                .forEach {
                                    // A talk not marked synchronised and with no matching sync
                                    // entry is set to true. For example, talk _id 5 with no entry
                                    // whose localId is 5 becomes synchronised.
                                    val found = first.firstOrNull { sync -> sync.localId == it.talk._id }

                                    it.talk.synchronised = found?.isSynchronized ?: true
                                }

                        // This second pass overrides the first. Any talk with a matching entry
                        // takes that entry's state, even if it was already marked synchronised.
                        first.forEach { sync ->
                            val found = second.firstOrNull { it.talk._id == sync.localId }

                            if (found != null) {
                                found.talk.synchronised = sync.isSynchronized
                            }
                        }

                        unfilteredListData.value = second
                    } else {
                        Log.d(KEY_TAG, "empty initial list data while init, nothing to do...")
                    }
                }
    }

    private fun getRootSync() {
        // Keeps only TOOLBOX_TALK entries and drops emissions the subscriber cannot keep up with.
        // It stops when the instance is destroyed.
        syncManager
                .syncHelper
                .rootSyncGraph
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .subscribeOn(Schedulers.io())
                .map { list ->
                    list.filter { it.type == SynchronizationType.TOOLBOX_TALK }
                }.bindTo(toolboxSynchronizationData)
    }

    private fun getInitialToolboxTalks() {
        // When toolboxTopicIds is null, no query starts. The joined list stays empty and the
        // listener logs and does nothing.
        if (project.toolboxTopicIds != null) {
            // Re-emits whenever either query emits. project.id must be non-null.
            Observable.combineLatest(db.getListAsObservable(ToolboxTopic::class.java, ToolboxTopicTable.ALL_QUERY), db.getListAsObservable(ToolboxTalk::class.java, ToolboxTalkTable.projectQuery(project.id!!)), CombinePair<List<ToolboxTopic>, List<ToolboxTalk>>())
                    .map {
                        val (topics, talks) = it

                        // Joins each talk to the topic whose id equals its externalTopicId. A talk
                        // whose topic 7 is missing yields a null first and is dropped by the
                        // filter.
                        talks.map { talk -> Pair(topics.firstOrNull { it.id == talk.externalTopicId }, talk) }
                                .filter { it.first != null }
                                .map { (t1, t2) -> ToolboxTopicTalkPair(t1!!, t2) }
                    }.takeUntil(instanceDestroyedSubject)
                    .bindTo(initialUnfilteredList)
        }
    }
}
