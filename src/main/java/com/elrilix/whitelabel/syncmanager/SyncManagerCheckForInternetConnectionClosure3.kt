/*
 * Maps a Connectivity event to a one-value Observable that is true only when its state is
 * CONNECTED. For example, CONNECTING yields false.
 */
package com.elrilix.whitelabel.syncmanager

import android.net.NetworkInfo

import com.github.pwittchen.reactivenetwork.library.Connectivity

import rx.Observable
import rx.functions.Func1

internal object SyncManagerCheckForInternetConnectionClosure3: Func1<Connectivity, Observable<Boolean>> {
    override fun call(connectivity: Connectivity): Observable<Boolean> = Observable.just(connectivity.state == NetworkInfo.State.CONNECTED)


}
