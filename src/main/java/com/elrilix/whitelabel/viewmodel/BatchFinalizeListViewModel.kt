/*
 * Backs the batch reporting screen for a fixed list of observation ids passed in through a
 * JvmBundle. At construction it loads those observations and their answers from the database and
 * gathers the party names. It also works out once which observations have no party observed. Party
 * selection, an "N/A" toggle, an "All" flag and a party search box feed a filter on the
 * observation list. createReport sends the selected ids and parties to the network service, then
 * emits an email intent carrying the report URL. Injection in init must run before any injected
 * field is read.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Context
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.emailIntentMessage
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.BatchReportResponse
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.ShareManager
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.lang.kotlin.onError
import rx.lang.kotlin.onErrorReturnNull
import rx.schedulers.Schedulers

class BatchFinalizeListViewModel(bundle: JvmBundle) : FilterableListViewModel<Observation>(bundle) {
    @Inject
    lateinit var service: NetworkService

    @Inject
    lateinit var db: StorIOSQLite

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var syncManager: SyncManager

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var config: Config

    @Inject
    lateinit var syncHelper: SyncHelper

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var shareManager: ShareManager


    val parties = Variable<List<PartyNameId>>(emptyList())
    val partiesUnfiltered = Variable<List<String>>(emptyList())
    var partiesDataList = Variable(emptyList<String>())
    var partiesHeaderList = Variable(emptyList<String>())
    val selectedPartySet = Variable<Set<String>>(emptySet())
    val selectedPartyToObservation = Variable(HashSet<Long>())
    val partySearch = Variable<String>("")

    /**
     * Observation ids that createReport and hasUnSynchronizedObservations accept; a plain set, so
     * changing it emits nothing.
     */
    val selectedSet = HashSet<Long>()
    val reportSending = Variable(false)
    val reportSent = Variable(false)
    val partyAllSelected = Variable(false)
    /**
     * Ids of observations treated as having no party observed; filled once in init and not
     * recomputed when answers change later.
     */
    private val emptyPartySet = HashSet<Long>()
    val partyNASelected = Variable(false)

    override var title = "Batch Reporting"

    companion object {
        val KEY_SELECTED_OBSERVATIONS_LIST = "BatchFinalizeListViewModel.selectedList"
        /**
         * Packs the ids under KEY_SELECTED_OBSERVATIONS_LIST; init reads that key with !!, so a
         * bundle built any other way without it throws.
         */
        fun create(selected: List<Long>): BatchFinalizeListViewModel {
            return BatchFinalizeListViewModel(JvmBundle().putLongList(KEY_SELECTED_OBSERVATIONS_LIST, selected))
        }
    }

    var selectedObservations: List<Long>?

    init {
        // Must run first: config, db and context below are lateinit fields set by this call.
        DaggerService.appComponent.inject(this)
        title = config.batchReportingFinalizeDisplay
        selectedObservations = bundle.longList(KEY_SELECTED_OBSERVATIONS_LIST)!!

        db.getListAsObservable(Observation::class.java,
                ObservationTable.observationsBatchQueryInList(selectedObservations!!)
        ).onBackpressureDrop().takeUntil(instanceDestroyedSubject).bindTo(unfilteredListData)

        db.getListAsObservable(Answer::class.java, AnswerTable.observationListQuery(selectedObservations))
                .filter { it != null }.map(BatchFinalizeListViewModelClosure).onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject).bindTo(parties)
        // Blocking query per observation, run on whatever thread constructs the view model.
        selectedObservations!!.forEach { observationId ->
            val answers = db.getListBlocking(Answer::class.java, AnswerTable.extObservationQuery(observationId)).filterNotNull()
            var observationContainPartyObserved = false
            for (answer in answers) {
                // Only the first non-NA answer lacking a party matters; non-NA answers with a
                // party just set the flag and the loop continues.
                if (answer.answer != AnswerValue.NA) {
                    // if we find an answer that is not NA, check its partyObserved
                    val partyObserved = answer.partyObserved
                    if (!partyObserved.isNullOrEmpty()) {
                        // found name, this observation is good
                        observationContainPartyObserved = true
                    } else {
                        // answer without party observed! add its observation to the empty party set and stop
                        emptyPartySet.add(answer.externalObservationId!!)
                        observationContainPartyObserved = true
                        break
                    }
                }
            }

            // An observation whose answers are all NA, or that has none, lands here; answers [NA,
            // NA] leave the flag false and add the id.
            if (!observationContainPartyObserved || answers.isEmpty()) {
                emptyPartySet.add(observationId)
            }
        }

        parties.asObservable().takeUntil(instanceDestroyedSubject).subscribe {
            // Names are deduplicated before sorting, so two answers naming the same party give one
            // entry.
            partiesUnfiltered.value = it.distinctBy { it.name }.map { it.name }.sortedWith(BatchFinalizeListViewModelClosure3x3)
        }

        selectedPartySet.asObservable().takeUntil(instanceDestroyedSubject).subscribe {
            additionalFilterUpdated.onNext(null)
            // Compares against partiesDataList, the search-filtered names; with 3 visible parties,
            // NA on and 2 selected, All is cleared.
            if (partyAllSelected.value && partyNASelected.value && it.size < partiesDataList.value.size) {
                partyAllSelected.value = false
            }
            // All becomes true only when NA is on and every visible party is selected.
            if (!partyAllSelected.value && partyNASelected.value && it.size == partiesDataList.value.size) {
                partyAllSelected.value = true
            }
        }

        partyNASelected.asObservable().takeUntil(instanceDestroyedSubject).subscribe {
            additionalFilterUpdated.onNext(null)
            if (!partyAllSelected.value) {
                // Turning NA on with every visible party already selected sets All; turning it off
                // clears All at the next check.
                if (it && selectedPartySet.value.size == partiesDataList.value.size) {
                    partyAllSelected.value = true
                }
            }

            if (partyAllSelected.value && !it) {
                partyAllSelected.value = false
            }
        }

        // Fixed rows shown above the party names, in this order: All, then N/A.
        partiesHeaderList.value = listOf(context.getString(R.string.all), context.getString(R.string.party_observed_na))

        Observable.combineLatest(
                partiesUnfiltered.asObservable(),
                partySearch.asObservable(),
                CombinePair()
        ).asObservable().takeUntil(instanceDestroyedSubject).map { input ->
            input.first.filter { it.contains(partySearch.value, true) }
        }.bindTo(partiesDataList)
    }

    override val searchFilter: (Observation, String) -> Boolean = BatchFinalizeListViewModelSearchFilterClosure

    /**
     * Passes when no party is chosen and N/A is off, or the id is among the chosen ones, or N/A is
     * on and the id is in emptyPartySet; with N/A on and nothing chosen, only emptyPartySet
     * observations show.
     */
    override val additionalFilter: (Observation) -> Boolean = { (selectedPartyToObservation.value.isEmpty() && !partyNASelected.value)
            || (!selectedPartyToObservation.value.isEmpty() && selectedPartyToObservation.value.contains(it.id))
            || (partyNASelected.value && emptyPartySet.contains(it.id))}

    override fun onActivated() {
        super.onActivated()
        syncManager.fetchObservations()
    }

    fun hasUnSynchronizedObservations() : Boolean {
        var hasUnSyncObs = false

        // Repeats the additionalFilter predicate, then keeps only ids in selectedSet.
        val observationList = unfilteredListData.value.asSequence().filter { observation -> (selectedPartyToObservation.value.isEmpty() && !partyNASelected.value)
                || (!selectedPartyToObservation.value.isEmpty() && selectedPartyToObservation.value.contains(observation.id))
                || (partyNASelected.value && emptyPartySet.contains(observation.id))
        }.filter({ it ->
            selectedSet.contains(it.id)
        }).toList().distinct()

        // Observations with no OBSERVATION entry in the sync tree never count as unsynchronized.
        val syncTree = syncHelper.rootGraph.filter { it.type == SynchronizationType.OBSERVATION }
        observationList.forEach { observation ->
            val sync = syncTree.find {(observation._id != null && observation._id == it.localId) || (observation.id != null && observation.id == it.externalId)}
            if (sync != null)  {
                if (!sync.isSynchronized) {
                    hasUnSyncObs = true
                }
            }
        }
        return hasUnSyncObs
    }

    fun createReport() {
        reportSending.value = true
        // Same filtering as hasUnSynchronizedObservations; id!! throws if a matching observation
        // has no external id.
        val selectedOb = unfilteredListData.value.asSequence().filter { observation -> (selectedPartyToObservation.value.isEmpty() && !partyNASelected.value)
                || (!selectedPartyToObservation.value.isEmpty() && selectedPartyToObservation.value.contains(observation.id))
                || (partyNASelected.value && emptyPartySet.contains(observation.id))
        }.filter({ it ->
            selectedSet.contains(it.id)
        }).map { it.id!! }.toList().distinct()

        // Sends the raw selectedPartySet names, not the search-filtered list.
        val parties = selectedPartySet.value.map {PartyName(it)}
        // The request runs on a new thread, results return on the main thread, and the chain stops
        // when the view is destroyed.
        service.createBatchReport(selectedOb, parties, allowPartiesNA = (partyNASelected.value))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(viewDestroyedSubject)
                .onError {
                    reportSending.value = false
                    reportSent.value = false
                }
                .onErrorReturnNull()
                .doOnNext { response ->
                    if (response != null) {
                        // The email intent is emitted before reportSent flips to true.
                        sendAnswerEmail(response)
                    }
                }
                .subscribe { response ->
                    if (response != null) {
                        reportSending.value = false
                        reportSent.value = true
                    }
                }
    }

    private fun sendAnswerEmail(batchResponse: BatchReportResponse) {
        // !! requires a logged-in user; without one this throws after the report already
        // succeeded.
        val emailUserName = syncManager.accountManager.user!!.emailUserName
        val emailSubject = "Here is a " + config.batchReportingSingle
        val emailMessage = "Report URL: " + shareManager.shareURL(batchResponse) + " \n\n" + emailUserName
        intents.onNext(emailIntentMessage(
                emailSubject
                , emailMessage
        ))
    }
}
