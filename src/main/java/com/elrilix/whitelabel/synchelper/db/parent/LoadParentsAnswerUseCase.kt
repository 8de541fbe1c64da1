/*
 * Loads the answers that a batch of Synchronization items points to as owners. It turns each
 * answer into Synchronization items with DBScanHelper and emits them ahead of the original batch.
 * Answers whose local or external id already appears on an ANSWER item in the batch are not
 * queried.
 */
package com.elrilix.whitelabel.synchelper.db.parent

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.util.convertRootTo
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadParentsAnswerUseCase(
        val db: StorIOSQLite,
        private val dbScanHelper: DBScanHelper
) : BaseLoadParentsUseCase() {

    /**
     * Emits whatever list getParentAnswer produces.
     */
    override fun execute(request: List<Synchronization>): Observable<List<Synchronization>> {
        return getParentAnswer(request).flatMap { Observable.just(it) }
    }

    /**
     * Method for answers scan.
     */
    private fun getParentAnswer(items: List<Synchronization>): Observable<List<Synchronization>> {
        val ownerType = SynchronizationType.ANSWER
        val localAnswerIds = getLocalOwnerIds(items, ownerType)
        val exLocalAnswerIds = getExternalOwnerIds(items, ownerType)
        // The query is built from both id lists, so a parent can be matched by its local id or by
        // its external id.
        return db.getOneListAsObservable(Answer::class.java, AnswerTable.idsExternalIdsQuery(localAnswerIds,
                exLocalAnswerIds))
                .flatMap {
                    it.convertRootTo(dbScanHelper)
                    // Converted parents come first, followed by every original item.
                    Observable.just(it.convertRootTo(dbScanHelper).plus(items))
                }
    }
}
