/*
 * Declares a helper that is initialised with a SyncManager, loads unsynced data, takes root
 * updates and removals, and exposes the root synchronization graph as a list, an Observable or a
 * Variable.
 */
package com.elrilix.whitelabel.synchelper

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.Variable
import rx.Observable

interface ISyncHelper {

    fun init(syncManager: SyncManager)
    fun updateUserId(userId: Long)
    fun fetchData()
    fun stop()
    fun restartTimers()

    fun removeRootObject(obj: DirtyStateDbModel)
    fun updateRootObject(obj: DirtyStateDbModel)
    val rootSyncGraph: Observable<List<Synchronization>>
    val rootGraph: List<Synchronization>
    fun getRootVariable(): Variable<List<Synchronization>>

}
