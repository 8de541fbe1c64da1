/*
 * Takes the server's returned corrective action and applies its id and updatedAt to the locally
 * held action through manager.update.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.CorrectiveAction
import rx.Observable
import rx.functions.Func1

/**
 * Updates the local correctiveAction with the server's id and update time
 */
internal class PostDataManagerPostCorrectiveActionsInlinedForEachLambda1(private val action: CorrectiveAction, private val manager: PostDataManager)
    : Func1<CorrectiveAction, Observable<CorrectiveAction>> {

    override fun call(updated: CorrectiveAction): Observable<CorrectiveAction> {
        // Only id and updatedAt come from the response; every other field stays as held locally.
        return manager.update(action, CorrectiveAction::class.java, updated.id, updated.updatedAt)
    }
}
