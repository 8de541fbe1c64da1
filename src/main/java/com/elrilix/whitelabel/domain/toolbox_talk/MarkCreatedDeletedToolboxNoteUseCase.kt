/*
 * Persists the difference between the notes on screen and the notes stored for a talk. Stored
 * notes whose _id no longer appears in actualNotes are flagged deleted and saved; remaining notes
 * with text are linked to the talk, made visible only on submit for approval, and saved. Both
 * saves are subscriptions whose errors are only printed, so run does not wait for either write.
 */
package com.elrilix.whitelabel.domain.toolbox_talk

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import rx.lang.kotlin.onError

class MarkCreatedDeletedToolboxNoteUseCase(
        val talk: ToolboxTalk,
        private val actualNotes: List<ToolboxNote>,
        private val dbNotes: List<ToolboxNote>,
        private val isSubmitForApproval: Boolean,
        val dbMetadata: DbMetadataHelper): BaseUseCase() {

    override fun run() {
        // On submit every on-screen note is rewritten, not only those whose _id is absent from
        // dbNotes.
        val uniqueObservations = if (isSubmitForApproval) { actualNotes } else { SubtractToolboxNotesUseCase(actualNotes, dbNotes).run() }

        SubtractToolboxNotesUseCase(dbNotes, actualNotes).run().map {
            it.isDeleted = true
            it.answerId = talk._id
            it.externalAnswerId = talk.id
            it.dirtyAt = System.currentTimeMillis()
            it
        }.let {
            dbMetadata.putListAsObservable(it)
                    .onError { it.printStackTrace() }
                    .subscribe { }
        }

        uniqueObservations.filter { !it.isDeleted && it.text.isNotEmpty() }.map {
            it.isVisible = isSubmitForApproval
            it.answerId = talk._id
            it.externalAnswerId = talk.id
            it.dirtyAt = System.currentTimeMillis()
            it
        }.let {
            dbMetadata.putListAsObservable(it)
                    .onError { it.printStackTrace() }
                    .subscribe { }
        }

    }
}
