/*
 * Helpers for use cases that add parent records to a batch of Synchronization items: for one owner
 * type, they list the owner ids the batch points to, minus ids of items of that type already in
 * the batch.
 */
package com.elrilix.whitelabel.synchelper.db.parent

import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.util.UseCase
import rx.Observable

abstract class BaseLoadParentsUseCase : UseCase<List<Synchronization>, Observable<List<Synchronization>>> {
    /**
     * For example, items owned by ANSWER with ownerId 5, 7 and 5, plus an ANSWER item with localId
     * 5, give [7]; removeAll drops every copy, and null ids are filtered out at the end.
     */
    inline fun getLocalOwnerIds(items: List<Synchronization>, ownerType: SynchronizationType): List<Long> {
        val localOwnerIds = items.filter { it.ownerType == ownerType }.map { it.ownerId }.toMutableList()
        // remove all that are already added
        localOwnerIds.removeAll(items.filter { it.type == ownerType }.map { it.localId })
        return localOwnerIds.filterNotNull().toList()
    }

    /**
     * Same steps as getLocalOwnerIds, but with exOwnerId matched against externalId.
     */
    inline fun getExternalOwnerIds(items: List<Synchronization>, ownerType: SynchronizationType): List<Long> {
        val exLocalOwnerIds = items.filter { it.ownerType == ownerType }.map { it.exOwnerId }.toMutableList()
        // remove all that are already added
        exLocalOwnerIds.removeAll(items.filter { it.type == ownerType }.map { it.externalId })
        return exLocalOwnerIds.filterNotNull().toList()
    }
}
