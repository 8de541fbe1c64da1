/*
 * Holds one cabinet file record parsed from JSON, with Gson mapping the snake_case keys is_active,
 * deleted, date_updated and cabinet onto these properties.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

/**
 * Only _id, id and updatedAt are mutable vars; the rest stay fixed after parsing.
 */
data class CabinetFile(
    override var _id: Long?,
    override var id: Long?,
    @SerializedName("is_active")
    override val isActive: Boolean,
    @SerializedName("deleted")
    override val isDeleted: Boolean,
    @SerializedName("date_updated")
    override var updatedAt: ISO8601Date?,
    @SerializedName("cabinet")
    val cabinetId: Long,
    val project: MinimalProject?,
    val title: String,
    val uiTitle: String?,
    val file: File
) : ExternalDbModel, ActiveModel, DeleteableModel, UpdatedAtModel
