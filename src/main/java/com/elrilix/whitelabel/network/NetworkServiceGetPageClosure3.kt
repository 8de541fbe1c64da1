/*
 * Maps each repeat signal to the page numbers in the shared subject, and the stream ends at the
 * first null.
 */
package com.elrilix.whitelabel.network

import rx.Observable
import rx.functions.Func1
import rx.subjects.BehaviorSubject

internal class NetworkServiceGetPageClosure3(
    private val pageSubject: BehaviorSubject<Int?>
) : Func1<Observable<out Void?>, Observable<*>> {
    override fun call(observable: Observable<out Void?>): Observable<Int?> {
        return observable.flatMap { pageSubject}.takeWhile { page -> page != null }
    }
}
