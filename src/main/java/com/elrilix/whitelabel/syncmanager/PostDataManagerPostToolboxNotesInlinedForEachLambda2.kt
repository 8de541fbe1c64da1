/*
 * Rx Action0 that calls manager.postingTracker.removePosting for dirtyNote with
 * ToolboxNoteTable.Companion; it takes no input and returns nothing.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ToolboxNoteTable
import com.elrilix.whitelabel.model.ToolboxNote

import rx.functions.Action0

internal class PostDataManagerPostToolboxNotesInlinedForEachLambda2(private val dirtyNote: ToolboxNote, private val manager: PostDataManager): Action0 {
    override fun call() = manager.postingTracker.removePosting(dirtyNote, ToolboxNoteTable.Companion)
}
