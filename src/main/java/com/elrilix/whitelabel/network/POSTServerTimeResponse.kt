/*
 * Response with client_time and server_time values, both nullable, so callers must handle a
 * missing one.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.ISO8601Date
import com.google.gson.annotations.SerializedName

data class POSTServerTimeResponse(
    @SerializedName("client_time")
    val clientTime: ISO8601Date?,
    @SerializedName("server_time")
    val serverTime: ISO8601Date?
)
