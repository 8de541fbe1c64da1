/*
 * Casts each DbModel in a list to DirtyStateDbModel. A null list, or any element of another type,
 * throws.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.model.DirtyStateDbModel

import rx.functions.Func1

internal object SyncManagerManageDirtyUploadsDbObservableClosure: Func1<List<DbModel>, List<DirtyStateDbModel>> {
    override fun call(detailedDbModels: List<DbModel>?) = (detailedDbModels as List<*>).map { it as DirtyStateDbModel }
}
