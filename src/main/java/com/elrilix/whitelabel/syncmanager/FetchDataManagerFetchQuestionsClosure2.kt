/*
 * Pages through client app questions newer than a date kept in shared preferences, gathering
 * results into the caller's list and advancing the stored date as pages arrive. Requests run on
 * the manager's fetch scheduler, and initial is passed straight to the service.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ClientAppQuestion
import java.util.Date
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchQuestionsClosure2(
    private val manager: FetchDataManager,
    private val initial: Boolean,
    private val clientAppQuestions: MutableList<ClientAppQuestion>
) : Func1<Unit, Observable<Unit>> {

    override fun call(unit: Unit): Observable<Unit> {
        // A missing key reads as 0, the epoch, so the first sync asks from the earliest date.
        var newestClientAppQuestion = Date(manager.sharedPrefs.getLong("SyncManager_ClientAppQuestionNewest", 0))
        // Every page is requested with the date stored at start, while the stored date advances
        val newest = newestClientAppQuestion

        return manager.service.getAllPages { pageNumber ->
            manager.service.getClientAppQuestions(pageNumber, newest, initial)
                .subscribeOn(manager.fetchScheduler)
                .doOnNext {
                    clientAppQuestions.addAll(it.results)
                }
                .doOnNext {
                    val upSinceOp = it.results.lastOrNull()
                    // Only the page's last result is checked, and the key only moves forward: with
                    // 1000 ms stored and a last item at 1500 ms, the key becomes 1500, while an
                    // item at 900 ms leaves it unchanged.
                    if (upSinceOp != null && upSinceOp.updatedAt.after(newestClientAppQuestion)) {
                        newestClientAppQuestion = upSinceOp.updatedAt

                        manager.sharedPrefs.edit().putLong(
                            "SyncManager_ClientAppQuestionNewest",
                            newestClientAppQuestion.time
                        ).apply()
                    }
                }
        }
    }
}
