/*
 * Loads a project's reports page by page, pairs each one with its form, and keeps the pairs in
 * unfilteredListData with titles, file flags and sync state. Activation starts a fetch from the
 * sync manager and then loadData. loadData subscribes to page 0 of the reports table and to the
 * sync graph. Each page query maps its reports to ReportFormPair through a forms query, then
 * starts a title query. When that finishes, it merges the page into the list and requests the next
 * page if this one was full. Every Rx subscription goes into compositeSubscription so deactivation
 * or cloning can drop them together.
 */
package com.elrilix.whitelabel.viewmodel

import android.util.Log
import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.db.FormTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.domain.report_list.ReportCopyUseCase
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.JvmBundle
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The only items held in unfilteredListData are ReportFormPair values, merged by reportId across
 * all loaded pages.
 */
class ReportListViewModel(bundle: JvmBundle) : SearchableListViewModel<ReportFormPair>("Reports", bundle) {

    /**
     * Read once in init from the bundle, and used to scope every report query to one project.
     */
    val externalProjectId: Long

    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var analytics: Analytics
    @Inject lateinit var dbMetadata: DbMetadataHelper

    override val searchPlaceholder = "Search Reports"
    override val searchFilter: (ReportFormPair, String) -> Boolean = ReportListViewModelSearchFilterClosure

    /**
     * Main.immediate runs list updates straight away when already on the main thread;
     * onDeactivated cancels only the children, so the scope can still be used after reactivation.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    /**
     * Keyed by page index, so a re-emitted page replaces its earlier title query instead of
     * stacking a second one.
     */
    private val titleSubscriptions = mutableMapOf<Int, Subscription>()
    /**
     * Records which next pages have been requested; because add returns false for a duplicate, a
     * page that re-emits cannot request its follower twice.
     */
    private val requestedPages = Collections.synchronizedSet(mutableSetOf<Int>())
    /**
     * Page index to whether that page returned exactly INITIAL_LOAD_COUNT rows; it is written on
     * the io thread and read in the title subscriber.
     */
    private val fullPages = ConcurrentHashMap<Int, Boolean>()

    init {
        DaggerService.appComponent.inject(this)
        // Throws if the bundle lacks KEY_PROJECT_ID, so instances must be built through create or
        // with that key set.
        externalProjectId = bundle.long(KEY_PROJECT_ID)!!
    }

    override fun dataToString(data: ReportFormPair): String {
        return data.name
    }

    override fun onActivated() {
        super.onActivated()
        syncManager.fetchProjects()
        syncManager.fetchFormsAndReports()
        loadData()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        closeSubscriptions()
        // Stops pending list updates launched by updateReportsTitle or updateSynchronizedReports
        // so they do not write after deactivation.
        scope.coroutineContext.cancelChildren()
    }

    private fun loadData() {
        // A fresh CompositeSubscription is needed on each activation because the previous one was
        // closed on deactivation.
        compositeSubscription = CompositeSubscription()
        // Clearing lets page 1 and later pages be requested again after reactivation, since
        // loading restarts from page 0.
        requestedPages.clear()
        //reports observer for updates
        getReports()

        //sync observer
        val reportSynchronizationSubscription = syncManager.syncHelper.rootSyncGraph
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .subscribeOn(Schedulers.io())
                .filter(ReportListViewModelLoadDataSubscriptionClosure)
                .map(ReportListViewModelLoadDataSubscriptionClosure2)
                .subscribe({ syncList ->
                    updateSynchronizedReports(syncList)
                })
        compositeSubscription.add(reportSynchronizationSubscription)
    }

    /**
     * offset is a page index, not a row count.
     */
    private fun getReports(offset: Int = 0) {
        val reportsObserver =  getReportsObservable(offset)
        // rootGraph is read once here, so pairs start with the sync state of this moment; later
        // changes arrive through the rootSyncGraph subscription in loadData.
        getReportItems(reportsObserver, syncManager.syncHelper.rootGraph, offset)
    }

    private fun getReportItems(dataObservable: Observable<MutableList<Report>>,
                               syncItems: List<Synchronization>, offset: Int) {
        // The page is marked full before forms are joined, so a page of 50 reports still counts as
        // full even if some are dropped for a missing form.
        val reportObservable = dataObservable
                .subscribeOn(Schedulers.io())
                .takeUntil(instanceDestroyedSubject)
                .doOnNext { reports -> fullPages[offset] = reports.size == INITIAL_LOAD_COUNT }
                .flatMap { reports -> transformReports(reports, syncItems) }

        // Nulls are skipped, and work after the list arrives starts from the main thread.
        val subscription = reportObservable.onError(ReportListViewModelGetReportItemsSubscriptionClosure2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list: MutableList<ReportFormPair>? ->
                    list?.let {
                        log(it)
                        loadReportTitles(it, offset)
                    }
                }
        compositeSubscription.add(subscription)
    }

