/*
 * Unassigns an external user from an answer by soft-deleting the matching ExAssignee2Answer row
 * instead of removing it. The answer's links are searched by remote or local user id. The first
 * match is flagged isDeleted, stamped with dirtyAt and saved through DbMetadataHelper. When
 * nothing matches, nothing is written.
 */
package com.elrilix.whitelabel.domain.assign_external

import android.util.Log
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class RemoveAssignExternalUserUseCase(val user: ExternalUser, var answer: Answer, val db: StorIOSQLite, var dbMetadata: DbMetadataHelper) : BaseUseCase() {


    private fun getExternalAssignees(): List<ExAssignee2Answer> {
        return db.getListBlocking(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.answerQuery(answer._id, answer.id))
    }

    override fun run() {
        var remove = false
        Log.d("AssignExternalVM", "RemoveAssignExternalUserUseCase run: " + user)

        // Same matching as AddAssignExternalUserUseCase: a null user id or _id skips that test.
        var exAssignee = getExternalAssignees().firstOrNull {
            (user.id != null && it.userId == user.id) ||
                    (user._id != null && it.localUserId == user._id)
        }

        if (exAssignee != null) {
            exAssignee.isDeleted = false
            remove = true
        }
        if (remove) {
            Log.d("AssignExternalVM", "dbMetadata.putBlocking exAssignee: " + exAssignee)
            // The !! holds because remove is set only when exAssignee was found.
            dbMetadata.putBlocking(exAssignee!!.apply {
                isDeleted = true
                dirtyAt = System.currentTimeMillis()
            })
        }
    }

}
