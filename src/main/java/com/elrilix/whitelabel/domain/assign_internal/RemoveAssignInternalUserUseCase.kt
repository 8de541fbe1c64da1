/*
 * Unassigns an internal user from an answer. It marks the user's InAssignee2Answer link as deleted
 * and stores it through DbMetadataHelper instead of removing the row. If the answer has no link
 * for the user, nothing is written.
 */
package com.elrilix.whitelabel.domain.assign_internal

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.InternalUser
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class RemoveAssignInternalUserUseCase(
        val user: InternalUser,
        var answer: Answer,
        val db: StorIOSQLite,
        var dbMetadata: DbMetadataHelper) : BaseUseCase() {
    override fun run() {
        var assign = internalAssignees.firstOrNull { it.user == user.id }
        // shouldUpdate is true whenever a link for the user exists, even one that is already
        // deleted. Such a link is written again with a new dirtyAt.
        val shouldUpdate = assign?.let {
            it.isDeleted = false
            true
        } ?: false
        if (shouldUpdate) {
            assign!!.isDeleted = true
            assign.dirtyAt = System.currentTimeMillis()
            dbMetadata.putBlocking(assign)
        }
    }

    private val internalAssignees: List<InAssignee2Answer>
        get() {
            val query = InAssignee2AnswerTable.answerQuery(answer._id, answer.id)
            return db.getListBlocking(InAssignee2Answer::class.java, query)
        }
}
