/*
 * Drops the result of a StorIO write and hands back the page given at construction, letting an Rx
 * chain resume with it.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.PagedList
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import rx.functions.Func1

internal class FetchDataManagerDbWriteReportPageClosure2<T>(private val list: PagedList<T>) : Func1<PutResults<T>, PagedList<T>> {
    override fun call(t: PutResults<T>?): PagedList<T> {
        return list
    }
}
