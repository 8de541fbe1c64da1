/*
 * Ignores its input and saves the notes list given at construction as soft-deleted. Each note is
 * linked to the given answer's _id and stamped dirty with the current time. Once the save emits,
 * that list is emptied.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Note
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import rx.Observable
import rx.functions.Func1
import rx.lang.kotlin.onError

internal class ObservationViewModelOnQuestionAnsweredClosure5(
        private val viewModel: ObservationViewModel,
        private val deletedNotes: MutableList<Note>,
        private val answer: Answer)
    : Func1<Any?, Observable<PutResults<Note>>>
{
    override fun call(ignored: Any?): Observable<PutResults<Note>>
    {
        // The map sets the flags on the note objects in place, so those objects keep them after
        // the list is cleared.
        return viewModel.dbMetadata.putListAsObservable(deletedNotes.map {
            it.isDeleted = true
            it.answerId = answer._id
            it.dirtyAt = System.currentTimeMillis()
            it
        })
        .onError { it.printStackTrace() }
        .doOnNext { deletedNotes.clear() }
    }
}
