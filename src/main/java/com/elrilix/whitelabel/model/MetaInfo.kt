/*
 * Records who last updated an entry and when; the time defaults to ISO8601Date.formatMetadataNow()
 * at construction.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class MetaInfo(
    @SerializedName("last_updated_by_user_id")
    var userId: Long? = null,
    @SerializedName("last_updated")
    var updateTime: String = ISO8601Date.formatMetadataNow()
)
