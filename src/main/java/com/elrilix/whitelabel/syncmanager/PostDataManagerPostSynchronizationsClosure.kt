/*
 * Predicate that returns true only for a Synchronization whose externalId is non-null.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.synchelper.model.Synchronization

internal object PostDataManagerPostSynchronizationsClosure: (Synchronization) -> Boolean {
    override fun invoke(p1: Synchronization): Boolean = p1.externalId != null
}
