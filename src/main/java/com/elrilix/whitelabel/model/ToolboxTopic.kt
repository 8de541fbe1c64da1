/*
 * Models a toolbox topic as a data class; is_active, date_updated and deleted are renamed JSON
 * keys, the text fields keep their property names.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so Kotlin callers must pass every argument.
 */
data class ToolboxTopic(
    override var _id: Long?,
    override var id: Long?,
    @SerializedName("is_active") override val isActive: Boolean,
    @SerializedName("date_updated") override var updatedAt: ISO8601Date?,
    @SerializedName("deleted") override val isDeleted: Boolean,
    val name: String,
    val summary: String,
    val importance: String,
    val consider: String,
    val discussion: String
) : ExternalDbModel, ActiveModel, DeleteableModel, UpdatedAtModel
