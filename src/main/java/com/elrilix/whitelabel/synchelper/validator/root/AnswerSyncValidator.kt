/*
 * Fits answers into the root synchronization walk. Roots are looked up through dbScanHelper by
 * local or external id and wrapped in AnswerSyncWrapper. They are written back with putAnswer and
 * posted to the server as a list through syncManager, while the base class decides when each hook
 * runs.
 */
package com.elrilix.whitelabel.synchelper.validator.root

import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.validator.RootSyncValidator
import com.elrilix.whitelabel.syncmanager.SyncManager

class AnswerSyncValidator(override var rootSyncValidator : RootSyncValidator, var dbScanHelper: IDBScanHelper, var syncManager : SyncManager) : BaseRootSyncValidator<AnswerSyncWrapper>(rootSyncValidator){

    override fun getRoot(localId: Long?, externalId: Long?): AnswerSyncWrapper? {
        val answer = dbScanHelper.getAnswer(localId, externalId)
        // A missing answer gives null, and the base class then skips this root and moves on to the
        // next one.
        return answer?.let { s -> AnswerSyncWrapper(s) }
    }

    override fun getSynchronizationType(): SynchronizationType{
        return SynchronizationType.ANSWER
    }

    override fun putDbRoot(item : AnswerSyncWrapper){
        dbScanHelper.putAnswer(item.answer)
    }

    override fun postRootToServer(items: List<Synchronization>) {
        syncManager.postSynchronizations(items)
    }

}
