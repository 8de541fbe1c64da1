/*
 * Gson-mapped external contact with name, email, company and client fields; its constructor
 * defaults id and client to -1.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class ExternalContact(
    var id: Long = -1,
    var email: String? = null,
    var client: Long? = -1,
    @SerializedName("first_name")
    var firstName: String?,
    @SerializedName("last_name")
    var lastName: String?,
    @SerializedName ("date_updated")
    val updatedAt: String? = null,
    @SerializedName("company_name")
    var company: String? = null
) {
}
