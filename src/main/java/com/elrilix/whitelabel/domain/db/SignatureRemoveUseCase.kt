/*
 * Soft-deletes a stored signature by flagging its image record and then its signature record as
 * deleted, stamping each with the current time and writing each synchronously through the metadata
 * helper.
 */
package com.elrilix.whitelabel.domain.db

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.model.SignatureImage

class SignatureRemoveUseCase(val signature: SignatureImage, val dbMetadata: DbMetadataHelper) : BaseUseCase() {
    override fun run() {
        // The dirtyAt stamp is set alongside the flag before each blocking put.
        signature.image.isDeleted = true
        signature.image.dirtyAt = System.currentTimeMillis();

        dbMetadata.putBlocking(signature.image)

        signature.signature.isDeleted = true
        signature.signature.dirtyAt = System.currentTimeMillis();

        dbMetadata.putBlocking(signature.signature)
    }
}
