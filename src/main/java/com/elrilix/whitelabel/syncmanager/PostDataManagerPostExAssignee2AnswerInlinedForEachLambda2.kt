/*
 * When called, removes the captured ExAssignee2Answer from manager.postingTracker under
 * ExAssignee2AnswerTable.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.model.ExAssignee2Answer
import rx.functions.Action0

internal class PostDataManagerPostExAssignee2AnswerInlinedForEachLambda2(private val exAssignee2Answer: ExAssignee2Answer,
                                                                         private val manager: PostDataManager)
    : Action0 {
    override fun call() {
        // Action0 receives no arguments, so the record comes from the constructor.
        manager.postingTracker.removePosting(exAssignee2Answer, ExAssignee2AnswerTable.Companion)
    }
}
