/*
 * Adapts a page-number function to an Rx Func1, passing each requested page to the stored request
 * factory.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.PagedList

import rx.Observable
import rx.functions.Func1

internal class NetworkServiceGetPageClosure<T>(
    private val requestFactory: (page: Int) -> Observable<PagedList<T>>
) : Func1<Int?, Observable<PagedList<T>>> {
    override fun call(page: Int?): Observable<PagedList<T>> {
        // A null page number throws NullPointerException before any request.
        return requestFactory(page!!)
    }
}