    /**
     * Runs on the io thread and issues one blocking attachment query per pair; the returned list
     * of Unit is unused, and only the hasFiles change matters.
     */
    private fun transformReportFieldsWithFileIds(reportFields: MutableList<ReportField>, pairs: MutableList<ReportFormPair>): MutableList<Unit> {
        return pairs.map { pair ->
            val pairReportFields = reportFields.filter { it.reportId == pair.report._id || it.externalReportId == pair.report.id }
            val reportFieldIds = pairReportFields.map { it._id ?: -1L }.distinct()
            // hasFiles is true when at least one attachment is owned by any of the pair's file
            // fields; a field without _id contributes -1.
            pair.hasFiles = db.getBlocking(FileAttachment::class.java, FileAttachmentTable.ownersQueryWithLimit(reportFieldIds, FileAttachmentOwnerType.REPORT_FIELD)) != null
        }.toMutableList()
    }

    /**
     * Title fields and file fields are queried as two observables, and combineLatest re-runs both
     * transforms whenever either table query emits.
     */
    private fun loadReportTitles(pairs: MutableList<ReportFormPair>?, offset: Int) {
        pairs?.let {
            val subscription = Observable.combineLatest(
                    getReportFieldsObservable(it),
                    getReportFieldsWithFileIdsObservable(it),
                    CombinePair<MutableList<ReportField>, MutableList<ReportField>>())
                    .subscribeOn(Schedulers.io())
                    .map { transformReportFieldsWithFileIds(it.second, pairs); it }
                    .map { transformReportFields(it.first, pairs) }
                    .subscribe({
                        updateReportsTitle(pairs)
                        // a full page means more reports may follow
                        if (fullPages[offset] == true && requestedPages.add(offset + 1))
                            getReports(offset + 1)
                    })
            // Drops the earlier title query for this page from the composite before the new one is
            // stored.
            titleSubscriptions.remove(offset)?.let { compositeSubscription.remove(it) }
            titleSubscriptions[offset] = subscription
            compositeSubscription.add(subscription)
        }
    }

    private fun updateReportsTitle(pairs: MutableList<ReportFormPair>) {
        scope.launch {
            // New pairs come first, so distinctBy keeps their version over an older entry with the
            // same reportId, and the result is then re-sorted with the comparator.
            unfilteredListData.value = (pairs + unfilteredListData.value)
                    .distinctBy { it.reportId }
                    .sortedWith(ReportListViewModelUpdateReportsTitleInvokeSuspendInlinedSortedByDescendingClosure1x1())
        }
    }

    private fun getReportFieldsObservable(transformedReports: MutableList<ReportFormPair>): Observable<MutableList<ReportField>> {
        // Pairs whose form has no title field give no id here, so they get no title field rows.
        val reportTitleFieldIds = transformedReports.mapNotNull { it.formReportTitleId }.distinct()
        val reportIds = transformedReports.map { it.reportId }.distinct()
        val externalReportIds = transformedReports.map { it.externalReportId }.distinct()
        return db.getListAsObservable(ReportField::class.java, ReportFieldTable
                .reportFieldQueryWithReportIdsAndFieldId(reportIds, externalReportIds, reportTitleFieldIds)).map { it.toMutableList() }
    }

    private fun getReportFieldsWithFileIdsObservable(transformedReports: MutableList<ReportFormPair>): Observable<MutableList<ReportField>> {
        // Collects every form's file field ids across the page, so a pair may be matched by rows
        // from another form's field ids.
        val reportTitleFieldIds = transformedReports
                .filter { it.formReportFileIds.isNotEmpty() }
                .flatMap { it.formReportFileIds.distinct() }
                .distinct()
        val reportIds = transformedReports.map { it.reportId }.distinct()
        val externalReportIds = transformedReports.map { it.externalReportId }.distinct()
        return db.getListAsObservable(ReportField::class.java, ReportFieldTable
                .reportFieldQueryWithReportIdsAndFieldId(reportIds, externalReportIds, reportTitleFieldIds)).map { it.toMutableList() }
    }

    private fun getReportsObservable(offset: Int): Observable<MutableList<Report>> {
        // The limit is one page and the skip is offset times the page size; for example, page 2
        // skips 100 rows and takes the next 50.
        return db.getListAsObservable(Report::class.java, ReportTable
                .reportsQueryNotTemporaryWithOffset(externalProjectId, INITIAL_LOAD_COUNT, offset * INITIAL_LOAD_COUNT)).map { it.toMutableList() }
    }

