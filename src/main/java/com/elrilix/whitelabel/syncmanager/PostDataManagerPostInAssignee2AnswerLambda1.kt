/*
 * Rx step that takes the server's InAssignee2Answer reply and has the manager update the locally
 * captured record with the id from that reply.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.InAssignee2Answer

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostInAssignee2AnswerLambda1 @JvmOverloads constructor(private val inAssignee2Answer: InAssignee2Answer,
                                                                                     private val manager: PostDataManager) : Func1<InAssignee2Answer, Observable<InAssignee2Answer>> {

    override fun call(it: InAssignee2Answer): Observable<InAssignee2Answer> {
        // Only the response's id is used. The captured record is what gets written, and null is
        // passed in place of an updatedAt value.
        return manager.update(inAssignee2Answer, InAssignee2Answer::class.java, it.id, null)
    }

}
