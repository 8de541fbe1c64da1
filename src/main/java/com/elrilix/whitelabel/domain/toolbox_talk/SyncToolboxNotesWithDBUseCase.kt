/*
 * Reconciles edited notes for a talk against the notes stored for it, read with a blocking query
 * by the talk's local and external ids. Each non-deleted incoming note is matched to the first
 * stored note with the same createdAt time or the same _id. The result keeps the stored copy when
 * text is unchanged, or the incoming note carrying the stored ids when text changed, and appends
 * unmatched notes as new.
 */
package com.elrilix.whitelabel.domain.toolbox_talk

import com.elrilix.whitelabel.db.ToolboxNoteTable
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class SyncToolboxNotesWithDBUseCase(
        val talk: ToolboxTalk,
        val notes: List<ToolboxNote>,
        val db: StorIOSQLite): BaseUseCaseWithResult<List<ToolboxNote>>() {

    override fun run(): List<ToolboxNote> {

        val oldNotes = db.getListBlocking(ToolboxNote::class.java, ToolboxNoteTable.answerQuery(talk._id, talk.id))

        // Remove from notes if present, or append to list if new
        val result = ArrayList<ToolboxNote>()

        notes.forEach {
            val note = it
            var found = false

            if (note.isDeleted) {
                // Deleted notes are skipped
            } else {
                oldNotes.forEach {
                    val dbNote = it
                    // Both createdAt values are force-unwrapped, so a null on either side throws
                    // here.
                    if (!found && (dbNote.createdAt!!.time == note.createdAt!!.time || dbNote._id == note._id)) {
                        if (dbNote.text == note.text) {
                            result.add(dbNote)
                        } else {
                            note._id = dbNote._id
                            note.id = dbNote.id
                            note.answerId = dbNote.answerId
                            note.externalAnswerId = dbNote.externalAnswerId
                            result.add(note)
                        }
                        found = true
                    }
                }

                // Not in DB, so return it
                if (!found) {
                    result.add(note)
                }
            }
        }

        return result
    }
}
