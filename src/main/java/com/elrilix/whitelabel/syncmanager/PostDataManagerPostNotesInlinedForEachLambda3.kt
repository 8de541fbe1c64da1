/*
 * Flat-maps each emitted note to a request marking an answer dirty in AnswerTable; the emitted
 * note is ignored, so only the captured parent decides which answer is marked.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Note
import com.pushtorefresh.storio.sqlite.operations.put.PutResult

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostNotesInlinedForEachLambda3<T, R>(private val parentNote: Note,
                                                                  private val manager: PostDataManager) : Func1<Note, Observable<out PutResult>> {
    /**
     * The !! throws when the parent's answerId is null, before any Observable is built.
     */
    override fun call(note: Note): Observable<out PutResult> = manager.markObjectDirty(parentNote.answerId!!, Answer::class.java, AnswerTable.Companion)
}
