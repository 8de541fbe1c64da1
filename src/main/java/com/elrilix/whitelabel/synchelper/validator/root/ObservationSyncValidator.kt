/*
 * Plugs Observation records into BaseRootSyncValidator. The base class receives rootSyncValidator
 * through its constructor, and this class supplies one-line hooks: the database lookup and save
 * through IDBScanHelper, and the server upload through SyncManager.
 */
package com.elrilix.whitelabel.synchelper.validator.root

import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.validator.RootSyncValidator
import com.elrilix.whitelabel.syncmanager.SyncManager

class ObservationSyncValidator(override var rootSyncValidator: RootSyncValidator,
                               var dbScanHelper: IDBScanHelper,
                               var syncManager: SyncManager) : BaseRootSyncValidator<Observation>(rootSyncValidator) {

    override fun getRoot(localId: Long?, externalId: Long?):Observation?
        = dbScanHelper.getObservation(localId, externalId)

    override fun postRootToServer(items: List<Synchronization>)
        = syncManager.postSynchronizations(items)


    /**
     * This is the only member that names the entity kind. The other overrides differ from the
     * sibling validators only in the helper method they call.
     */
    override fun getSynchronizationType(): SynchronizationType
        = SynchronizationType.OBSERVATION

    override fun putDbRoot(item: Observation)
        = dbScanHelper.putObservation(item)

}
