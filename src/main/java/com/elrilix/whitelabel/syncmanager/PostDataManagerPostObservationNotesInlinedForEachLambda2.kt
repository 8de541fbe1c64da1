/*
 * Rx Action0 callback that removes the captured parent observation note from the manager's posting
 * tracker, keyed by the ObservationNoteTable companion; it takes no input and returns nothing.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ObservationNoteTable
import com.elrilix.whitelabel.model.ObservationNote

import rx.functions.Action0

internal class PostDataManagerPostObservationNotesInlinedForEachLambda2(private val parentNote: ObservationNote,
                                                                        private val manager: PostDataManager) : Action0 {
    override fun call() {
        manager.postingTracker.removePosting(parentNote, ObservationNoteTable.Companion)
    }
}
