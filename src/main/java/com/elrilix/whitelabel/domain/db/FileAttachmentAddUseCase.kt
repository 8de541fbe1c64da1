/*
 * Creates a FileAttachment record for a file, authored by the signed-in user and tagged with an
 * optional device location, stores it through DbMetadataHelper.putBlocking and returns it. The
 * owner id and type link the record to the item it belongs to.
 */
package com.elrilix.whitelabel.domain.db

import android.location.Location
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.util.AccountManager

class FileAttachmentAddUseCase(
    val dbMetadata: DbMetadataHelper,
    val fileName: String,
    val fileSize: Long,
    val fileExtension: String,
    val fileMimeType: String,
    val filePath: String,
    val ownerId: Long,
    val ownerType: FileAttachmentOwnerType,
    val accountManager: AccountManager,
    val location: Location?,
) : BaseUseCaseWithResult<FileAttachment>() {
    override fun run(): FileAttachment {
        // Throws if AccountManager has no user, before anything is built or stored.
        val me: User = accountManager.user!!
        val author = Author(
            id = me.id,
            name = me.username,
            firstName = me.firstName,
            lastName = me.lastName,
            company = me.companyName
        )

        // Files larger than 50,000,000 bytes get no client creation time
        val created_at = if(fileSize > 50_000_000) null else System.currentTimeMillis()

        // dirtyAt takes that value: a 60,000,000-byte file gets null, while exactly 50,000,000
        // bytes still gets the current time because the test is strict. With no location, lng,
        // lat, locationRadius and locationAge are all null; accuracy is a Float widened to Double.
        val item = FileAttachment(
            _id = null,
            id = null,
            name = fileName,
            extension = fileExtension,
            size = fileSize,
            mimeType = fileMimeType,
            path = filePath,
            uploadedAt = ISO8601Date(System.currentTimeMillis()),
            ownerId = ownerId,
            ownerType = ownerType,
            user = author,
            lng = location?.longitude,
            lat = location?.latitude,
            locationRadius = location?.accuracy?.toDouble(),
            locationAge = location?.age(),
            isDeleted = false,
            dirtyAt = created_at,
            url = null,
            externalContact = null,
        )
        // The record is stored before it is returned, so the caller gets the same instance that
        // was put.
        dbMetadata.putBlocking(item)
        return item
    }
}
