/*
 * Gson response with an id, share_url mapped to share, and object key.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class BatchReportResponse(val id: Long, @SerializedName("share_url")val share: String, @SerializedName("client_object_key")val clientObjectKey: String )
