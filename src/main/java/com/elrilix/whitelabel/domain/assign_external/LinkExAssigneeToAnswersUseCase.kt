/*
 * Fills externalAssignes for many answers with one query instead of one query per answer. It
 * collects the non-null local and remote answer ids, loads every matching ExAssignee2Answer row,
 * and gives each answer the rows whose local or remote answer id equals its own.
 */
package com.elrilix.whitelabel.domain.assign_external

import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class LinkExAssigneeToAnswersUseCase(val db: StorIOSQLite, private val answers: List<Answer>) : BaseUseCase() {
    override fun run() {

        val answerIdsByLocal = answers.filter { it._id != null }.map { it._id!! }
        val answerIdsByRemote = answers.filter { it.id != null }.map { it.id!! }

        val allAssignees = db.getListBlocking(
            ExAssignee2Answer::class.java,
            ExAssignee2AnswerTable.answerQuery(answerIdsByLocal, answerIdsByRemote)
        )

        for (answer in answers) {
            // Null ids on either side never match, so an answer with neither _id nor id gets an
            // empty list; a row can land on several answers if their ids match it.
            answer.externalAssignes = allAssignees.filter {
                    ((it.localAnswerId != null && answer._id != null && it.localAnswerId == answer._id) ||
                            (it.answerId != null && answer.id != null && it.answerId == answer.id))
                }
        }
    }
}
