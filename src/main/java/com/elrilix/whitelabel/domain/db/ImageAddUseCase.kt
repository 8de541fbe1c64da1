/*
 * Creates an Image record for a file name, authored by the signed-in user with an optional device
 * location, stores it through putBlocking and returns it.
 */
package com.elrilix.whitelabel.domain.db

import android.location.Location
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.util.AccountManager

class ImageAddUseCase(
    val dbMetadata: DbMetadataHelper,
    val accountManager: AccountManager,
    val location: Location?,
    val filename: String,
    val ownerId: Long,
    val ownerType: ImageOwnerType,
    val isVisible: Boolean,
) : BaseUseCaseWithResult<Image>() {
    override fun run(): Image {
        // Throws when AccountManager has no user, before anything is stored.
        val me: User = accountManager.user!!
        val author = Author(
            id = me.id,
            name = me.username,
            firstName = me.firstName,
            lastName = me.lastName,
            company = me.companyName
        )
        // Unlike file attachments, dirtyAt is always set to the current time; ids and url start
        // null. A null location leaves lat, lng, locationRadius and locationAge null.
        val item = Image(
            _id = null,
            id = null,
            user = author,
            dirtyAt = System.currentTimeMillis(),
            isVisible = isVisible,
            ownerId = ownerId,
            ownerType = ownerType,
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
        // Stored before return, so the caller holds the instance that was put.
        dbMetadata.putBlocking(item)
        return item
    }
}
