/*
 * Runs a list of synchronization records through a fixed order of parent-loading steps and logs
 * the final list. Execute hands the request to getParentItems, which creates each step's loader
 * from the same StorIOSQLite and DBScanHelper and passes results along from general, through
 * report, toolbox talk, observation and answer, to lesson.
 */
package com.elrilix.whitelabel.synchelper.db.parent

import android.util.Log
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadParentsUseCase(val db: StorIOSQLite,
                         private val dbScanHelper: DBScanHelper) : BaseLoadParentsUseCase() {

    companion object {
        const val KEY_TAG = "LoadParents"
    }

    /**
     * Work starts only on subscription; doOnNext logs each emitted list without changing it, and
     * an error from any step skips the logging and reaches the subscriber.
     */
    override fun execute(request: List<Synchronization>): Observable<List<Synchronization>> {
        return getParentItems(request)
                .doOnNext {
                    Log.d(KEY_TAG, "log current dirty and parent cash")
                    logGDBData(it)
                }
    }

    private fun logGDBData(items: List<Synchronization>) {
        // An empty list logs only the header line written by execute.
        for (obj in items) {
            Log.d(KEY_TAG, "object: $obj")
        }
    }

    // Chains the parent loaders so each one works on the previous one's result.
    private fun getParentItems(items: List<Synchronization>): Observable<List<Synchronization>> {
        Log.d(KEY_TAG, "getParentItems")
        return LoadParentsGeneralUseCase(db, dbScanHelper).execute(items)
                .flatMap {
                    return@flatMap LoadParentsReportUseCase(db, dbScanHelper)
                            .execute(it)
                }.flatMap {
                    return@flatMap LoadParentsToolboxTalkUseCase(db, dbScanHelper)
                            .execute(it)
                }.flatMap {
                    return@flatMap LoadParentsObservationUseCase(db, dbScanHelper)
                            .execute(it)
                }.flatMap {
                    return@flatMap LoadParentsAnswerUseCase(db, dbScanHelper)
                            .execute(it)
                }.flatMap {
                    return@flatMap LoadParentsLessonUseCase(db, dbScanHelper)
                            .execute(it)
                }
    }
}
