/*
 * Returns the notes in from whose _id matches no note in minus, comparing every pair. Matched
 * notes are dropped but, when their text differs, take the matching note's ids in place, which
 * changes the caller's objects.
 */
package com.elrilix.whitelabel.domain.toolbox_talk

import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.model.ToolboxNote

class SubtractToolboxNotesUseCase(
        var from: List<ToolboxNote>,
        var minus: List<ToolboxNote>): BaseUseCaseWithResult<List<ToolboxNote>>() {

    override fun run(): List<ToolboxNote> {

        // With either list empty the same from list instance is returned, not a copy.
        if (from.isEmpty() || minus.isEmpty()) { return from }

        val result = ArrayList<ToolboxNote>()

        from.forEach {
            val note = it
            var found = false
            minus.forEach {
                if (!found && it._id == note._id) {
                    if (it.text != note.text) {
                        note._id = it._id
                        note.id = it.id
                        note.answerId = it.answerId
                        note.externalAnswerId = it.externalAnswerId
                    }
                    found = true
                }
            }

            // No match [duplicate], so add
            if (!found) {
                result.add(note)
            }
        }

        return result
    }
}
