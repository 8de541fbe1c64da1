/*
 * Declares the root sync validation contract: validating and removing root records, wiring a sync
 * manager, restarting and stopping.
 */
package com.elrilix.whitelabel.synchelper.validator

import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.syncmanager.SyncManager

interface IRootSyncValidator {
    fun validateParentStatus(parent: Synchronization)
    fun setSyncManager(input: SyncManager)
    fun restart()
    fun stop()
    fun removeParent(parent: Synchronization)
}
