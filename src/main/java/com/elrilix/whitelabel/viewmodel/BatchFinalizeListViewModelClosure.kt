/*
 * Turns a list of answers into PartyNameId entries, one for each answer that names an observed
 * party.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Answer

import rx.functions.Func1

internal object BatchFinalizeListViewModelClosure : Func1<List<Answer>, List<PartyNameId>> {
    override fun call(observations: List<Answer>): List<PartyNameId> {
        return observations
                .filter {
                    // Answers whose partyObserved is null or empty are dropped, so the !! on it
                    // below cannot throw.
                    !it.partyObserved.isNullOrEmpty()
                }.map {
                    // Input order is kept; each entry holds the party, the external observation id
                    // and always false.
                    PartyNameId(it.partyObserved!!, it.externalObservationId!!, false)
                }
    }
}
