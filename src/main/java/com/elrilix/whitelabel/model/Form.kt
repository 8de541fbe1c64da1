/*
 * Describes a form and its fields. SerializedName annotations map the JSON keys for the active,
 * updated and deleted values. The implemented model interfaces expose the ids and these flags to
 * shared code.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class Form(override var _id: Long?, override var id: Long?,
                     @SerializedName("is_active") override val isActive: Boolean,
                     @SerializedName("date_updated") override var updatedAt: ISO8601Date?,
                     @SerializedName("deleted") override val isDeleted: Boolean,
                     val name: String,
                     val fields: List<FormField>): ExternalDbModel, UpdatedAtModel, ActiveModel, DeleteableModel
