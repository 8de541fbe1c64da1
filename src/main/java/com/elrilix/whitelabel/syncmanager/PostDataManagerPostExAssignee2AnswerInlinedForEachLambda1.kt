/*
 * Takes the server's returned ExAssignee2Answer and writes its id onto the captured local record
 * through manager.update.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ExAssignee2Answer
import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostExAssignee2AnswerInlinedForEachLambda1(private val exAssignee2Answer:ExAssignee2Answer,
                                                                         private val manager: PostDataManager)
        : Func1<ExAssignee2Answer, Observable<ExAssignee2Answer>> {
    override fun call(answer: ExAssignee2Answer): Observable<ExAssignee2Answer> {
        // The update time is passed as null, whereas the corrective action variant passes
        // updatedAt.
        return manager.update(exAssignee2Answer, ExAssignee2Answer::class.java, answer.id, null)
    }
}
