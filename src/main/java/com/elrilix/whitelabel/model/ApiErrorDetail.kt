/*
 * Gson model of an API error: optional detail and non-field errors.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class ApiErrorDetail(val detail: String?, @SerializedName("non_field_errors")val nonFieldErrors: List<String>?)
