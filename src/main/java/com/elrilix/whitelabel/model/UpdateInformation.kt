/*
 * Describes app update information read by Gson from snake_case JSON keys; every property has a
 * default, so missing keys leave false, empty strings or null.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

class UpdateInformation(
    @SerializedName("force_update")
    val forceUpdate: Boolean = false,
    
    @SerializedName("current_version")
    val currentVersion: String = "",
    
    @SerializedName("last_version")
    val lastVersion: String = "",
    
    @SerializedName("app_id")
    val appId: String = "",
    
    @SerializedName("title")
    val title: String? = null,
    
    @SerializedName("message")
    val message: String? = null
)
