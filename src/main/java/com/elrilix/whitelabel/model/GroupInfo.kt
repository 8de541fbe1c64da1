/*
 * Gson-mapped group record, where the JSON "form" key fills formId.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class GroupInfo(
        val id: Int,
        val name: String,
        val deleted: Boolean,
        @SerializedName("form") val formId: Int)
