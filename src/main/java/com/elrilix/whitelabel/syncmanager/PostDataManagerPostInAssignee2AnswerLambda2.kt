/*
 * Argument-less action that removes the captured inAssignee2Answer from the manager's
 * postingTracker, using InAssignee2AnswerTable as the table for the entry.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.model.InAssignee2Answer

import rx.functions.Action0

internal class PostDataManagerPostInAssignee2AnswerLambda2 @JvmOverloads constructor(private val inAssignee2Answer: InAssignee2Answer,
                                                                                     private val manager: PostDataManager) : Action0 {

    override fun call() {
        manager.postingTracker.removePosting(inAssignee2Answer, InAssignee2AnswerTable)
    }

}