    /**
     * Deleted forms are included so that reports on a deleted form still find their form.
     */
    private fun getFormsObserver(formIds: List<Long>): Observable<MutableList<Form>> = db.getOneListAsObservable(Form::class.java, FormTable.formsQueryWithDeleted(formIds)).map { it.toMutableList() }

    private fun log(list: MutableList<ReportFormPair>) {
        if (list.isNotEmpty())
            Log.d(KEY_TAG, "add pairs with ${list.size} items starts with reportId: ${list[0].reportId}")
    }

    companion object {
        const val KEY_PROJECT_ID = "ReportListViewModel.projectId"
        const val KEY_TAG = "ReportListViewModel"

        /**
         * Page size, and also the row count that marks a page as full.
         */
        const val INITIAL_LOAD_COUNT = 50

        fun create(externalProjectId: Long) = ReportListViewModel(JvmBundle()
                .put(KEY_PROJECT_ID, externalProjectId))
    }

    /**
     * Only the forms used by this page are loaded, each id once.
     */
    private fun transformReports(reports: MutableList<Report>, syncItems: List<Synchronization>): Observable<MutableList<ReportFormPair>> {
        val formIds = reports.map { it.externalFormId }.distinct()
        return getFormsObserver(formIds).map { forms -> transformForms(forms, reports, syncItems) }
    }

    private fun transformForms(forms: MutableList<Form>, reports: MutableList<Report>, syncItems: List<Synchronization>): MutableList<ReportFormPair> {
        val formIds = forms.map { it.id ?: -1L }
        // Reports whose form is not among the loaded forms are dropped from the page; a form with
        // no id is matched as -1.
        return reports.filter { it.externalFormId in formIds }.map { report ->
            val synchronized = syncItems.firstOrNull { it.localId == report._id }?.isSynchronized ?: true
            ReportFormPair(report, forms.first { it.id == report.externalFormId }, synchronized = synchronized)
        }.toMutableList()
    }


    /**
     * Only pairs with a matching field row get setTitle; the others keep their current title, and
     * the returned list is unused.
     */
    private fun transformReportFields(reportFields: MutableList<ReportField>, transformedReports: MutableList<ReportFormPair>): MutableList<Unit> {
        // A null id becomes -1 so it can be compared with pair ids.
        val reportIds = reportFields.map { it.reportId ?: -1L }
        val externalReportIds = reportFields.map { it.externalReportId ?: -1L }
        return transformedReports
                .filter { it.reportId in reportIds || it.externalReportId in externalReportIds }
                .map {
                    // The first matching row wins, so if several rows match one report, its title
                    // depends on row order.
                    val reportField = reportFields.firstOrNull { reportField ->
                        (reportField.reportId == it.reportId) || (reportField.externalReportId == it.externalReportId)
                    }
                    it.setTitle(reportField?.text)
                }.toMutableList()
    }


    /**
     * Must run where suspending is allowed; the copy is written by ReportCopyUseCase, and its
     * result is returned paired with a copy of the original form.
     */
    suspend fun cloneReport(data: ReportFormPair): ReportFormPair {
        // All subscriptions are closed first, so the list stops updating until loadData runs again
        // on the next activation.
        closeSubscriptions()
        val form = data.form.copy()
        val report = data.report.copy()
        val rcuc = ReportCopyUseCase(db, dbMetadata, report)
        val result = rcuc.run()
        // Registers the new report with the sync graph so its sync state can be tracked like the
        // others.
        syncManager.syncHelper.updateRootObject(result)
        return ReportFormPair(result, form)
    }


    private fun updateSynchronizedReports(syncList: List<Synchronization>) = scope.launch {
        // Sync updates that arrive before any page has loaded are ignored; the first page then
        // reads rootGraph for its starting state.
        if(unfilteredListData.value.isNotEmpty()) {
            Log.d(KEY_TAG, "not empty initial list data, we should update list")
            // Unsynchronized pairs are reset from this list first, and those it does not mention
            // become synchronized.
            unfilteredListData.value
                    .filter { !it.synchronized }
                    .forEach { pair ->
                        pair.synchronized = syncList.firstOrNull { pair.reportId == it.localId }?.isSynchronized ?: true
                    }
            // Then every entry in syncList sets the flag of the pair with the same reportId,
            // marking it unsynchronized as well as synchronized.
            syncList.forEach { sync ->
                unfilteredListData.value.firstOrNull { it.reportId == sync.localId }?.synchronized = sync.isSynchronized
            }
            // The flags were changed in place on the existing pairs, so the list is written back
            // to unfilteredListData after the change.
            unfilteredListData.value = unfilteredListData.value
        }
        else Log.d(KEY_TAG, "empty initial list data while init, nothing to do...")
    }
}
