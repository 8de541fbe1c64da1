/*
 * Fills the notes container with its header and the given notes, along with the answer's user id
 * and the observation's optional user id.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.widget.MultiTextContainer
import rx.functions.Action1

internal class QuestionCardViewInitUIClosure6(private val view: QuestionCardView) : Action1<List<Note>> {
    override fun call(notes: List<Note>) {
        view.findViewById<MultiTextContainer>(R.id.containerNotes)
                .setTitle(R.string.observation_note_header)
        // The clear callback resolves the index against the view model's current notes value, not
        // against the list passed to this call.
        view.findViewById<MultiTextContainer>(R.id.containerNotes)
                .setFields(
                        notes,
                        view.viewModel.questionAnswer.user.id,
                        view.viewModel.observation.user?.id,
                        clearListener = { noteIndex: Int -> view.noteRemoveListener(view.viewModel.notes.value[noteIndex], noteIndex) })
    }
}
