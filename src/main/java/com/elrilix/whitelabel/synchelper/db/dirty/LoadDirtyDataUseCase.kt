/*
 * Gathers every record awaiting sync into one list by running six per-entity loaders in sequence,
 * concatenating their results, and logging each record before passing the list on. execute drives
 * getDirtyItems and adds logging as a side effect. Each loader shares the same db and
 * dbScanHelper.
 */
package com.elrilix.whitelabel.synchelper.db.dirty

import android.util.Log
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.util.UseCase
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable
import rx.Observable.just

class LoadDirtyDataUseCase(val db: StorIOSQLite, private val dbScanHelper: DBScanHelper) : UseCase<Any?, Observable<List<Synchronization>>> {

    /**
     * The request is ignored. doOnNext only logs, so each emitted list reaches subscribers
     * unchanged.
     */
    override fun execute(request: Any?): Observable<List<Synchronization>> {
        return getDirtyItems()
                .doOnNext {
                    Log.d(KEY_TAG, "log current dirty cash")
                    logGDBData(it)
                }
    }

    /**
     * Writes one debug line per record, using its toString form.
     */
    private fun logGDBData(it: List<Synchronization>) {
        for (syncItem in it) {
            Log.d(KEY_TAG, "object: " +  syncItem)
        }
    }

    // Collects the dirty items of each entity type one after another into a single list
    private fun getDirtyItems(): Observable<List<Synchronization>> {
        Log.d(KEY_TAG, "getDirtyItems")
        // Each loader is created fresh on every call. Because of flatMap, a stage emitting nothing
        // stops everything after it, and an error ends the chain. A stage emitting twice makes
        // later stages run once per emission.
        return LoadDirtyGeneralUseCase(db, dbScanHelper).execute(Unit)
                .flatMap { result ->
                    LoadDirtyReportUseCase(db, dbScanHelper).execute(Unit).flatMap { next ->
                        just(result.plus(next))
                    }
                }
                .flatMap { result ->
                    LoadDirtyToolboxUseCase(db, dbScanHelper).execute(Unit).flatMap { next ->
                        just(result.plus(next))
                    }
                }
                .flatMap { result ->
                    LoadDirtyObservationUseCase(db, dbScanHelper).execute(Unit)
                            .flatMap { next ->
                                just(result.plus(next))
                            }
                }
                .flatMap { result ->
                    LoadDirtyAnswerUseCase(db, dbScanHelper).execute(null)
                            .flatMap { next ->
                                just(result.plus(next))
                            }
                }
                .flatMap { result ->
                    LoadDirtyLessonUseCase(db, dbScanHelper).execute(Unit)
                            .flatMap { next ->
                                just(result.plus(next))
                            }
                }
    }

    companion object {
        /**
         * Shared by all log lines here.
         */
        const val KEY_TAG = "LoadDirtyData"
    }
}
