/*
 * Adds parent observation records to a batch of synchronization items, following the same steps as
 * the lesson loader. It gathers the owner ids and external owner ids of items owned by an
 * observation and removes ids already present as observation items. The rest are loaded from the
 * observation table in one query and converted by DBScanHelper.
 */
package com.elrilix.whitelabel.synchelper.db.parent

import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import rx.Observable

class LoadParentsObservationUseCase(val db: StorIOSQLite,
                                    private val dbScanHelper: DBScanHelper) :
        BaseLoadParentsUseCase() {

    override fun execute(request: List<Synchronization>): Observable<List<Synchronization>> {
        return getParentObservation(request)
                .flatMap {
                    Observable.just(it)
                }
    }

    private fun getParentObservation(items: List<Synchronization>): Observable<List<Synchronization>> {
        val type = SynchronizationType.OBSERVATION
        // Owner ids may be null; nulls stay in this list until filterNotNull runs at the query,
        // and duplicates are not merged here.
        val observationIds = items.filter { it.ownerType == type }
                .map { it.ownerId }
                .toMutableList()
        observationIds.removeAll(items.filter { it.type == type }
                .map { it.localId })

        val exObservationIds = items.filter { it.ownerType == type }
                .map { it.exOwnerId }
                .toMutableList()
        // External ids are filtered separately, so an observation can still be requested through
        // its external id when only its local id matched an observation item.
        exObservationIds.removeAll(items.filter { it.type == type }
                .map { it.externalId })

        return db.getOneListAsObservable(Observation::class.java,
                ObservationTable.idsExternalIdsQuery(
                        observationIds.filterNotNull().toList(),
                        exObservationIds.filterNotNull().toList()
                ))
                .flatMap {
                    val result: MutableList<Synchronization> = ArrayList()
                    for (observation in it) {
                        // Each loaded observation becomes a synchronization item only when the
                        // helper returns non-null.
                        val i = dbScanHelper.getObservationWithTitle(observation)
                        if (i != null) {
                            result.add(i)
                        }
                    }

                    Observable.just(result.toList() + items)
                }
    }

}
