/*
 * Soft-deletes an image by mutating the given object, marking it deleted with a fresh dirtyAt, and
 * storing it again through putBlocking.
 */
package com.elrilix.whitelabel.domain.db

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.model.Image

class ImageRemoveUseCase(
    val image: Image,
    val dbMetadata: DbMetadataHelper,
) : BaseUseCase() {
    override fun run() {
        dbMetadata.putBlocking(image.apply {
            isDeleted = true
            dirtyAt = System.currentTimeMillis()
        })
    }
}
