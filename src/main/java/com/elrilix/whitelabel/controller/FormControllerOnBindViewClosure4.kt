/*
 * Maps each connectivity update to a one-item observable of whether the state is CONNECTED,
 * delaying true by 200 ms while false is emitted at once.
 */
package com.elrilix.whitelabel.controller

import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.Connectivity
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Func1

internal object FormControllerOnBindViewClosure4 : Func1<Connectivity, Observable<Boolean>> {
    override fun call(connectivity: Connectivity): Observable<Boolean> {
        val connected = connectivity.state == NetworkInfo.State.CONNECTED
        // For example, CONNECTED emits true after 200 ms; DISCONNECTED emits false immediately.
        val delay = if (connected) 200L else 0L
        return Observable.just(connected).delay(delay, TimeUnit.MILLISECONDS)
    }
}
