/*
 * Gson-mapped assignment of an external contact, with its id and creation date string.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class ExternalAssigned(
    @SerializedName("id")
    var id: Long?,
    @SerializedName("date_created")
    val date: String,
    @SerializedName("external_contact")
    val user: ExternalContact
)
