/*
 * Holds a user record read by Gson, with snake_case keys for the name fields.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class User(
        val id: Long,
        val username: String, val email: String,
        val client: Client,
        val role: String,
        @SerializedName("first_name") val firstName: String,
        @SerializedName("last_name") val lastName: String,
        @SerializedName("company_name") val companyName: String
) {
    /**
     * Built on each read from firstName and lastName with one space between them; for example,
     * "Ann" and "Lee" give "Ann Lee".
     */
    val emailUserName: String
        get() = "$firstName $lastName"
}
