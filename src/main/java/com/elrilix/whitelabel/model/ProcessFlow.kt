/*
 * Gson maps snake_case JSON keys onto this process flow record, which ties one PDF document to a
 * list of project ids and carries active, deleted and updated-at state.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class ProcessFlow(
    override var _id: Long?,
    override var id: Long?,
    @SerializedName("is_active") override var isActive: Boolean,
    @SerializedName("deleted") override val isDeleted: Boolean,
    @SerializedName("date_updated") override var updatedAt: ISO8601Date?,
    @SerializedName("process_flow") val pdf: PDF,
    @SerializedName("projects") val projectIds: List<Long>
) : ExternalDbModel, ActiveModel, DeleteableModel, UpdatedAtModel {
    data class PDF(
        val pdf: PDFFile,
        val uiTitle: String?, // Nickname for the file -- not safe to use as a key
        val name: String
    )

    /**
     * The JSON key "file" holds the document's URL.
     */
    data class PDFFile(
        @SerializedName("file") val url: String
    )
}
