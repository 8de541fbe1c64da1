/*
 * Gson-mapped record that pairs a user id with its raw date_created string.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class InternalAssigned(
    val user: Long,
    @SerializedName("date_created") val date: String
)
