/*
 * Rx step that runs after an ExAssignee2Answer is posted and marks the local Answer it refers to
 * as dirty through the manager.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.TableCompanion
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.pushtorefresh.storio.sqlite.operations.put.PutResult

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostExAssignee2AnswerLambda3 @JvmOverloads constructor(private val exAssignee2Answer: ExAssignee2Answer,
                                                                                     private val manager: PostDataManager) : Func1<ExAssignee2Answer, Observable<PutResult>> {

    override fun call(t: ExAssignee2Answer): Observable<PutResult> {
        // The emitted item t is ignored, and the captured exAssignee2Answer supplies the key. If
        // localAnswerId is null, !! throws a NullPointerException inside the stream. AnswerTable
        // is cast to TableCompanion to match markObjectDirty's parameter.
        return manager.markObjectDirty(exAssignee2Answer.localAnswerId!!,
                Answer::class.java,
                AnswerTable as TableCompanion)
    }

}
