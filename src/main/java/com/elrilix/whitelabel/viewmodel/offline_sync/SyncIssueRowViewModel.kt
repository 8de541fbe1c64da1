/*
 * Wraps a Synchronization record for one display row, copying its name, type, time and sync flag
 * and formatting the time once when built. Two rows are equal when their types match and they
 * share a non-null local id or external id.
 */
package com.elrilix.whitelabel.viewmodel.offline_sync

import com.elrilix.whitelabel.model.DateTimeOfflineSyncItem
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType

data class SyncIssueRowViewModel(val syncItem: Synchronization) {

    var title = syncItem.name
    val type = syncItem.type
    val formattedDate = DateTimeOfflineSyncItem.dateFormat.format(syncItem.time)
    val time = syncItem.time
    var syncStatus = syncItem.isSynchronized

    override fun equals(other: Any?): Boolean {
        return other is SyncIssueRowViewModel &&
                type == other.type &&
                (syncItem.localId != null && syncItem.localId == other.syncItem.localId
                || syncItem.externalId != null && syncItem.externalId == other.syncItem.externalId)
    }

    /**
     * Only type is hashed, because rows counted equal through either id must still land in the
     * same bucket.
     */
    override fun hashCode() = type.hashCode()
}
