/*
 * Assigns an internal user to an answer by storing an InAssignee2Answer link through
 * DbMetadataHelper, and returns whether anything was written. run reads every link of the answer
 * through internalAssignees, finds the user's link, and then either revives that link or builds a
 * new one.
 */
package com.elrilix.whitelabel.domain.assign_internal

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.InternalUser
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class AddAssignInternalUserUseCase(
        val user: InternalUser,
        var answer: Answer,
        val db: StorIOSQLite,
        var dbMetadata: DbMetadataHelper) : BaseUseCaseWithResult<Boolean>() {
    override fun run(): Boolean {
        // Deleted links are included in the match, so a user who was unassigned before gets the
        // same link back instead of a duplicate.
        val existing = internalAssignees.firstOrNull { it.user == user.id }
        // The !! makes this throw when there is no match and the user has no id.
        var assign: InAssignee2Answer = existing ?: InAssignee2Answer(answer._id, answer.id, user.id!!, ISO8601Date())
        // Only store when the assignment is new or was previously deleted
        val shouldUpdate = existing == null || existing.isDeleted
        if (shouldUpdate) {
            assign.isDeleted = false
            assign.dirtyAt = System.currentTimeMillis()
            dbMetadata.putBlocking(assign)
        }
        // An existing link that is still active leaves the database unchanged and returns false.
        return shouldUpdate
    }

    /**
     * The query runs again on every access, so each read sees the current rows.
     */
    private val internalAssignees: List<InAssignee2Answer>
        get() {
            val query = InAssignee2AnswerTable.answerQuery(answer._id, answer.id)
            return db.getListBlocking(InAssignee2Answer::class.java, query)
        }
}
