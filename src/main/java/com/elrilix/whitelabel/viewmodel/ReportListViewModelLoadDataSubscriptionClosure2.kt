/*
 * Rx Func1 that maps a synchronization list to a new list of its unsynchronized REPORT items, in
 * their original order.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import rx.functions.Func1

internal object ReportListViewModelLoadDataSubscriptionClosure2: Func1<List<Synchronization>, List<Synchronization>> {

    // Keeps only report synchronizations that are still pending
    override fun call(list: List<Synchronization>): List<Synchronization> {
        // Folding into a fresh ArrayList leaves the input list unchanged. An empty input, or one
        // with no pending reports, gives an empty list.
        return list.fold(arrayListOf()) { newList, syncItem ->
            if (!syncItem.isSynchronized && syncItem.type == SynchronizationType.REPORT) newList.add(syncItem)
            newList
        }
    }
}
