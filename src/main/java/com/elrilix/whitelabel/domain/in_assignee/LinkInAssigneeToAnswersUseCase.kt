/*
 * Links assignees to many answers at once. One blocking query fetches the links for every answer's
 * local or server id, and each answer then receives only the rows that match its own ids.
 */
package com.elrilix.whitelabel.domain.in_assignee

import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class LinkInAssigneeToAnswersUseCase(
    val db: StorIOSQLite,
    private val answers: List<Answer>
) : BaseUseCase() {
    override fun run() {
        val localAnswerIds = answers.filter {
            it._id != null
        }.map {
            it._id!!
        }
        val serverAnswerIds = answers.filter {
            it.id != null
        }.map {
            it.id!!
        }

        val inAssignes = db.getListBlocking(
            InAssignee2Answer::class.java,
            InAssignee2AnswerTable.answerQuery(localAnswerIds, serverAnswerIds)
        )

        // A row matches when its local id equals the answer's local id or its server id equals the
        // answer's server id, and a null never matches. An answer with neither id gets an empty
        // list.
        answers.forEach { answer ->
            answer.internalAssignes = inAssignes.filter {
                (it.localAnswerId != null && answer._id != null && it.localAnswerId == answer._id) ||
                        (it.answerId != null && answer.id != null && it.answerId == answer.id)
            }
        }
    }
}
