package com.elrilix.whitelabel.domain.sync

import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite

/**
 * Returns the observation only for an OBSERVATION sync whose row still loads and has no user or
 * the current user. Every other case yields null.
 */
class ObservationSynchronizationValidatorUseCase(
        val synchronization: Synchronization,
        val db: StorIOSQLite,
        val userId: Long): BaseUseCaseWithResult<Observation?>() {

    override fun run(): Observation? {

        // Bail quickly if this isn't an observation synchronization
        if (synchronization.type != SynchronizationType.OBSERVATION) { return null }

        // Load the observation; skip the entry if it no longer exists.
        val observation = queryObservation(synchronization.localId, synchronization.externalId) ?: return null

        // Only return the observation if it has no user or belongs to the current user.
        if (observation.user == null || observation.user?.id == userId) { return observation }

        return null
    }

    /**
     * The local id is preferred. Unlike the answer lookup, an entry with neither id throws
     * NullPointerException instead of returning null.
     */
    private fun queryObservation(localId: Long?, externalId: Long?): Observation? {
        return when {
            localId != null -> db.getBlocking(Observation::class.java, ObservationTable.idQuery(localId))
            externalId != null -> db.getBlocking(Observation::class.java, ObservationTable.externalIdQuery(externalId))
            else -> throw kotlin.NullPointerException()
        }
    }
}
