/*
 * Builds a new, blank Note tied to an answer and authored by the given user, returning it unsaved
 * for the caller to edit and store.
 */
package com.elrilix.whitelabel.domain.db

import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.User

class NoteCreateUseCase(
    val me: User?,
    var answer: Answer,
    val isVisible: Boolean,
) : BaseUseCaseWithResult<Note>() {
    override fun run(): Note {
        // me!! throws NullPointerException if no user was given.
        val author = Author(
            id = me!!.id,
            name = me.username,
            firstName = me.firstName,
            lastName = me.lastName,
            company = me.companyName,
        )
        // answerId takes the answer's _id and externalAnswerId its id; both note ids and dirtyAt
        // start null, and the two timestamps read the clock separately.
        val note = Note(
            _id = null,
            id = null,
            dirtyAt = null,
            answerId = answer._id,
            externalAnswerId = answer.id,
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
