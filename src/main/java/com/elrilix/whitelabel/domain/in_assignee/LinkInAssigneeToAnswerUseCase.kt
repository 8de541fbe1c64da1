/*
 * Loads the assignee links for one answer and stores them on the answer's internalAssignes. The
 * database is queried by both the local and the server answer id. The rows are then narrowed again
 * in memory to those matching either id, and deleted links are dropped.
 */
package com.elrilix.whitelabel.domain.in_assignee

import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class LinkInAssigneeToAnswerUseCase(
    val db: StorIOSQLite,
    private val answer: Answer
) : BaseUseCase() {
    override fun run() {
        val localAnswerId = answer._id
        val serverAnswerId = answer.id

        answer.internalAssignes = db.getListBlocking(
            InAssignee2Answer::class.java,
            InAssignee2AnswerTable.answerQuery(localAnswerId, serverAnswerId)
        ).filter {
            it.localAnswerId == localAnswerId || it.answerId == serverAnswerId
        }.filter { !it.isDeleted }
    }
}
