/*
 * Mutable Gson model of an author: id plus nullable name, first, last and company names from
 * snake_case JSON keys.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class Author(var id: Long,
                  var name: String?,
                  @SerializedName("first_name")
                  var firstName: String?,
                  @SerializedName("last_name")
                  var lastName: String?,
                  @SerializedName("company_name")
                  var company: String?)
