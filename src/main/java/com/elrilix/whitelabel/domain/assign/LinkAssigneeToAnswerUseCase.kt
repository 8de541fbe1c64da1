/*
 * Fills in an answer's assignee data by running LinkInAssigneeToAnswerUseCase and then
 * LinkExAssigneeToAnswerUseCase, both with the same database handle and the same answer object, so
 * each one updates that answer directly.
 */
package com.elrilix.whitelabel.domain.assign

import com.elrilix.whitelabel.domain.assign_external.LinkExAssigneeToAnswerUseCase
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.domain.in_assignee.LinkInAssigneeToAnswerUseCase
import com.elrilix.whitelabel.model.Answer
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class LinkAssigneeToAnswerUseCase(val db: StorIOSQLite, private val answer: Answer) : BaseUseCase() {
    override fun run() {
        // just run small use cases needed by this domain
        LinkInAssigneeToAnswerUseCase(db, answer).run()
        LinkExAssigneeToAnswerUseCase(db, answer).run()
    }
}
