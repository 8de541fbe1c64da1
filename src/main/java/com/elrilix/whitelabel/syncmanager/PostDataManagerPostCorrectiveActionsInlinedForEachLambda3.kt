/*
 * The corrective action it receives is ignored. Instead, the captured action's parent answer is
 * marked dirty, and manager.markObjectDirty's PutResult observable is returned.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.pushtorefresh.storio.sqlite.operations.put.PutResult
import rx.Observable
import rx.functions.Func1

// Marks the parent answer of the corrective action dirty
internal class PostDataManagerPostCorrectiveActionsInlinedForEachLambda3(private val action: CorrectiveAction,
                                                                         private val manager: PostDataManager)
    : Func1<CorrectiveAction, Observable<PutResult>> {
    override fun call(correctiveAction: CorrectiveAction): Observable<PutResult> {
        // answerId!! throws a NullPointerException when the action has no local answer id. The
        // answer is looked up as an Answer in AnswerTable.
        return manager.markObjectDirty(action.answerId!!, Answer::class.java, AnswerTable.Companion)
    }
}
