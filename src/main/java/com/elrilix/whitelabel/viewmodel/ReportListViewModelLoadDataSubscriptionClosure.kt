/*
 * Rx Func1 predicate that returns true for any non-null synchronization list, even an empty one,
 * and false for null.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.synchelper.model.Synchronization
import rx.functions.Func1

internal object ReportListViewModelLoadDataSubscriptionClosure: Func1<List<Synchronization>?, Boolean> {

    override fun call(list: List<Synchronization>?): Boolean {
        return list != null
    }
}
