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
        val author = Author(
            id = me!!.id,
            username = me.username,
            first_name = me.firstName,
            last_name = me.lastName,
            company_name = me.companyName,
        )
        val note = Note(
            answer_id = answer._id,
            answer = answer.id,
            content = "",
            author = author,
            visible_company = isVisible,
            created_at = ISO8601Date(System.currentTimeMillis()),
            updated_at = ISO8601Date(System.currentTimeMillis()),
        )
        return note
    }
}
