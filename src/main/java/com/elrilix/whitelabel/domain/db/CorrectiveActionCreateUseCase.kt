package com.elrilix.whitelabel.domain.db

import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.User

class CorrectiveActionCreateUseCase(
    val me: User?,
    var answer: Answer,
    val isVisible: Boolean,
) : BaseUseCaseWithResult<CorrectiveAction>() {
    override fun run(): CorrectiveAction {
        val author = Author(
            id = me!!.id,
            username = me.username,
            first_name = me.firstName,
            last_name = me.lastName,
            company_name = me.companyName,
        )
        val note = CorrectiveAction(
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
