/*
 * Maps each emitted note to PostDataManager.update for the captured parent note, passing the
 * emitted note's id and updatedAt rather than the parent's.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Note

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostNotesInlinedForEachLambda1(private val parentNote: Note,
                                                                  private val manager: PostDataManager) : Func1<Note, Observable<out Note>> {
    override fun call(note: Note): Observable<out Note> = manager.update(parentNote, Note::class.java, note.id, note.updatedAt)
}
