/*
 * Checks whether an answer synchronization entry still points at data that exists locally, and
 * which of it the current user may see. run looks up the answer by local id or else external id,
 * then its parent observation the same way, each through a blocking StorIO read. The result has
 * three shapes: null for a non-answer entry, a pair of nulls when either row is gone, or the
 * answer paired with its observation only when that observation has no user or belongs to userId,
 * and with null otherwise.
 */
package com.elrilix.whitelabel.domain.sync

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.queries.Query

class AnswerSynchronizationValidatorUseCase(
        val synchronization: Synchronization,
        val db: StorIOSQLite,
        val userId: Long): BaseUseCaseWithResult<Pair<Observation?, Answer?>?>() {

    override fun run(): Pair<Observation?, Answer?>? {

        // Bail quickly if this isn't an answer synchronization
        if (synchronization.type != SynchronizationType.ANSWER) { return null }

        // Check if the answer still exists.
        val answer = queryAnswer(synchronization.localId, synchronization.externalId) ?: return Pair(null, null)

        // Check if the parent observation still exists.
        val observation = queryObservation(answer.observationId, answer.externalObservationId) ?: return Pair(null, null)

        // Only return the parent observation if it has no user or belongs to the current user.
        if (observation.user == null || observation.user?.id == userId) { return Pair(observation, answer) }

        return Pair(null, answer)
    }

    /**
     * The local id wins when both ids are set; with neither id the lookup returns null, which run
     * treats the same as a missing row.
     */
    private fun queryAnswer(localId: Long?, externalId: Long?): Answer? {
        val query: Query
        if (localId != null) {
            query = AnswerTable.idQuery(localId)
        } else if (externalId != null) {
            query = AnswerTable.externalIdQuery(externalId)
        } else {
            return null
        }

        return db.getBlocking(Answer::class.java, query)
    }

    private fun queryObservation(localId: Long?, externalId: Long?): Observation? {
        val query: Query
        if (localId != null) {
            query = ObservationTable.idQuery(localId)
        } else if (externalId != null) {
            query = ObservationTable.externalIdQuery(externalId)
        } else {
            return null
        }

        return db.getBlocking(Observation::class.java, query)
    }
}
