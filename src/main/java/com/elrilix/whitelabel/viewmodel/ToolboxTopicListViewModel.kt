/*
 * Shows a searchable list of one project's toolbox topics, kept current from the local database.
 * The constructor injects dependencies, synchronously loads the project named by the bundle's id,
 * then subscribes to the active topics among its topic ids, sorting them by lowercase name into
 * unfilteredListData until instanceDestroyedSubject emits. Each activation also asks syncManager
 * to fetch topics and talks. Title and search placeholder are overwritten from config after the
 * subscription is set up.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.db.ToolboxTopicTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.model.ToolboxTopic
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

class ToolboxTopicListViewModel(bundle: JvmBundle) : SearchableListViewModel<ToolboxTopic>("Topics", bundle) {

    companion object {
        val KEY_EXTERNAL_PROJECT_ID = "ToolboxTopicListViewModel.projectId"
        fun create(project: Project) =
                ToolboxTopicListViewModel(bundle = JvmBundle().put(KEY_EXTERNAL_PROJECT_ID, project.id))
    }

    @Inject
    lateinit var accountManager: AccountManager
    @Inject
    lateinit var syncManager: SyncManager
    @Inject
    lateinit var db: StorIOSQLite
    @Inject
    lateinit var dbMetadata: DbMetadataHelper
    @Inject
    lateinit var config: Config

    override val searchFilter = { topic: ToolboxTopic, search: String -> topic.name.contains(search, true) }
    override var searchPlaceholder: String = "Search Topics"
    val project: Project

    override fun onActivated() {
        super.onActivated()
        syncManager.fetchToolboxTopicsAndTalks()
    }

    init {
        DaggerService.appComponent.inject(this)
        // Both the bundle id and the project row must exist; if either is missing, !! throws a
        // NullPointerException during construction.
        val projectId = bundle.long(KEY_EXTERNAL_PROJECT_ID)!!
        project = db.getBlocking(Project::class.java, ProjectTable.externalIdQuery(projectId))!!
        // If the project has null topic ids, no subscription is made and the list keeps whatever
        // it starts with.
        project.toolboxTopicIds?.let {topicIds -> db.getListAsObservable(ToolboxTopic::class.java, ToolboxTopicTable.activeExternalIdsQuery(topicIds, ToolboxTopicTable.NAME))
                .takeUntil(instanceDestroyedSubject)
                .map { it.sortedBy { it.name.toLowerCase() } }
                .subscribe { unfilteredListData.value = it } }
        title = config.toolboxTalksDisplay
        searchPlaceholder = config.topicSearchDisplay
    }

    override fun dataToString(data: ToolboxTopic) = data.name
}
