/*
 * Re-emits each pair after 500 ms only when second is non-negative and first exceeds it; otherwise
 * it re-emits at once. For example, (5, 3) waits, while (2, 3) and (5, -1) do not.
 */
package com.elrilix.whitelabel.controller

import android.util.Pair

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.functions.Func1

internal object ObservationControllerOnBindViewClosure8: Func1<Pair<Int, Int>, Observable<Pair<Int, Int>>> {
    override fun call(t: Pair<Int, Int>): Observable<Pair<Int, Int>>
            = t.run { if (second >= 0) first > second else false }
                .let { Observable.just(t).delay(if (it) 500L else 0L, TimeUnit.MILLISECONDS) }
}
