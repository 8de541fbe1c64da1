/*
 * Reconciles the corrective actions stored for an answer with an edited list. Stored items missing
 * from the edit are flagged deleted, and new items get their visibility from the
 * submit-for-approval flag. Both batches are stamped with the answer id and a dirty time and
 * written through dbMetadata, while items in both lists are not written.
 */
package com.elrilix.whitelabel.domain.assigned_issue

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import rx.lang.kotlin.onError

class ValidateCorrectiveActionsUseCase(val answer: Answer,
                                       private val dbItems: List<CorrectiveAction>,
                                       val actions: List<CorrectiveAction>,
                                       private val isSubmitForApproval: Boolean,
                                       var dbMetadata: DbMetadataHelper) : BaseUseCaseWithResult<List<CorrectiveAction>>() {


    override fun run(): List<CorrectiveAction> {
        // Membership uses equals: with stored [A, B] and edited [B, C], A is removed, C is added
        // and B is skipped.
        val actionsRemoved = dbItems.filter{ it !in actions}

        dbMetadata.putListAsObservable(
                actionsRemoved.map {
                    // apply changes these instances in place, so callers holding them see the new
                    // flags.
                    it.apply {
                        isDeleted = true
                        answerId = answer._id
                        dirtyAt = System.currentTimeMillis()
                    }
                })
                .onError { it.printStackTrace() }
                .subscribe { }

        val actionsAdded = actions.filter { it !in dbItems }
        dbMetadata.putListAsObservable(
                actionsAdded.map {
                    it.apply {
                        isVisible = isSubmitForApproval
                        answerId = answer._id
                        dirtyAt = System.currentTimeMillis()
                    }
                })
                .onError { it.printStackTrace() }
                .subscribe { }

        // Returns only the removed actions, already flagged deleted.
        return actionsRemoved
    }
}
