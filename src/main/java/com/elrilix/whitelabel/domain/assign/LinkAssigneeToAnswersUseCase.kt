/*
 * Batch form of the single-answer linker: runs LinkInAssigneeToAnswersUseCase and then
 * LinkExAssigneeToAnswersUseCase on the same database and the same list, so each one fills fields
 * on the answers passed in.
 */
package com.elrilix.whitelabel.domain.assign

import com.elrilix.whitelabel.domain.assign_external.LinkExAssigneeToAnswersUseCase
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.domain.in_assignee.LinkInAssigneeToAnswersUseCase
import com.elrilix.whitelabel.model.Answer
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class LinkAssigneeToAnswersUseCase(val db: StorIOSQLite, private val answers: List<Answer>) : BaseUseCase() {
    override fun run() {
        // just run small use cases needed by this domain
        LinkInAssigneeToAnswersUseCase(db, answers).run()
        LinkExAssigneeToAnswersUseCase(db, answers).run()
    }
}
