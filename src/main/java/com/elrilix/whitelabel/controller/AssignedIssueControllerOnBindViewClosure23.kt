/*
 * Turns each connectivity change into an online flag. Any state other than CONNECTED, connecting
 * included, counts as offline.
 */
package com.elrilix.whitelabel.controller

import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.Connectivity
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Func1

internal object AssignedIssueControllerOnBindViewClosure23 : Func1<Connectivity, Observable<Boolean>> {
    override fun call(connectivity: Connectivity): Observable<Boolean> {
        // With this check, a CONNECTED event emits true after 200 ms, and any other state emits
        // false with no delay.
        val online = connectivity.state == NetworkInfo.State.CONNECTED

        // going online is reported after a short delay, going offline at once
        return Observable
                .just(online)
                .delay(if (online) 200 else 0, TimeUnit.MILLISECONDS)
    }
}
