/*
 * Shows a project's active categories as a searchable list sorted by name. The constructor reads
 * the project id from the bundle and watches that project row. Each time the project emits, the
 * constructor drops the previous category query and, if the project has category ids, starts a new
 * query over those ids that writes sorted results into unfilteredListData. Both streams stop once
 * instanceDestroyedSubject emits. Activation asks the sync manager to fetch users, projects,
 * categories and questions.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.CategoryTable
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.extensions.getAsObservable
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

import rx.Subscription
import rx.lang.kotlin.filterNotNull

class CategoryListViewModel(bundle: JvmBundle) : SearchableListViewModel<Category>(
        "Categories", bundle
) {
    companion object {
        var KEY_EXTERNAL_PROJECT_ID = "CategoryListViewModel.projectId"
            private set

        /**
         * Builds the only bundle shape the constructor accepts, keyed by the project's id.
         */
        fun create(project: Project) =
                CategoryListViewModel(JvmBundle().put(KEY_EXTERNAL_PROJECT_ID, project.id))
    }

    @Inject lateinit var analytics: Analytics
    @Inject lateinit var config: Config
    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var dbMetadata: DbMetadataHelper
    /**
     * Set only after the project query first emits, so reading it earlier throws.
     */
    lateinit var project: Project
    @Inject lateinit var syncManager: SyncManager
    private var categorySubscription: Subscription? = null

    /**
     * Matches substrings case-insensitively, so the search "sal" keeps "Sales".
     */
    override val searchFilter = { category: Category, search: String ->
        category.name.contains(search, true)
    }
    override var searchPlaceholder = "Search Categories"

    init {
        DaggerService.appComponent.inject(this)
        title = config.categoriesDisplay
        searchPlaceholder = config.categoriesSearchDisplay

        // The bundle must hold this key, or the !! throws during construction.
        val projectId = bundle.long(KEY_EXTERNAL_PROJECT_ID)!!
        db.getAsObservable(Project::class.java, ProjectTable.externalIdQuery(projectId))
                .filter { it != null }
                .takeUntil(instanceDestroyedSubject)
                .subscribe { project ->
                    this@CategoryListViewModel.project = project

                    // Cancels the old query so repeated project emissions never leave two
                    // subscriptions writing to the list.
                    categorySubscription?.unsubscribe()
                    // If the project has no category ids, no query starts and the list keeps its
                    // last value.
                    project.categoryIds ?. let { ids ->
                        categorySubscription = db.getListAsObservable(Category::class.java, CategoryTable.activeExternalIdsQuery(ids, CategoryTable.NAME))
                                .takeUntil(instanceDestroyedSubject)
                                .map {
                                    // Lowercasing makes the order ignore case, so "apple" sorts
                                    // before "Banana".
                                    it.sortedBy { it.name.toLowerCase() }
                                }
                                .subscribe { unfilteredListData.value = it }
                    }
                }
    }

    override fun dataToString(data: Category) = data.name

    override fun onActivated() {
        super.onActivated()

        // These fetches run on every activation, not only the first.
        syncManager.fetchInternalUsers()
        syncManager.fetchProjects()
        syncManager.fetchCategories()
        syncManager.fetchQuestions()
    }
}
