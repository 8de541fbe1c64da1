package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Answer

// only post answers whose parent observation has an external id
internal object PostDataManagerPostAnswersClosure2 : (Answer) -> Boolean {
    override fun invoke(it: Answer) : Boolean {
        // Answers whose observation has no server id yet are skipped.
        return it.externalObservationId != null
    }
}
