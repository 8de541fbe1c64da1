/*
 * Flat-maps each emitted observation note to a request marking a record dirty, passing the
 * parent's answerId with Observation and ObservationTable; the emitted note itself is ignored.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.ObservationNote
import com.pushtorefresh.storio.sqlite.operations.put.PutResult

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostObservationNotesInlinedForEachLambda3<T, R>(private val parentNote: ObservationNote,
                                                                             private val manager: PostDataManager) : Func1<ObservationNote, Observable<out PutResult>> {
    /**
     * The !! throws when the parent's answerId is null, before any Observable is built.
     */
    override fun call(note: ObservationNote): Observable<out PutResult> = manager.markObjectDirty(parentNote.answerId!!, Observation::class.java, ObservationTable.Companion)
}
