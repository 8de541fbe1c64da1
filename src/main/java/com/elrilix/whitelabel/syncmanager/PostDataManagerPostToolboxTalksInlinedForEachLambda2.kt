/*
 * Rx side effect that runs for a posted ToolboxTalk. It reads the talk's dirty images, notes and
 * signatures from the database and posts each group through manager.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.ToolboxNoteTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk

internal class PostDataManagerPostToolboxTalksInlinedForEachLambda2(private val talk: ToolboxTalk, private val manager: PostDataManager): (ToolboxTalk) -> Unit {
    /**
     * postTalk is ignored, and every query keys on the captured talk's local _id, with notes also
     * using id. _id!! throws if it is null. Each read blocks the calling thread, only rows with
     * non-null dirtyAt are posted, and the order is images, notes, signatures.
     */
    override fun invoke(postTalk: ToolboxTalk) {

        //images
        manager.postImages(manager.db.getListBlocking(Image::class.java, ImageTable.ownerQuery(ImageOwnerType.TOOLBOX_TALK, talk._id!!)).filter { it.dirtyAt != null })
        //answers
        manager.postToolboxNotes(manager.db.getListBlocking(ToolboxNote::class.java, ToolboxNoteTable.answerQuery(talk._id, talk.id)).filter { it.dirtyAt != null })
        //signature
        manager.postSignatures(manager.db.getListBlocking(Signature::class.java, SignatureTable.ownerQuery(SignatureOwnerType.TOOLBOX_TALK, talk._id!!)).filter { it.dirtyAt != null })
    }

}
