/*
 * Advances the shared page subject after each page arrives; for example, value 3 becomes 4, or
 * null when next is null.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.PagedList

import rx.functions.Action1
import rx.subjects.BehaviorSubject

internal class NetworkServiceGetPageClosure2<T>(
    private val pageSubject : BehaviorSubject<Int?>
) : Action1<PagedList<out T>> {
    override fun call(page : PagedList<out T>) {
        // The !! requires the subject to already hold a value whenever next is present.
        pageSubject.onNext(if (page.next == null) null else pageSubject.value!! + 1)
    }
}
