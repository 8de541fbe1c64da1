/*
 * Maps each emitted observation note to PostDataManager.update for the captured parent, typed as
 * ObservationNote, passing the emitted note's id and updatedAt rather than the parent's.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ObservationNote

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostObservationNotesInlinedForEachLambda1(private val parentNote: ObservationNote,
                                                                             private val manager: PostDataManager) : Func1<ObservationNote, Observable<out ObservationNote>> {
    override fun call(note: ObservationNote): Observable<out ObservationNote> = manager.update(parentNote, ObservationNote::class.java, note.id, note.updatedAt)
}
