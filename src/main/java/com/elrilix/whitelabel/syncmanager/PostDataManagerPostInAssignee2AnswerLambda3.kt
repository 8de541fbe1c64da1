/*
 * Rx step that runs after an InAssignee2Answer is saved and marks the local Answer it refers to as
 * dirty through the manager.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.TableCompanion
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.pushtorefresh.storio.sqlite.operations.put.PutResult

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostInAssignee2AnswerLambda3 @JvmOverloads constructor(private val inAssignee2Answer: InAssignee2Answer,
                                                                                     private val manager: PostDataManager) : Func1<InAssignee2Answer, Observable<PutResult>> {

    override fun call(it: InAssignee2Answer): Observable<PutResult> {
        // The emitted item is ignored, and the key comes from the captured inAssignee2Answer. If
        // localAnswerId is null, !! throws a NullPointerException inside the stream. AnswerTable
        // is cast to match markObjectDirty's parameter.
        return manager.markObjectDirty(inAssignee2Answer.localAnswerId!!,
                Answer::class.java,
                AnswerTable as TableCompanion)
    }

}
