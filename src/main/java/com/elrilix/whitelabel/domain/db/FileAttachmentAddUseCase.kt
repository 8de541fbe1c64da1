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
        val me: User = accountManager.user!!
        val author = Author(
            id = me.id,
            username = me.username,
            first_name = me.firstName,
            last_name = me.lastName,
            company_name = me.companyName
        )

        // Files larger than 50,000,000 bytes get no client creation time
        val created_at = if(fileSize > 50_000_000) null else System.currentTimeMillis()

        val item = FileAttachment(
            name = fileName,
            extension = fileExtension,
            size = fileSize,
            mime_type = fileMimeType,
            file_path = filePath,
            created_at = ISO8601Date(System.currentTimeMillis()),
            owner_id = ownerId,
            owner_type = ownerType,
            author = author,
            longitude = location?.longitude,
            latitude = location?.latitude,
            accuracy = location?.accuracy?.toDouble(),
            age = location?.age(),
            deleted = false,
            client_created_at = created_at,
        )
        dbMetadata.putBlocking(item)
        return item
    }
}
