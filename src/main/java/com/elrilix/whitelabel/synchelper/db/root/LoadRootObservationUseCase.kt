/*
 * Turns one Observation into a stream of Synchronization entries. DBScanHelper supplies its title
 * entry as the root list. The base class then adds the observation's signatures and, working from
 * that result, its notes, through two chained flatMap stages.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadRootObservationUseCase(override val db: StorIOSQLite,
                                 private val dbScanHelper: DBScanHelper): BaseLoadRootUseCase(db, dbScanHelper) {
    override fun execute(obj: DirtyStateDbModel): Observable<List<Synchronization>> {
        // The argument must be an Observation or the cast throws. The !! makes a missing title
        // entry fail with a NullPointerException before any query is built.
        val root = dbScanHelper.getObservationWithTitle(obj as Observation)!!
        val rootList = listOf(root)
        return loadObservationChildItems(rootList)
    }

    private fun loadObservationChildItems(rootList: List<Synchronization>): Observable<List<Synchronization>> {
        return getChildSignature(rootList, SynchronizationType.OBSERVATION, SignatureOwnerType.OBSERVATION)
            .flatMap { list ->
                getChildObservationNote(list)
            }
    }

}
