/*
 * Maps each connectivity change to an Observable that emits whether the state is CONNECTED.
 */
package com.elrilix.whitelabel.controller

import android.net.NetworkInfo

import com.github.pwittchen.reactivenetwork.library.Connectivity

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.functions.Func1

internal object ObservationControllerOnBindViewClosure19: Func1<Connectivity, Observable<Boolean>> {
    /**
     * True is delayed by 200 ms and false is emitted at once; for example, CONNECTED emits true
     * after 200 ms and DISCONNECTED emits false immediately.
     */
    override fun call(t: Connectivity): Observable<Boolean>
            = t.run { state == NetworkInfo.State.CONNECTED }
                    .let { Observable.just(it).delay(if (it) 200L else 0L, TimeUnit.MILLISECONDS) }
}
