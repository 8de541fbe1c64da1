/*
 * Shows the signed-in user's projects as a searchable list. Dependencies come from Dagger in init.
 * The user's project query stream then feeds unfilteredListData until instanceDestroyedSubject
 * fires. Each activation asks the sync manager for fresh projects and questions.
 */
package com.elrilix.whitelabel.viewmodel

import android.util.Log

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

class ProjectListViewModel(bundle: JvmBundle) :
    SearchableListViewModel<Project>("Projects", bundle) {

    companion object {
        private const val TAG = "ProjectListViewModel"

        fun create(): ProjectListViewModel = ProjectListViewModel(
            JvmBundle()
        )
    }

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var db: StorIOSQLite

    @Inject
    lateinit var syncManager: SyncManager

    @Inject
    lateinit var config: Config

    /**
     * Matches project names by case-insensitive substring, so "north" finds "North Yard".
     */
    override val searchFilter: (Project, String) -> Boolean = { value, search ->
        value.name.contains(search, true)
    }

    override var searchPlaceholder: String = "Search Projects"

    override fun dataToString(data: Project): String = data.name

    init {
        // Injection must come first, because config, accountManager and db are lateinit and would
        // throw if read before it.
        DaggerService.appComponent.inject(this)
        title = config.projectsDisplay
        searchPlaceholder = config.projectsSearchDisplay
        val user = accountManager.user
        // Without a user nothing is bound, so the list is left as the base class set it and only a
        // debug log is written.
        user?.let {
            db
                .getListAsObservable(Project::class.java, ProjectTable.userProjectsQuery(it.id))
                .takeUntil(instanceDestroyedSubject)
                .bindTo(unfilteredListData)
        } ?: Log.d(TAG, "user is null")
    }

    override fun onActivated() {
        super.onActivated()
        syncManager.fetchProjects()
        syncManager.fetchQuestions()
    }
}
