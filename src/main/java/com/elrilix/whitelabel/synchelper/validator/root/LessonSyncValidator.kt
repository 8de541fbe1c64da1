/*
 * Adapts the shared root-validation flow of BaseRootSyncValidator to Lesson records. It supplies
 * the lookup and save steps through IDBScanHelper and the upload step through SyncManager.
 */
package com.elrilix.whitelabel.synchelper.validator.root

import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.validator.RootSyncValidator
import com.elrilix.whitelabel.syncmanager.SyncManager

class LessonSyncValidator(
    override var rootSyncValidator: RootSyncValidator,
    var dbScanHelper: IDBScanHelper,
    var syncManager: SyncManager) : BaseRootSyncValidator<Lesson>(rootSyncValidator) {
    /**
     * Either id may be null. Both are handed to the helper unchanged, so the helper's matching
     * rules decide which record, if any, comes back.
     */
    override fun getRoot(localId: Long?, externalId: Long?): Lesson?
        = dbScanHelper.getLesson(localId, externalId)

    override fun postRootToServer(items: List<Synchronization>)
        = syncManager.postSynchronizations(items)

    override fun getSynchronizationType(): SynchronizationType
        = SynchronizationType.LESSON

    override fun putDbRoot(item: Lesson)
        = dbScanHelper.putLesson(item)
}
