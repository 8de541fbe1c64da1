/*
 * Rx mapper that drops the PutResult and emits the captured model cast to T; the cast is
 * unchecked.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.pushtorefresh.storio.sqlite.operations.put.PutResult

import rx.functions.Func1

internal class PostDataManagerUpdateClosure2<T>(private val model: DirtyStateDbModel): Func1<PutResult, T> {
    @Suppress("UNCHECKED_CAST")
    override fun call(p1: PutResult) = model as T

}
