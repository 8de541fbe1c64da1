/*
 * Ignores the incoming integer and emits a single null, then completes.
 */
package com.elrilix.whitelabel.viewmodel

import rx.Observable
import rx.functions.Func1

internal object ObservationViewModelClosure9: Func1<Int, Observable<Void?>>
{
    override fun call(integer: Int?): Observable<Void?>
    {
        return Observable.just(null)
    }
}
