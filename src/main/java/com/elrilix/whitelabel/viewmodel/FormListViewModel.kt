/*
 * Shows a searchable list of the forms that belong to one project, looked up by the external
 * project id stored in the bundle. On construction it injects its dependencies, takes its title
 * and search placeholder from config, and watches the project in the database. Each non-null
 * project emission is stored in `project` and triggers a one-shot query for that project's forms,
 * which are written to `unfilteredListData`. Both subscriptions end when
 * `instanceDestroyedSubject` emits.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.FormTable
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.extensions.getAsObservable
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject
import rx.lang.kotlin.filterNotNull

class FormListViewModel(
    bundle: JvmBundle
): SearchableListViewModel<Form>("Forms", bundle) {

    companion object {
        // This stores external id
        const val KEY_EXTERNAL_PROJECT_ID = "FormListViewModel.projectId"

        /**
         * Both factories put a Long under the same key, which init reads back with a non-null
         * assertion.
         */
        fun create(projectId: Long): FormListViewModel {
            val bundle = JvmBundle().put(KEY_EXTERNAL_PROJECT_ID, projectId)
            return FormListViewModel(bundle)
        }

        fun create(project: Project): FormListViewModel {
            return FormListViewModel(JvmBundle().put(KEY_EXTERNAL_PROJECT_ID, project.id))
        }
    }

    @Inject
    lateinit var config: Config

    @Inject
    lateinit var dbMetadata: DbMetadataHelper

    @Inject
    lateinit var db: StorIOSQLite

    @Inject
    lateinit var accountManager: AccountManager

    @Inject

    lateinit var syncManager: SyncManager

    lateinit var project: Project

    /**
     * Matches a case-insensitive substring of the form name, so "tax" matches "Annual Tax Form".
     */
    override val searchFilter: (Form, String) -> Boolean = { model: Form, string: String ->
        model.name.contains(string, true)
    }

    override var searchPlaceholder: String = "Search Forms"

    init {
        // Injection has to come first: the lateinit fields read below would throw if they were
        // read before it.
        DaggerService.appComponent.inject(this)
        title = config.mobileFormsDisplay
        searchPlaceholder = config.mobileFormsSearchDisplay
        // Throws if the bundle lacks the key.
        val externalProjectId = bundle.long(KEY_EXTERNAL_PROJECT_ID)!!
        val projObservable = db.getAsObservable(Project::class.java, ProjectTable.externalIdQuery(externalProjectId))
                .takeUntil(instanceDestroyedSubject)
        // Null emissions are skipped, and each new project emission starts another form query.
        projObservable.filterNotNull().subscribe { proj ->
            project = proj
            val ids = proj.mobileFormIds
            // If there are no ids, then we have to do nothing.
            ids?.let {
                // Takes the current form list only once and sorts it by lowercased name, so "beta"
                // comes before "Zeta".
                val formsObservable = db.getListAsObservable(Form::class.java, FormTable.formsQuery(ids))
                        .take(1)
                        .takeUntil(instanceDestroyedSubject)
                        .map { it.sortedBy { form -> form.name.toLowerCase() } }
                formsObservable.subscribe {
                    unfilteredListData.value = it
                }
            }
        }
    }

    override fun dataToString(data: Form): String {
        return data.name
    }

    /**
     * Each activation asks the sync manager to fetch projects, then forms and reports.
     */
    override fun onActivated() {
        super.onActivated()
        syncManager.fetchProjects()
        syncManager.fetchFormsAndReports()
    }
}
