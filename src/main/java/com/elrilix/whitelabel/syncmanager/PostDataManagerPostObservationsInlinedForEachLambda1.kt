/*
 * Posts the captured observation together with an emitted signature list. It then writes the
 * server's id, clientObjectKey and updatedAt back through updateObservation, and pairs the updated
 * observation with that same signature list.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Signature

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostObservationsInlinedForEachLambda1(private val parentObservation: Observation,
                                                                         private val manager: PostDataManager) : Func1<List<Signature>, Observable<out Pair<Observation, List<Signature>>>> {
    /**
     * Because doOnTerminate follows the flatMap, the posting entry is cleared only after both the
     * post and the update complete or error.
     */
    override fun call(list: List<Signature>): Observable<out Pair<Observation, List<Signature>>> = manager.service.postObservation(parentObservation, list).flatMap { observation -> manager.updateObservation(parentObservation, Observation::class.java, observation.id, observation.clientObjectKey, observation.updatedAt) }.doOnTerminate { manager.postingTracker.removePosting(parentObservation, ObservationTable.Companion) }.map { observation -> Pair(observation, list) }
}
