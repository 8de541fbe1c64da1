/*
 * Contract for the sync graph: feeding and pruning Synchronization records, reading the flat list
 * and the published roots, and walking owner links up to the top record.
 */
package com.elrilix.whitelabel.synchelper.graph

import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.util.Variable
import rx.Observable

interface IGraphScanHelper {
    val graph: Variable<List<Synchronization>>
    val rootGraph: List<Synchronization>
    val rootGraphAsObservable: Observable<List<Synchronization>>

    fun stop()
    fun remove(obj: Synchronization)
    fun addAll(inputs: List<Synchronization>)
    fun add(item: Synchronization?)

    fun logData(key: String)
    fun getGrandParent(item: Synchronization): Synchronization
    fun collapseRootItemWithChilds(item: Synchronization)
}
