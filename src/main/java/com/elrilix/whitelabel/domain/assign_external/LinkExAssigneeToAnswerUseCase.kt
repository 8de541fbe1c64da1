/*
 * Sets answer.externalAssignes to the answer's ExAssignee2Answer rows that are not deleted. Query
 * results are kept only if their localAnswerId or answerId equals the answer's _id or id, and
 * deleted rows are then dropped.
 */
package com.elrilix.whitelabel.domain.assign_external

import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class LinkExAssigneeToAnswerUseCase(val db: StorIOSQLite, private val answer: Answer) : BaseUseCase() {
    override fun run() {
        answer.externalAssignes = db.getListBlocking(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.answerQuery(answer._id, answer.id)).filter {
            (it.localAnswerId == answer._id ||
                    it.answerId == answer.id)
        }.filter {
            !it.isDeleted
        }
    }
}
