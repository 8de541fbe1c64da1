/*
 * An external user record that syncs with the server: the serialized names map snake_case JSON
 * keys to the Kotlin fields, and dirtyAt and isDeleted come from the model interfaces it
 * implements.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class ExternalUser(
    override var _id: Long?,
    override var id: Long?,
    override var dirtyAt: Long?,
    var email: String,
    var telephone: String?,
    @SerializedName("date_created") var createdAt: ISO8601Date,
    @SerializedName("date_updated") var updatedAt: ISO8601Date?,
    @SerializedName("first_name") var firstName: String?,
    @SerializedName("last_name") var lastName: String?,
    @SerializedName("company_name") var company: String?,
    @SerializedName("owner") var ownerId: Long?,
    @SerializedName("deleted") override var isDeleted: Boolean,
    var client: Long?
) : DirtyStateDbModel, DeleteableModel {
    /**
     * A new local user known only by email: no local or server id, dirtyAt unset, not deleted, no
     * client.
     */
    constructor(email: String, ownerId: Long?) : this(null, null, null, email, null, ISO8601Date(), null, null, null, null, ownerId, false, null)

    /**
     * Same, with name, company and phone filled in.
     */
    constructor(firstName: String?, lastName: String?, email: String, company: String?, telephone: String?, ownerId: Long?) :
            this(null, null, null, email, telephone, ISO8601Date(), null, firstName, lastName, company, ownerId, false, null)
}
