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
        dbMetadata.putBlocking(signature)
        val me: User = accountManager.user!!
        val author = Author(
            id = me.id,
            username = me.username,
            first_name = me.firstName,
            last_name = me.lastName,
            company_name = me.companyName
        )
        val item = Image(
            author = author,
            client_created_at = System.currentTimeMillis(),
            visible_company = true,
            owner_id = signature._id!!,
            owner_type = ImageOwnerType.SIGNATURE,
            latitude = location?.latitude,
            longitude = location?.longitude,
            accuracy = location?.accuracy?.toDouble(),
            age = location?.age(),
            created_at = ISO8601Date(System.currentTimeMillis()),
            deleted = false,
            filename = filename,
        )
        dbMetadata.putBlocking(item)
    }
}
