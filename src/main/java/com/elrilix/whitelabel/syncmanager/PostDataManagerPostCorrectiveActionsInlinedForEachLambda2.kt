/*
 * When called, removes the captured corrective action from manager.postingTracker under
 * CorrectiveActionTable.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.CorrectiveActionTable
import com.elrilix.whitelabel.model.CorrectiveAction
import rx.functions.Action0

internal class PostDataManagerPostCorrectiveActionsInlinedForEachLambda2(private val action: CorrectiveAction,
                                                                         private val manager: PostDataManager)
    : Action0 {
    override fun call() {
        // Action0 receives no arguments, so the action comes from the constructor.
        manager.postingTracker.removePosting(action, CorrectiveActionTable.Companion)
    }
}
