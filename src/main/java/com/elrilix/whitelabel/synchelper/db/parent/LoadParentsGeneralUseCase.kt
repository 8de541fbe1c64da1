/*
 * Adds the owning signatures and sketches to a batch of Synchronization items in two chained
 * database scans. Each scan collects the owner ids for its type, queries that table through
 * StorIOSQLite and prepends the converted rows to the list it was given. The sketch scan runs on
 * the output of the signature scan, so the final list is sketch parents, then signature parents,
 * then the original items.
 */
package com.elrilix.whitelabel.synchelper.db.parent

import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.util.convertRootTo
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadParentsGeneralUseCase(
        val db: StorIOSQLite,
        private val dbScanHelper: DBScanHelper
) : BaseLoadParentsUseCase() {

    override fun execute(request: List<Synchronization>): Observable<List<Synchronization>> {
        // Because the sketch scan runs second, signatures that were just loaded and are owned by a
        // sketch also bring their sketch into the result.
        return getParentSignature(request)
                .flatMap { result1 -> getParentSketch(result1)
                        .flatMap { Observable.just(it) } }
    }

    /**
     * Method for signature scan.
     */
    private fun getParentSignature(items: List<Synchronization>): Observable<List<Synchronization>> {
        val ownerType = SynchronizationType.SIGNATURE
        val localSignatureIds = getLocalOwnerIds(items, ownerType)
        val exLocalSignatureIds = getExternalOwnerIds(items, ownerType)
        // Signatures are matched by local id or external id, skipping those already in the list.
        return db.getOneListAsObservable(Signature::class.java, SignatureTable.idsExternalIdsQuery(localSignatureIds,
                exLocalSignatureIds))
                .flatMap {
                    it.convertRootTo(dbScanHelper)
                    Observable.just(it.convertRootTo(dbScanHelper).plus(items))
                }
    }

    /**
     * Method for scan sketches.
     */
    private fun getParentSketch(items: List<Synchronization>): Observable<List<Synchronization>> {
        // The local names mention signatures, but the ids here are collected for SKETCH owners.
        val ownerType = SynchronizationType.SKETCH
        val localSignatureIds = getLocalOwnerIds(items, ownerType)
        val exLocalSignatureIds = getExternalOwnerIds(items, ownerType)
        return db.getOneListAsObservable(Sketch::class.java, SketchTable.idsExternalIdsQuery(localSignatureIds,
                exLocalSignatureIds))
                .flatMap {
                    it.convertRootTo(dbScanHelper)
                    // Loaded sketches go ahead of the input, which already holds the signature
                    // parents.
                    Observable.just(it.convertRootTo(dbScanHelper).plus(items))
                }
    }
}
