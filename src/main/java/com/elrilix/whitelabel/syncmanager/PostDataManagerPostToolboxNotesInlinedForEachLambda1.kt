/*
 * Rx step that calls manager.update on the local dirtyNote, passing the id and updatedAt taken
 * from the note it receives.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ToolboxNote

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostToolboxNotesInlinedForEachLambda1(private val dirtyNote: ToolboxNote, private val manager: PostDataManager): Func1<ToolboxNote, Observable<ToolboxNote>> {

    override fun call(updatedNote: ToolboxNote): Observable<ToolboxNote> =
            manager.update(dirtyNote, ToolboxNote::class.java, updatedNote.id, updatedNote.updatedAt)

}
