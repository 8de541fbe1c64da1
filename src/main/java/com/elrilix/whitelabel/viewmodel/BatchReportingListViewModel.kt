/*
 * Builds the signed-in user's observation list for batch reporting, along with the project names
 * used to filter it. In init, database queries feed unfilteredListData and projects. The projects
 * become a deduplicated, case-insensitively sorted name list, which projectSearch narrows into
 * projectsDataList. Changes to selectedProjectsSet, dateValue or search push
 * additionalFilterUpdated so that searchFilter and additionalFilter are applied again. Every
 * subscription stops on instanceDestroyedSubject, and onActivated asks the sync manager to fetch
 * fresh observations and projects.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Context

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.log
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.CombineNull3
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.HashSet

import javax.inject.Inject

import rx.Observable

class BatchReportingListViewModel(bundle: JvmBundle) : FilterableListViewModel<Observation>(bundle) {

    @Inject lateinit var accountManager: AccountManager
    @Inject lateinit var context: Context
    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var analytics: Analytics
    @Inject lateinit var config: Config

    companion object {
        fun create(): BatchReportingListViewModel {
            return BatchReportingListViewModel(JvmBundle())
        }
    }

    var projectsHeaderList: Variable<List<String>> = Variable(listOf())

    val selectedProjectsSet: Variable<Set<String>> = Variable(setOf())
    /**
     * Project ids used by additionalFilter, where an empty set lets observations from every
     * project through.
     */
    val selectedProjectsToObservation: Variable<HashSet<Long>> = Variable(hashSetOf())
    /**
     * A blank search matches everything; otherwise the match is a case-insensitive substring test
     * on the project or category name, so "riv" matches a project named "River Survey".
     */
    override val searchFilter: (Observation, String) -> Boolean = { value, search ->
        search.isBlank() ||
                value.project.name.contains(search, true) ||
                value.category.name.contains(search, true)
    }
    val projectSearch: Variable<String> = Variable("")
    private val projectsUnfiltered: Variable<List<String>> = Variable(listOf())
    override var title: String = "Batch Reporting"

    var projectsDataList: Variable<List<String>> = Variable(listOf())


    val dateValue: Variable<String?> = Variable(null)

    val projectsAllSelected: Variable<Boolean> = Variable(false)
    val projects: Variable<List<ProjectNameId>> = Variable(listOf())

    /**
     * Compares year and day of year in the default Calendar time zone, so 09:00 and 23:59 on one
     * date match, but the same date a year apart does not. additionalFilter uses it to match an
     * observation's createdAt against the parsed dateValue, and a null or blank dateValue skips
     * the date test.
     */
    private fun areSameDay(date1: Date, date2: Date): Boolean {
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()

        cal1.time = date1
        cal2.time = date2
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)

    }

    //Additional User Defined Filters
    override val additionalFilter: (Observation) -> Boolean = { ob ->
        (selectedProjectsToObservation.value.isEmpty() || selectedProjectsToObservation.value.contains(ob.project.id))
                &&
                (dateValue.value.isNullOrBlank()|| areSameDay(ob.createdAt, DateOnlyDate.format(dateValue.value!!)))
    }

    init {
        // Injection has to run first, because every lateinit field is read later in this block and
        // reading one earlier would throw.
        DaggerService.appComponent.inject(this)

        title = config.batchReportingDisplay

        //Fetch this user's observations
        db.getListAsObservable(Observation::class.java, ObservationTable.observationsBatchQuery())
                .distinct()
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .map { obs ->
                    val userId = syncManager.accountManager.user?.id
                    // Keeps rows whose user id equals the current user's id, so if no user is
                    // signed in, only observations with a null user id pass.
                    obs.filter { it.user?.id == userId }
                }
                .bindTo(unfilteredListData)

        //Projects
        val user = accountManager.user!!
        // The query is keyed on the user read just above, and that read throws if nobody is signed
        // in; each project id is also asserted non-null while it is mapped.
        db.getListAsObservable(Project::class.java, ProjectTable.userProjectsQuery(user.id))
                .distinct()
                .onBackpressureDrop()
                .map { pr -> pr.map { ProjectNameId(it.name, it.id!!) } }
                .takeUntil(instanceDestroyedSubject)
                .bindTo(projects)

        //Update Projects Set
        projects.asObservable()
                .takeUntil(instanceDestroyedSubject)
                .subscribe {
                    // Duplicate names collapse to their first entry, then the names are sorted
                    // ignoring case, e.g. ["beta","Alpha","beta"] becomes ["Alpha","beta"].
                    projectsUnfiltered.value = it.distinctBy { it.name }.map { it.name }.sortedWith( Comparator { a, b -> a.compareTo(b, true) })
                }

        selectedProjectsSet.asObservable()
                .takeUntil(instanceDestroyedSubject)
                .subscribe {
                    log("TEST: $it")
                    log("TEST: ${projects}")
                    // Keeps projectsAllSelected in step with the selection size, measured against
                    // the search-narrowed projectsDataList rather than all projects. This check
                    // only runs when the selection changes, not when that list changes.
                    if(projectsAllSelected.value && it.size < projectsDataList.value.size) {
                        projectsAllSelected.value = false
                    }
                    if(!projectsAllSelected.value && it.isNotEmpty() && it.size == projectsDataList.value.size) {
                        projectsAllSelected.value = true
                    }
                }

        // The header holds one localized entry for selecting all projects.
        projectsHeaderList.value = listOf(context.getString(R.string.all))

        //Monitor Filters
        Observable.combineLatest(selectedProjectsSet.asObservable(), dateValue.asObservable(), search.asObservable(), CombineNull3())
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .subscribe { additionalFilterUpdated.onNext(null) }

        //Update Data List
        Observable.combineLatest(projectsUnfiltered.asObservable(), projectSearch.asObservable(), CombinePair())
                .asObservable()
                .takeUntil(instanceDestroyedSubject)
                .map { it.first.filter { it.contains(projectSearch.value, true)} }
                .bindTo(projectsDataList)
    }



    /**
     * Only starts the fetches; their results reach this view model through the database
     * observables subscribed in init.
     */
    override fun onActivated() {
        super.onActivated()
        syncManager.fetchObservations()
        syncManager.fetchProjects()
    }

}
