/*
 * Carries the data of an external form deep link as Gson reads it through field-targeted
 * SerializedName keys. The ids, user and clientObjectKey are declared non-null, while externalUrl
 * and message may be null.
 */
package com.elrilix.whitelabel.model.deep_link

import com.google.gson.annotations.SerializedName

class ExternalFormDeepLink(@field:SerializedName("form") val formId: Long,
                           @field:SerializedName("project") val projectId: Long,
                           @field:SerializedName("client_object_key") val clientObjectKey: String,
                           @field:SerializedName("user") val user: Long,
                           @field:SerializedName("project_is_active") val isActive: Boolean,
                           @field:SerializedName("external_url") val externalUrl: String?,
                           @field:SerializedName("message") val message: String?)
