/*
 * Looks up the images, notes and corrective actions stored for the answer and hands each kind to
 * its own manager post method. Only records with a non-null dirtyAt are included. The lookups use
 * the answer from the constructor, not the invoke argument.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.CorrectiveActionTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.NoteTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Note

// Posts the dirty images, notes and corrective actions belonging to the answer
internal class PostDataManagerPostAnswersInlinedForEachLambda2(private val answer: Answer, private val manager: PostDataManager): (Answer) -> Unit {

    /**
     * The three lookups run blocking and in the order images, notes, corrective actions.
     * answer._id!! throws if the answer has no local id.
     */
    override fun invoke(it: Answer) {
        // post the image if dirty
        manager.db.getListBlocking(Image::class.java, ImageTable.ownerQuery(ImageOwnerType.ANSWER, answer._id!!))
                .let {
                    // Images are found by owner type ANSWER and the answer's local _id.
                    manager.postImages(it.filter{ it.dirtyAt != null})
                }

        // post the note if dirty
        manager.db.getListBlocking(Note::class.java, NoteTable.answerQuery(answer._id, answer.id))
                .let {
                    // Notes are matched on both the local _id and the server id of the answer.
                    manager.postNotes(it.filter{ it.dirtyAt != null})
                }

        // post the correctiveaction if dirty
        manager.db.getListBlocking(CorrectiveAction::class.java, CorrectiveActionTable.answerQuery(answer._id, answer.id))
                .let {
                    manager.postCorrectiveActions(it.filter{ it.dirtyAt != null})
                }

    }
}
