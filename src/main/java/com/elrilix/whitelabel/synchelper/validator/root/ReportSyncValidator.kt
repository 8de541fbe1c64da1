/*
 * Connects Report records to BaseRootSyncValidator by forwarding each of its hooks. Records are
 * fetched and stored through IDBScanHelper, and lists of Synchronization items are sent with
 * SyncManager.
 */
package com.elrilix.whitelabel.synchelper.validator.root

import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.validator.RootSyncValidator
import com.elrilix.whitelabel.syncmanager.SyncManager

class ReportSyncValidator(override var rootSyncValidator: RootSyncValidator,
                          var dbScanHelper: IDBScanHelper,
                          var syncManager: SyncManager) : BaseRootSyncValidator<Report>(rootSyncValidator) {

    /**
     * The return type is inferred from getReport, so changing that helper's signature also changes
     * the type of this override.
     */
    override fun getRoot(localId: Long?, externalId: Long?)
        = dbScanHelper.getReport(localId, externalId)

    override fun postRootToServer(items: List<Synchronization>)
        = syncManager.postSynchronizations(items)


    override fun getSynchronizationType()
        = SynchronizationType.REPORT

    override fun putDbRoot(item: Report)
        = dbScanHelper.putReport(item)

}
