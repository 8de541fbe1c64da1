/*
 * Reconciles an answer's stored notes with an edited list. Stored notes absent from the edit are
 * flagged deleted, and new notes get isVisible from the submit-for-approval flag. Each batch is
 * written with answerId and a dirty timestamp.
 */
package com.elrilix.whitelabel.domain.assigned_issue

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Note
import rx.lang.kotlin.onError

class ValidateNotesUseCase(val answer: Answer,
                           private val dbItems: List<Note>,
                           val notes: List<Note>,
                           private val isSubmitForApproval: Boolean,
                           var dbMetadata: DbMetadataHelper) : BaseUseCaseWithResult<List<Note>>() {


    override fun run(): List<Note> {
        val notesRemoved = dbItems.filter{ it !in notes}

        dbMetadata.putListAsObservable(
                notesRemoved.map {
                    it.apply {
                        isDeleted = true
                        answerId = answer._id
                        dirtyAt = System.currentTimeMillis()
                    }
                })
                .onError { it.printStackTrace() }
                .subscribe { }

        // Notes already stored are left untouched. A failed write is only printed and never
        // reaches the caller.
        val notesAdded = notes.filter { it !in dbItems }
        dbMetadata.putListAsObservable(
                notesAdded.map {
                    it.apply {
                        isVisible = isSubmitForApproval
                        answerId = answer._id
                        dirtyAt = System.currentTimeMillis()
                    }
                })
                .onError { it.printStackTrace() }
                .subscribe { }

        // Returns the full edited list, including the instances just updated as added, rather than
        // the removed ones.
        return notes
    }
}
