/*
 * Rx Action0 callback that removes the captured parent note from the manager's posting tracker,
 * keyed by the NoteTable companion, and returns nothing.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.NoteTable
import com.elrilix.whitelabel.model.Note

import rx.functions.Action0

internal class PostDataManagerPostNotesInlinedForEachLambda2(private val parentNote: Note,
                                                             private val manager: PostDataManager) : Action0 {
    override fun call() {
        manager.postingTracker.removePosting(parentNote, NoteTable.Companion)
    }
}
