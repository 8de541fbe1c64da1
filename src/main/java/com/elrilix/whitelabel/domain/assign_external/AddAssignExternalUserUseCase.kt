/*
 * Assigns an external user to an answer by finding or creating an ExAssignee2Answer row and saving
 * it through DbMetadataHelper, and returns whether anything was written. The user is saved first
 * when it has no id. The answer's existing links are then searched by user id. A live match means
 * no write, a deleted match is revived, and no match creates a new row.
 */
package com.elrilix.whitelabel.domain.assign_external

import android.util.Log
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.ISO8601Date
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class AddAssignExternalUserUseCase(val user: ExternalUser, var answer: Answer, val db: StorIOSQLite, var dbMetadata: DbMetadataHelper) : BaseUseCaseWithResult<Boolean>() {


    private fun getExternalAssignees(): List<ExAssignee2Answer> {
        return db.getListBlocking(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.answerQuery(answer._id, answer.id))
    }

    override fun run(): Boolean {
        var create = true
        Log.d("AssignExternalVM", "AddAssignExternalUserUseCase run: " + user)
        // Users with no remote id are saved first, because the new link built below asserts that
        // user._id is non-null.
        if (user.id == null) {
            // ensure external user got a db_id
            Log.d("AssignExternalVM", "dbMetadata.putBlocking user: " + user)
            dbMetadata.putBlocking(user)
        }

        // Each test is skipped when the user's value is null, so a null user id never matches a
        // null column; the first match in query order wins.
        var exAssignee = getExternalAssignees().firstOrNull {
            (user.id != null && it.userId == user.id) ||
                    (user._id != null && it.localUserId == user._id)
        }

        if (exAssignee == null) {
            exAssignee = ExAssignee2Answer(
                localAnswerId = answer._id,
                externalAnswerId = answer.id,
                localUserId = user._id!!,
                userId = user.id,
                createDate = ISO8601Date()
            )
        } else if (!exAssignee.isDeleted) create = false //already there
        if (create) {
            Log.d("AssignExternalVM", "dbMetadata.putBlocking exAssignee: " + exAssignee)
            // Covers both new rows and revived deleted ones: isDeleted is cleared and dirtyAt is
            // set to the current time in milliseconds.
            dbMetadata.putBlocking(exAssignee.apply {
                isDeleted = false
                dirtyAt = System.currentTimeMillis()
            })
        }

        // False only when a non-deleted link already existed; otherwise true after the write.
        return create
    }

}
