/*
 * Rx step that ignores the note it receives and calls manager.markObjectDirty for the ToolboxTalk
 * in ToolboxTalkTable identified by dirtyNote.answerId.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.pushtorefresh.storio.sqlite.operations.put.PutResult

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostToolboxNotesInlinedForEachLambda3(private val dirtyNote: ToolboxNote, private val manager: PostDataManager): Func1<ToolboxNote, Observable<PutResult>> {

    /**
     * The !! means a dirtyNote without an answerId throws NullPointerException when this step
     * runs.
     */
    override fun call(updatedNote: ToolboxNote): Observable<PutResult> = manager.markObjectDirty(dirtyNote.answerId!!, ToolboxTalk::class.java, ToolboxTalkTable)

}
