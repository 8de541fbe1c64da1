/*
 * Pages through global questions newer than a stored date, writing each page through the manager
 * and advancing the stored date from each page's last result. When no date is stored, one is
 * seeded from the newest question that the database query finds for cls, or 0 if there is none,
 * and it is saved before any request. Requests run on the manager's fetch scheduler.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.QuestionTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Question
import java.util.Date
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchQuestionsClosure4(
    private val manager: FetchDataManager,
    private val cls: KClass<*>
) : Func1<Unit, Observable<Unit>> {

    override fun call(unit: Unit): Observable<Unit> {
        manager.log("TODO fetch Global questions");

        var newestTime = manager.sharedPrefs.getLong("SyncManager_GlobalQuestionNewest", 0)

        // Zero means the key was never written or was stored as 0; the lookup below blocks the
        // calling thread.
        if (newestTime == 0L) {
            newestTime = manager.db.getBlocking(
                cls.java as Class<Question>,
                QuestionTable.NEWEST_QUERY
            )?.updatedAt?.time ?: 0L

            // Saving the seed means later runs skip the database lookup, even when the seed itself
            // is 0.
            manager.sharedPrefs.edit().putLong(
                "SyncManager_GlobalQuestionNewest",
                newestTime
            ).apply()
        }

        var newestGlobalQuestion = Date(newestTime)
        // Every page is requested with the date stored at start, while the stored date advances
        val newest = newestGlobalQuestion

        return manager.service.getAllPages { pageNumber ->
            manager.service.getGlobalQuestions(pageNumber, newest)
                .subscribeOn(manager.fetchScheduler)
                .doOnNext {
                    manager.dbWritePage1(it)
                }
                .doOnNext {
                    val upSinceOp = it.results.lastOrNull()
                    // The in-memory date is compared, so the key only moves forward; a last item
                    // not after it leaves the key unchanged.
                    if (upSinceOp != null && upSinceOp.updatedAt!!.after(newestGlobalQuestion)) {
                        newestGlobalQuestion = upSinceOp.updatedAt!!

                        manager.sharedPrefs.edit().putLong(
                            "SyncManager_GlobalQuestionNewest",
                            upSinceOp.updatedAt!!.time
                        ).apply()
                    }
                }
        }
    }
}
