/*
 * Soft-deletes an attachment: it mutates the given object, setting isDeleted and a fresh dirtyAt,
 * then stores it through putBlocking.
 */
package com.elrilix.whitelabel.domain.db

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.model.FileAttachment

class FileAttachmentRemoveUseCase(
    val file: FileAttachment,
    val dbMetadata: DbMetadataHelper,
) : BaseUseCase() {
    override fun run() {
        dbMetadata.putBlocking(file.apply {
            isDeleted = true
            dirtyAt = System.currentTimeMillis()
        })
    }
}
