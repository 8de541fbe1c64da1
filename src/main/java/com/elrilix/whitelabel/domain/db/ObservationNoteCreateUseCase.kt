/*
 * Builds a new, blank ObservationNote for an observation, authored by the given user, and returns
 * it without storing it.
 */
package com.elrilix.whitelabel.domain.db

import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.model.User

class ObservationNoteCreateUseCase(
    val me: User?,
    var observation: Observation,
    val isVisible: Boolean,
) : BaseUseCaseWithResult<ObservationNote>() {
    override fun run(): ObservationNote {
        // me!! throws NullPointerException if no user was given, so callers must pass one.
        val author = Author(
            id = me!!.id,
            name = me.username,
            firstName = me.firstName,
            lastName = me.lastName,
            company = me.companyName,
        )
        // externalObservationId takes the observation's id; the note's own ids and dirtyAt stay
        // null and text is empty until the caller fills them in. createdAt and updatedAt each read
        // the clock.
        val note = ObservationNote(
            _id = null,
            id = null,
            dirtyAt = null,
            answerId = observation._id,
            externalObservationId = observation.id,
            text = "",
            author = author,
            isVisible = isVisible,
            createdAt = ISO8601Date(System.currentTimeMillis()),
            updatedAt = ISO8601Date(System.currentTimeMillis()),
            externalContact = null,
            isDeleted = false,
        )
        return note
    }
}
