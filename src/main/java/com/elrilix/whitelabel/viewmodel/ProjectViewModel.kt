/*
 * Builds the screen model for one project. create() stores the project's external id in a bundle,
 * and init injects dependencies, reads that id back and loads the project from the database
 * synchronously. rowItems starts from every ProjectItemViewModel value and drops each section
 * whose config flag is off. title(item) maps a row to its configured label in upper case, and the
 * screen title is the project's name.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject

class ProjectViewModel(bundle: JvmBundle) : ViewModel(bundle) {
    companion object {
        val KEY_EXTERNAL_PROJECT_ID: String = "ProjectViewModel.projectId"

        fun create(project: Project): ProjectViewModel {
            return ProjectViewModel(JvmBundle().put(KEY_EXTERNAL_PROJECT_ID, project.id))
        }
    }

    @Inject lateinit var analytics: Analytics

    @Inject lateinit var db: StorIOSQLite

    @Inject lateinit var config: Config

    /**
     * Starts at -1, which matches no row index.
     */
    val expandedPosition = Variable<Int>(-1)

    val project: Project

    init {
        DaggerService.appComponent.inject(this)
        isTitleCentered.value = false
        val projectId = bundle.long(KEY_EXTERNAL_PROJECT_ID)
        // Both !! operators throw NullPointerException if the bundle has no id or no project row
        // matches it, so construction fails rather than leaving project unset.
        project = db.getBlocking(Project::class.java, ProjectTable.externalIdQuery(projectId!!))!!
    }

    /**
     * Must stay below the init block: initializers run in declaration order, so config is injected
     * by the time this runs, while above init it would throw as an uninitialized lateinit.
     * MOBILE_FORMS has no flag and is never removed.
     */
    val rowItems = ProjectItemViewModel.values().toMutableList().apply {
        if (!config.hasObservations) {
            remove(ProjectItemViewModel.INSPECTIONS)
        }

        if (!config.hasToolboxTalks) {
            remove(ProjectItemViewModel.TOOLBOX_TALKS)
        }

        if (!config.hasProcedures) {
            remove(ProjectItemViewModel.PROCEDURES)
        }
        if (!config.hasProcessFlows) {
            remove(ProjectItemViewModel.PROCESS_FLOWS)
        }

        if (!config.hasFileCabinet) {
            remove(ProjectItemViewModel.FILE_CABINET)
        }
    }

    override val title: String get() {
        return project.name
    }

    /**
     * The when has no else, so it must cover every enum value; adding a ProjectItemViewModel value
     * needs a branch here.
     */
    fun title(item: ProjectItemViewModel): String {
        return when (item) {
            ProjectItemViewModel.INSPECTIONS -> config.observationsDisplay
            ProjectItemViewModel.MOBILE_FORMS -> config.mobileFormsDisplay
            ProjectItemViewModel.TOOLBOX_TALKS -> config.toolboxTalksDisplay
            ProjectItemViewModel.PROCEDURES -> config.proceduresDisplay
            ProjectItemViewModel.PROCESS_FLOWS -> config.processFlowsDisplay
            ProjectItemViewModel.FILE_CABINET -> config.fileCabinetDisplay
        }.toUpperCase()
    }
}
