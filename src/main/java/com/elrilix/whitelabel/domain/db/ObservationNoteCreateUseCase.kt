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
        val author = Author(
            id = me!!.id,
            username = me.username,
            first_name = me.firstName,
            last_name = me.lastName,
            company_name = me.companyName,
        )
        val note = ObservationNote(
            observation_id = observation._id,
            observation = observation.id,
            content = "",
            author = author,
            visible_company = isVisible,
            created_at = ISO8601Date(System.currentTimeMillis()),
            updated_at = ISO8601Date(System.currentTimeMillis()),
        )
        return note
    }
}
