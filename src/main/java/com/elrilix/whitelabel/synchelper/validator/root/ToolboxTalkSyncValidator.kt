/*
 * Gives BaseRootSyncValidator its ToolboxTalk-specific hooks, each a single delegation. Lookup and
 * save go to IDBScanHelper, upload goes to SyncManager, and the synchronization type is fixed to
 * TOOLBOX_TALK.
 */
package com.elrilix.whitelabel.synchelper.validator.root

import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.validator.RootSyncValidator
import com.elrilix.whitelabel.syncmanager.SyncManager

class ToolboxTalkSyncValidator(override var rootSyncValidator: RootSyncValidator,
                               var dbScanHelper: IDBScanHelper,
                               var syncManager: SyncManager) : BaseRootSyncValidator<ToolboxTalk>(rootSyncValidator) {

    override fun getRoot(localId: Long?, externalId: Long?)
        = dbScanHelper.getToolboxTalk(localId, externalId)

    /**
     * The whole list goes to postSynchronizations in one call, with no filtering here. Whatever
     * that call returns becomes the result of this method.
     */
    override fun postRootToServer(items: List<Synchronization>)
        = syncManager.postSynchronizations(items)

    override fun getSynchronizationType(): SynchronizationType
        = SynchronizationType.TOOLBOX_TALK

    override fun putDbRoot(item: ToolboxTalk)
        = dbScanHelper.putToolboxTalk(item)

}
