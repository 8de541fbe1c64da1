/*
 * Stores a signature and then an Image record that belongs to it, authored by the signed-in user
 * with an optional device location. Nothing is returned; both writes go through putBlocking.
 */
package com.elrilix.whitelabel.domain.db

import android.location.Location
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.util.AccountManager

class SignatureAddUseCase(
    val signature: Signature,
    val dbMetadata: DbMetadataHelper,
    val accountManager: AccountManager,
    val location: Location?,
    val filename: String,
) : BaseUseCase() {
    override fun run() {
        // The signature is put before its _id is read below; if _id is still null then, or
        // AccountManager has no user, run throws after the signature is already stored and no
        // image is written.
        dbMetadata.putBlocking(signature)
        val me: User = accountManager.user!!
        val author = Author(
            id = me.id,
            name = me.username,
            firstName = me.firstName,
            lastName = me.lastName,
            company = me.companyName
        )
        // The image is always visible and owned by the signature through ImageOwnerType.SIGNATURE,
        // with dirtyAt set to the current time.
        val item = Image(
            _id = null,
            id = null,
            user = author,
            dirtyAt = System.currentTimeMillis(),
            isVisible = true,
            ownerId = signature._id!!,
            ownerType = ImageOwnerType.SIGNATURE,
            lat = location?.latitude,
            lng = location?.longitude,
            locationRadius = location?.accuracy?.toDouble(),
            locationAge = location?.age(),
            uploadedAt = ISO8601Date(System.currentTimeMillis()),
            isDeleted = false,
            filename = filename,
            externalContact = null,
            url = null,
        )
        dbMetadata.putBlocking(item)
    }
}
