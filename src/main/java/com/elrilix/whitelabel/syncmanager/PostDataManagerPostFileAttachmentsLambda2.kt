/*
 * Argument-less action that removes the captured fileAttachment from the manager's postingTracker,
 * using FileAttachmentTable as the table for the entry.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.model.FileAttachment

import rx.functions.Action0

internal class PostDataManagerPostFileAttachmentsLambda2 @JvmOverloads constructor(private val fileAttachment: FileAttachment,
                                                                                   private val manager: PostDataManager) : Action0 {

    override fun call() {
        manager.postingTracker.removePosting(fileAttachment, FileAttachmentTable)
    }

}
