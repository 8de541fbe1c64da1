/*
 * Marks each corrective action in deletedActions as deleted, links it to the answer and stamps
 * dirtyAt with the current time. It then writes the actions through model.dbMetadata and clears
 * the shared list. The incoming note put results are not read; they only sequence this step after
 * the note write.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.Note
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import rx.Observable
import rx.functions.Func1
import rx.lang.kotlin.onError

class ObservationViewModelOnQuestionAnsweredClosure6(private val model: ObservationViewModel,
                                 private val deletedActions: MutableList<CorrectiveAction>,
                                 private val answer: Answer)
    : Func1<PutResults<Note>, Observable<PutResults<CorrectiveAction>>> {

    override fun call(results: PutResults<Note>): Observable<PutResults<CorrectiveAction>> {
        // Mark the removed actions as deleted so the change is synced
        val actions = deletedActions
                .map {
                    // map changes each action in place and returns the same instance, so actions
                    // holds the very objects still in deletedActions.
                    it.isDeleted = true
                    it.answerId = answer._id
                    it.dirtyAt = System.currentTimeMillis()
                    it
                }
        // Clearing happens in doOnNext, so it runs only when the put emits an item; without one,
        // the actions stay in the list.
        return model.dbMetadata
                .putListAsObservable(actions)
                .onError(ObservationViewModelOnQuestionAnsweredClosure6x2)
                .doOnNext { deletedActions.clear() }
    }
}
